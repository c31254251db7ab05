package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.ui.FtcSendDialog;

/**
 * FtcService started anew, so the session this dialog shows is gone: the dialog closes.
 */
public class SendStateReceiver extends BroadcastReceiver {
    public final FtcSendDialog dialog;

    /**
     * The second argument is unused.
     */
    public SendStateReceiver(FtcSendDialog dialog, Object unused) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.wifidirect.action.START_FTC_SERVICE".equals(IntentUtils.getAction(intent))) {
            FtcSendDialog.triggerDismissAndFinish(dialog);
        }
    }
}
