/*
 * Holds the PIN dialog and closes it on any broadcast it receives, after logging the action. No
 * action is checked here, so which broadcasts arrive depends only on the filter used at
 * registration.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.ui.SendAuthenticationCodeDialog;

/**
 * The check ended (done or timed out): the PIN screen closes.
 */
public class SendAuthCodeReceiver extends BroadcastReceiver {
    public final SendAuthenticationCodeDialog dialog;

    public SendAuthCodeReceiver(SendAuthenticationCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read through IntentUtils.
        HwWifiDirectLog.logInfo("SendAuthenticationCodeShowDialog", "onReceive " + IntentUtils.getAction(intent));
        SendAuthenticationCodeDialog.finishFromReceiver(dialog);
    }
}
