/*
 * Handles dialog-closing broadcasts for one FtsReceiveConfirmDialog. The finish action is tied to
 * a session, while the other three actions close the dialog whatever the session is. Every other
 * action is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

/**
 * Closes the receive confirm dialog on finish and timeout broadcasts.
 */
public class ReceiveConfirmReceiver extends BroadcastReceiver {
    public final FtsReceiveConfirmDialog dialog;

    public ReceiveConfirmReceiver(FtsReceiveConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            HwWifiDirectLog.logError("FtsReceiveConfirmDialog",
                    "onReceive: context or intent is null. return.");
            return;
        }
        String action = IntentUtils.getAction(intent);
        if ("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH".equals(action)) {
            String receiveSessionFlag = IntentUtils.getStringExtra(intent, "SessionID");
            // A broadcast without a SessionID extra closes the dialog unconditionally. One with an
            // extra closes it only when that extra equals the dialog's own session id.
            if (receiveSessionFlag == null || FtsReceiveConfirmDialog.getSessionId(dialog)
                    .equals(receiveSessionFlag)) {
                FtsReceiveConfirmDialog.finishDialog(dialog);
                return;
            }

            HwWifiDirectLog.logError("FtsReceiveConfirmDialog", "onReceive sessionId is not enable");
            return;
        }

        if ("android.intent.action.WIFI_FINISH_PROGRESS".equals(action)
                || "android.intent.action.FTC_SEARCH_TIMEOUT".equals(action)
                || "android.intent.action.RECEIVE_VCARD_TIMEOUT".equals(action)) {
            FtsReceiveConfirmDialog.finishDialog(dialog);
            return;
        }

        HwWifiDirectLog.logError("FtsReceiveConfirmDialog", "onReceive the action is not enable");
    }
}
