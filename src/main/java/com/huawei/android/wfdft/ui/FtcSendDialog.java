/*
 * Shows a progress dialog for a single outgoing file transfer session, with Stop and Hide buttons.
 * The launching intent, and any later intent through onNewIntent, supplies the session id, target,
 * file name, size and percent; these are formatted into fields that updateViews copies to the
 * views. The static accessors give SendHandler, FtcSendDialogCallback, SendDialogServiceConnection
 * and SendStateReceiver the handler, the field setters, the session check, view refresh, closing,
 * service binding and session cancellation. onResume posts SHOW_SEND_DIALOG to the handler, and
 * Stop posts UI_MSG_CANCEL. onDestroy removes the service callback, the binding and the broadcast
 * receiver.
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
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ftc.FtcService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.FtcSendDialogCallback;
import unnamed.FileTransferUi;
import unnamed.HwWifiDirectLog;
import unnamed.IFtcCallback;
import unnamed.IntentUtils;
import unnamed.ITransferService;
import unnamed.SendDialogServiceConnection;
import unnamed.SendHandler;
import unnamed.SendStateReceiver;
import unnamed.WiFiDirectFtUtils;

public class FtcSendDialog extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnCancelListener {
    private static final String LOG_TAG = "FtcSendDialog";

    /**
     * Message codes for SendHandler: UI_MSG_CANCEL is sent when Stop is pressed with a session id,
     * and SHOW_SEND_DIALOG on every resume.
     */
    private static final int UI_MSG_CANCEL = 2;

    private static final int SHOW_SEND_DIALOG = 3;

    /**
     * Inflated once in initViews and used as the alert's custom view. The text views and progress
     * bar are its children, so updateViews works before the dialog is shown.
     */
    private View mDialogView;

    private TextView mDeviceText;

    private TextView mFileNameText;

    private TextView mTotalSizeText;

    private TextView mPercentText;

    private ProgressBar mProgressBar;

    /**
     * Holds display text. readIntent wraps the raw extra in a heading template, while setFileName
     * stores whatever string it is given; the same applies to mTotalSize and mTargetDevice.
     */
    private String mFileName;

    /**
     * Set only from an intent. It is compared in judgeSessionId and used by cancelSession and when
     * clearing the notification on Stop.
     */
    private String mSessionId;

    private String mTotalSize;

    /**
     * Drives both the percent text and the progress bar. It is 0 when the intent has no PercentInt
     * extra.
     */
    private int mPercent;

    /**
     * Set to null only when dismissDialog closes a dialog that is showing.
     */
    private Dialog mProgressDialog;

    private Handler mHandler = new SendHandler(this);

    private ServiceConnection mServiceConnection = new SendDialogServiceConnection(this);

    /**
     * Set through setSendingService. It is checked for null before removeDevice and
     * unregisterCallback.
     */
    private ITransferService mSendingService;

    /**
     * Only bindFtcService writes this, and it never turns it back to false, so onDestroy unbinds
     * if any bind succeeded.
     */
    private boolean mServiceBound = false;

    private TextView mLineFiveText;

    /**
     * Stays null when registration fails in onCreate, which makes onDestroy skip unregistering it.
     */
    private BroadcastReceiver mSendStateReceiver;

    private String mTargetDevice;

    /**
     * One callback object for the life of the activity. It is registered with each service handed
     * to setSendingService and unregistered in onDestroy.
     */
    private IFtcCallback mSendingInfoCallback = new FtcSendDialogCallback(this);

    // Accessors used by the dialog's handler, callback, connection and receiver classes.
    public static boolean checkSessionId(FtcSendDialog dialog, String sessionId) {
        return dialog.judgeSessionId(sessionId);
    }

    public static Handler getHandler(FtcSendDialog dialog) {
        return dialog.mHandler;
    }

    public static void setTargetDevice(FtcSendDialog dialog, String targetDevice) {
        dialog.mTargetDevice = targetDevice;
    }

    public static void setFileName(FtcSendDialog dialog, String fileName) {
        dialog.mFileName = fileName;
    }

    public static void setTotalSize(FtcSendDialog dialog, String totalSize) {
        dialog.mTotalSize = totalSize;
    }

    public static void setPercent(FtcSendDialog dialog, int percent) {
        dialog.mPercent = percent;
    }

    public static void triggerDismissAndFinish(FtcSendDialog dialog) {
        dialog.dismissAndFinish();
    }

    public static void refreshViews(FtcSendDialog dialog) {
        dialog.updateViews();
    }

    public static void callBindFtcService(FtcSendDialog dialog) {
        dialog.bindFtcService();
    }

    /**
     * Stop was pressed: the service cancels this dialog's session.
     */
    public static void cancelSession(FtcSendDialog dialog) {
        if (dialog.mSendingService == null) {
            HwWifiDirectLog.logWarn(LOG_TAG, "cancelSession mSendingService is null");
            return;
        }
        try {
            dialog.mSendingService.removeDevice(dialog.mSessionId);
        } catch (RemoteException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "cancelSession failed");
        }
    }

    /**
     * The bound service gets the progress callback; null when the binding dropped.
     */
    public static void setSendingService(FtcSendDialog dialog, ITransferService service) {
        dialog.mSendingService = service;
        // A null service only clears the field; an earlier callback registration is not undone
        // here.
        if (service == null) {
            return;
        }
        try {
            service.registerCallback(dialog.mSendingInfoCallback);
        } catch (RemoteException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "registerCallback failed");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String onCreateExceptionMsg = "onCreate Exception";
        boolean isCreated = false;
        // Uses the same guarded creation as the device list: a failed state restore is logged and
        // the activity finishes.
        try {
            super.onCreate(savedInstanceState);
            isCreated = true;
        } catch (BadParcelableException | IllegalArgumentException e) {
            onCreateExceptionMsg = "onCreate restore Activity failed";
        } catch (Exception e) {
            onCreateExceptionMsg = "onCreate Exception";
        }
        if (!isCreated) {
            HwWifiDirectLog.logWarn(LOG_TAG, onCreateExceptionMsg);
            finish();
            return;
        }
        // The activity itself has no title bar; all visible UI is the AlertDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views must exist before updateViews fills them and before showSendDialog uses
        // mDialogView as the dialog content.
        initViews();

        readIntent(this.getIntent());

        HwWifiDirectLog.logInfo(LOG_TAG, "onCreate.");

        updateViews();

        showSendDialog();

        try {
            // Listens for START_FTC_SERVICE broadcasts from senders that hold the access-interface
            // permission, for all users. If registration fails, the field stays null.
            mSendStateReceiver = new SendStateReceiver(this, null);

            IntentFilter sendStateFilter = new IntentFilter("android.wifidirect.action.START_FTC_SERVICE");
            ContextEx.registerReceiverAsUser(this, mSendStateReceiver, UserHandleEx.ALL, sendStateFilter,
                    "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);

            HwWifiDirectLog.logInfo(LOG_TAG, " mTargetDeviceString = " + mTargetDevice + " mTotalSizeString = "
                    + mTotalSize + " mPercentInt = " + mPercent);
        } catch (IllegalStateException | NoExtAPIException e) {
            mSendStateReceiver = null;
            HwWifiDirectLog.logWarn(LOG_TAG, "onCreate registerReceiverAsUser failed");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is unregistered while mSendingService is still set, and before the service
        // is unbound.
        dismissDialog();

        unregisterSendingInfoCallback();
        if (mServiceBound) {
            unbindService(mServiceConnection);
        }

        if (mSendStateReceiver != null) {
            unregisterReceiver(mSendStateReceiver);
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent replaces every field, including the session id, and refreshes the views
        // without rebuilding the dialog.
        super.onNewIntent(intent);
        readIntent(intent);
        updateViews();
        HwWifiDirectLog.logInfo(LOG_TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();

        HwWifiDirectLog.logInfo(LOG_TAG, "onResume enter");

        // Every resume posts SHOW_SEND_DIALOG to the handler, then refreshes the views from the
        // current fields.
        Message showDialogMessage = Message.obtain();
        showDialogMessage.what = SHOW_SEND_DIALOG;
        mHandler.sendMessage(showDialogMessage);
        HwWifiDirectLog.logInfo(LOG_TAG, "onResume bind FTC service because of activity on resume.");
        updateViews();
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the app closes the dialog and finishes the activity; nothing here asks the
        // service to stop the transfer.
        super.onUserLeaveHint();
        dismissAndFinish();
        HwWifiDirectLog.logInfo(LOG_TAG, "onUserLeaveHint");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissAndFinish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive is Stop. With a non-empty session id it posts UI_MSG_CANCEL and clears the
        // notification whose id is parsed from the session id. It then falls through to close.
        // Negative is Hide and only closes; Stop with an empty session id also just closes.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!TextUtils.isEmpty(mSessionId)) {
                    HwWifiDirectLog.logInfo(LOG_TAG, "onClick: Sender cancel the transfer, Session id = " + mSessionId);
                    Message stopMessage = mHandler.obtainMessage(UI_MSG_CANCEL);
                    mHandler.sendMessage(stopMessage);
                    FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
                }
                // falls through: both buttons close the dialog
            case DialogInterface.BUTTON_NEGATIVE:
                dismissAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back or Menu key-up closes everything. Returning false leaves the event unconsumed, so
        // the dialog's own key handling still runs.
        if (FileTransferUi.isBackOrMenuKeyUp(keyCode, event)) {
            dismissAndFinish();
        }

        return false;
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            HwWifiDirectLog.logWarn(LOG_TAG, "getSendValues intent is null.");
            return;
        }

        mSessionId = IntentUtils.getStringExtra(intent, "SessionID");
        String targetDeviceString = IntentUtils.getStringExtra(intent, "TargetDevice");
        String fileName = IntentUtils.getStringExtra(intent, "FileName");
        String totalSize = IntentUtils.getStringExtra(intent, "TotalSize");

        // Each raw extra is inserted into its localized heading template. Locale.ROOT fixes the
        // format conversions, and the template text comes from resources.
        mTargetDevice = String.format(Locale.ROOT, getString(R.string.to_target_device), targetDeviceString);
        mFileName = String.format(Locale.ROOT, getString(R.string.file_name_head), fileName);
        mTotalSize = String.format(Locale.ROOT, getString(R.string.total_size_head), totalSize);
        mPercent = IntentUtils.getIntExtra(intent, "PercentInt", 0);
    }

    private void initViews() {
        mDialogView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        mDeviceText = (TextView) mDialogView.findViewById(R.id.transferDevice);
        mFileNameText = (TextView) mDialogView.findViewById(R.id.file_name);
        mTotalSizeText = (TextView) mDialogView.findViewById(R.id.total_size);
        mPercentText = (TextView) mDialogView.findViewById(R.id.percent);
        mLineFiveText = (TextView) mDialogView.findViewById(R.id.line5_view);
        mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.send_progressbar);
    }

    private void updateViews() {
        mDeviceText.setText(mTargetDevice);
        mFileNameText.setText(mFileName);
        mTotalSizeText.setText(mTotalSize);
        // Line five always shows the fixed upload tip. The percent text goes through
        // FileTransferUi.formatPercent, while the bar takes the raw value; for example, 45 gives a
        // bar position of 45.
        mLineFiveText.setText(R.string.upload_line5_tips);
        mPercentText.setText(getString(R.string.transmission_notification_new,
                FileTransferUi.formatPercent(mPercent)));
        mProgressBar.setProgress(mPercent);
    }

    private void showSendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.transfer_file_title);
        builder.setView(mDialogView);
        builder.setPositiveButton(R.string.stop_button, this);
        builder.setNegativeButton(R.string.hide_button, this);
        builder.setOnKeyListener(this);
        builder.setOnCancelListener(this);

        mProgressDialog = builder.create();
        // A touch outside the dialog does not close it. Back is handled by onKey and onCancel,
        // which both finish the activity.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        // Only a showing dialog is dismissed and cleared. A dialog that is not showing keeps its
        // reference.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void dismissAndFinish() {
        dismissDialog();
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    private boolean judgeSessionId(String newSessionId) {
        // Returns true only when both ids are non-null and equal. A null on either side counts as
        // a mismatch and is logged as an error.
        if ((mSessionId != null) && (newSessionId != null) && mSessionId.equals(newSessionId)) {
            return true;
        } else {
            HwWifiDirectLog.logError(LOG_TAG, "judgeSessionId SessionId is not same, wrong.");
            return false;
        }
    }

    private void unregisterSendingInfoCallback() {
        // A RemoteException is logged so that onDestroy can still unbind and unregister the
        // receiver.
        try {
            if (mSendingService != null) {
                mSendingService.unregisterCallback(mSendingInfoCallback);
            }
        } catch (RemoteException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "unregisterSendingInfoCallback failed");
        }
    }

    private void bindFtcService() {
        Method bindServiceAsUserMethod = null;
        boolean result = false;
        HwWifiDirectLog.logInfo(LOG_TAG, "bindFtcService");

        // Targets FtcService in this package. bindServiceAsUser is called by reflection on
        // Context, with flags 0 and the current process's user. Any reflection failure, or a
        // non-Boolean result, leaves result false.
        ComponentName componentName = new ComponentName(getPackageName(), FtcService.class.getName());
        Intent intent = new Intent().setComponent(componentName);
        try {
            bindServiceAsUserMethod = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, UserHandle.class);
            Object bindResult = bindServiceAsUserMethod.invoke(this, intent, mServiceConnection, 0, Process.myUserHandle());
            if (bindResult instanceof Boolean) {
                result = (boolean) bindResult;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "bindServiceAsUser failed");
        }

        // mServiceBound only moves from false to true, so a later failed bind does not hide an
        // earlier success from onDestroy.
        if (!mServiceBound) {
            mServiceBound = result;
        }
    }
}
