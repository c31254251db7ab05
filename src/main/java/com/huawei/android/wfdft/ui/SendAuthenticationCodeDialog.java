/*
 * Shows a device-authentication dialog with the PIN taken from the launching intent, plus a cancel
 * button. Cancelling, by button or back, broadcasts a cancel action carrying the sender's UDN to
 * all users and then dismisses the dialog and finishes the activity. A receiver registered in
 * onResume listens for the end and timeout actions, and the static helpers at the end let such a
 * receiver finish or cancel this instance. mRegistered and mDialog are the shared state that keep
 * registration and dismissal from happening twice.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.deviceauth.ChangeTextViewForSpace;

import unnamed.AppContextHolder;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.SendAuthCodeClickListener;
import unnamed.SendAuthCodeReceiver;
import unnamed.WiFiDirectFtUtils;

public class SendAuthenticationCodeDialog extends Activity implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    public View mView;
    public ChangeTextViewForSpace mCodeView;
    public TextView mMessage;
    public Dialog mDialog;
    /**
     * Set true before registration is attempted and reset to false if it throws, so onDestroy
     * unregisters only after a registration that succeeded.
     */
    public boolean mRegistered;
    public BroadcastReceiver mReceiver = new SendAuthCodeReceiver(this);
    public String mSenderUdn;

    public final void registerAuthReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.wfdft.action.SEND_HI_CHAIN_CHECK_END");
        intentFilter.addAction("com.huawei.wfdft.action.TIMEOUT_HI_CHAIN_CHECK_END");

        try {
            // Broadcasts are accepted from all users, but only from senders holding the
            // permission; the null handler means onReceive runs on the main thread.
            ContextEx.registerReceiverAsUser(this, mReceiver, UserHandleEx.ALL, intentFilter,
                    "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        } catch (IllegalStateException | NoExtAPIException e) {
            mRegistered = false;
            HwWifiDirectLog.logError("SendAuthenticationCodeShowDialog", "addIntentFilter registerReceiverAsUser error.");
        }

    }

    /**
     * mDialog is cleared after dismissing, so later calls such as the one from onDestroy after a
     * cancel do nothing.
     */
    public final void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public final void initViews() {
        LayoutInflater inflate = LayoutInflater.from(this);
        mView = inflate.inflate(R.layout.wifi_direct_authentication_dialog, null);
        mMessage = (TextView) mView.findViewById(R.id.direct_authentication_message);
        mCodeView = (ChangeTextViewForSpace) mView.findViewById(R.id.direct_authentication_code);
        mMessage.setText(R.string.send_file_authentication_message);
        float pixelsPerUnit = 35.0F;
        mCodeView.setSpacing(pixelsPerUnit);
        // mSenderUdn is stored because the cancel broadcast must identify the sender.
        String pin = IntentUtils.getStringExtra(getIntent(), "Pin");
        mSenderUdn = IntentUtils.getStringExtra(getIntent(), "SenderUdn");
        mCodeView.setText(pin);
    }

    public final void finishDialog() {
        dismissDialog();
        WiFiDirectFtUtils.finishActivitySafely(SendAuthenticationCodeDialog.this);
    }

    public final void sendCancelBroadcast() {
        Intent intent = new Intent("com.huawei.wfdft.action.SEND_CANCEL_HI_CHAIN_CHECK");
        intent.putExtra("SenderUdn", mSenderUdn);
        // Receivers need the same permission; finishDialog runs after the send, so the activity
        // closes only once the cancel is out.
        AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.ALL,
                "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        finishDialog();
    }

    public final void showAuthDialog() {
        AlertDialog.Builder ownerDialog = new AlertDialog.Builder(this);
        ownerDialog.setTitle(R.string.direct_device_authentication);
        ownerDialog.setView(mView);
        ownerDialog.setNegativeButton(getString(R.string.dlg_cancel), new SendAuthCodeClickListener(this));
        // Back or an outside touch reaches onCancel, so closing the dialog without the button
        // still sends the cancel broadcast.
        ownerDialog.setOnCancelListener(this);
        mDialog = ownerDialog.create();
        mDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        sendCancelBroadcast();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sendCancelBroadcast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any content; the activity sets no layout itself and only hosts the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        showAuthDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegistered) {
            unregisterReceiver(mReceiver);
            mRegistered = false;
        }
        // Dismissing here keeps the dialog window from outliving its activity.
        finishDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground; the flag prevents registering the
        // receiver a second time.
        if (!mRegistered) {
            mRegistered = true;
            registerAuthReceiver();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving through Home closes the dialog and activity without sending the cancel
        // broadcast.
        super.onUserLeaveHint();
        finishDialog();
    }

    /**
     * Static entry point so the receiver can close this instance without notifying the sender.
     */
    public static void finishFromReceiver(SendAuthenticationCodeDialog sendAuthenticationCodeDialog) {
        sendAuthenticationCodeDialog.finishDialog();
    }

    /**
     * Static entry point that cancels the check and then closes, as the cancel button does.
     */
    public static void cancelFromReceiver(SendAuthenticationCodeDialog sendAuthenticationCodeDialog) {
        sendAuthenticationCodeDialog.sendCancelBroadcast();
    }
}
