/*
 * Broadcast receiver tied to one FtsReceiveDialog. It logs a warning and returns for a null
 * context or intent, and calls FtsReceiveDialog.onServiceStarted only for the START_FTS_SERVICE
 * action; it ignores every other action without logging.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.ui.FtsReceiveDialog;

public class FtsDialogReceiver extends BroadcastReceiver {
    public final FtsReceiveDialog dialog;

    public FtsDialogReceiver(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            HwWifiDirectLog.warn("FtsReceiveDialog", "/onReceive: context or intent is null. return.");
            return;
        }

        String action = IntentUtils.getAction(intent);
        if ("android.wifidirect.action.START_FTS_SERVICE".equals(action)) {
            FtsReceiveDialog.onServiceStarted(this.dialog);
        }
    }
}
