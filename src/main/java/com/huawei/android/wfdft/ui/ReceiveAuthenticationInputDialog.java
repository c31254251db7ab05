/*
 * Asks the user for an authentication code for an incoming file and names the sender from the
 * SenderFriendlyName extra. OK, Cancel and cancelling the dialog hand an event flag and the
 * entered code to sendAuthentication, which runs an AuthSendingThread on a new thread rather than
 * on the UI thread. Helper objects built with this instance (receiver, handler, service
 * connection, text-change listener) reach its state through the static methods. As in the receive
 * dialog, each resume posts a message to the handler, and bindFtsService binds FtsService through
 * reflection.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.deviceauth.DeviceAuthenticationCodeEditText;
import com.huawei.android.wfdft.fts.FtsService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.AuthHandler;
import unnamed.AuthInputDialogListener;
import unnamed.AuthSendingThread;
import unnamed.AuthenticationReceiver;
import unnamed.FtsServiceInterface2;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.ReceiveAuthServiceConnection;
import unnamed.WiFiDirectFtUtils;

/**
 * 收到文件时的认证码输入界面<br>
 */
public class ReceiveAuthenticationInputDialog extends Activity implements
        DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = "ReceiveAuthenticationInputDialog";

    /**
     * Set from outside through setService and read back by the helpers through accessFtsService.
     */
    public FtsServiceInterface2 ftsService = null;

    public Dialog dialog = null;

    /**
     * Checked by the OK button, which sends nothing while this is false. It is set from outside
     * through setInputConfirmed.
     */
    public boolean confirmEnabled = false;

    public View dialogView = null;

    public DeviceAuthenticationCodeEditText authCodeEditText = null;

    public TextView messageView = null;

    /**
     * Becomes true after the first successful bind and is never reset, so onDestroy unbinds only a
     * connection that exists.
     */
    public boolean bindSucceeded = false;

    public BroadcastReceiver receiver = new AuthenticationReceiver(this);

    public Handler handler = new AuthHandler(this);

    public ServiceConnection serviceConnection = new ReceiveAuthServiceConnection(this);

    // 供外部回调类访问界面状态的静态方法
    public static void handleServiceStart(ReceiveAuthenticationInputDialog inputDialog) {
        inputDialog.bindFtsService();
    }

    public static void finishAuthentication(ReceiveAuthenticationInputDialog inputDialog) {
        inputDialog.closeDialog();
    }

    public static FtsServiceInterface2 accessFtsService(ReceiveAuthenticationInputDialog inputDialog) {
        return inputDialog.ftsService;
    }

    public static FtsServiceInterface2 setService(ReceiveAuthenticationInputDialog inputDialog,
            FtsServiceInterface2 service) {
        inputDialog.ftsService = service;
        return service;
    }

    public static boolean setInputConfirmed(ReceiveAuthenticationInputDialog inputDialog, boolean enabled) {
        inputDialog.confirmEnabled = enabled;
        return enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化界面
        initViews();
        try {
            // One receiver handles all three actions. It is registered for all users and accepts
            // only senders holding the permission, and a failure is only logged.
            IntentFilter bootCompletedIntentFilter = new IntentFilter("android.wifidirect.action.START_FTS_SERVICE");
            bootCompletedIntentFilter.addAction("com.huawei.wfdft.action.RECE_HI_CHAIN_CHECK_END");
            bootCompletedIntentFilter.addAction("com.huawei.wfdft.action.CANCEL_CHECK");
            ContextEx.registerReceiverAsUser(this, receiver, UserHandleEx.ALL, bootCompletedIntentFilter, "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        } catch (IllegalStateException exception) {
            HwWifiDirectLog.logError(TAG, "onCreate registerReceiverAsUser failed");
        } catch (NoExtAPIException exception) {
            HwWifiDirectLog.logError(TAG, "onCreate registerReceiverAsUser failed");
        }

        // 显示对话框
        showDialog();
    }

    public final void initViews() {
        dialogView = getLayoutInflater().inflate(R.layout.wifi_direct_receive_authentication_dialog, null);
        messageView = (TextView) dialogView.findViewById(R.id.direct_receive_authentication_message);
        authCodeEditText = (DeviceAuthenticationCodeEditText) dialogView.findViewById(R.id.edit_receive_confirm_authentication);

        // 获取所需的数值
        String fromDevice = IntentUtils.getStringExtra(getIntent(), "SenderFriendlyName");
        messageView.setText(getString(R.string.receive_file_authentication_message, fromDevice));
        // Text changes go to AuthInputDialogListener; confirmEnabled changes only through
        // setInputConfirmed.
        authCodeEditText.setOnTextChangeListener(new AuthInputDialogListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bindSucceeded) {
            unbindService(serviceConnection);
        }
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException exception) {
            HwWifiDirectLog.logError(TAG, "onDestroy receiver was not registered");
        }
        // Runs after the unbind and unregister, dismissing a dialog that is still showing.
        closeDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        HwWifiDirectLog.logInfo(TAG, "onResume enter");
        // Message 1 goes to the handler on every resume, not just the first.
        Message FtsbindSrv = handler.obtainMessage(1);
        handler.sendMessage(FtsbindSrv);
        HwWifiDirectLog.logInfo(TAG, "onResume exit");

    }

    public final void bindFtsService() {
        HwWifiDirectLog.logInfo(TAG, "bindFtsService " + "REMOTE_FTS_SERVICE ");
        Intent intent = new Intent().setComponent(new ComponentName(this.getPackageName(), FtsService.class.getName()));
        boolean bindSuccess = false;
        try {
            // Flags 0 means this call does not create the service. A boxed true becomes
            // bindSuccess, and any reflection failure leaves it false.
            Method method = Context.class.getMethod("bindServiceAsUser", new Class[] { Intent.class, ServiceConnection.class, int.class, UserHandle.class });
            Object result = method.invoke(this, new Object[] { intent, serviceConnection, 0, android.os.Process.myUserHandle() });
            if (result instanceof Boolean) {
                bindSuccess = (Boolean) result;
            }
        } catch (NoSuchMethodException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        } catch (InvocationTargetException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        } catch (IllegalAccessException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        }
        // Only a false flag is overwritten, so a later failure cannot hide an earlier successful
        // bind.
        if (!bindSucceeded) {
            bindSucceeded = bindSuccess;
        }
        HwWifiDirectLog.logInfo(TAG, "bindFtsService mIsBindServiceSucceed = " + bindSucceeded);
    }
    
    public final void sendAuthentication(String flag, String authCode) {
        final String sendFlag = flag;
        final String authenticationCode = authCode;
        // Each call starts a new thread named after this class, carrying this Activity, the event
        // flag and the code.
        Thread ftsAuthenticationSendThread = new Thread(new AuthSendingThread(this, sendFlag, authenticationCode), "ReceiveAuthenticationInputDialog");
        ftsAuthenticationSendThread.start();
    }

    public final void closeDialog() {
        dismissDialog();

        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    public final void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.direct_device_authentication);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(getString(R.string.dlg_ok), this);
        dialogBuilder.setNegativeButton(getString(R.string.dlg_cancel), this);
        dialogBuilder.setOnCancelListener(this);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            // dialog is nulled only after a showing dialog is dismissed.
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling sends the Cancel flag with an empty code before finishing.
        String dialogEvent = "Cancel";
        String authenticationText = "";
        sendAuthentication(dialogEvent, authenticationText);
        closeDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String dialogEvent = "";
        String authenticationText = "";
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 确定
                dialogEvent = "startBinder";
                // While confirmEnabled is false, OK sends nothing. Once it is true, the code is
                // sent and the dialog dismissed, but the Activity is not finished here.
                if (confirmEnabled) {
                    // A null text leaves the code as the empty string.
                    if (null != authCodeEditText.getText()) {
                        authenticationText = authCodeEditText.getText().toString();
                    }
                    sendAuthentication(dialogEvent, authenticationText);
                    dismissDialog();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // 取消
                dialogEvent = "Cancel";
                // Cancel sends the Cancel flag with an empty code and also finishes the Activity.
                sendAuthentication(dialogEvent, authenticationText);
                closeDialog();
                break;
            default:
                break;
        }
    }
}
