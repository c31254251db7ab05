/*
 * Runs on the looper of the thread that constructs it, because the Handler constructor without
 * arguments is used. Each case hands the work to a static method of FtcSendDialog, so the dialog's
 * views change only on that thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.wfdft.ui.FtcSendDialog;

/**
 * The send dialog's messages: 1 new progress (obj true when the session finished), 2 stop the
 * session, 3 bind FtcService.
 */
public class SendHandler extends Handler {
    public final FtcSendDialog dialog;

    public SendHandler(FtcSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                FtcSendDialog.refreshViews(dialog);
                // A null or non-Boolean obj counts as not finished, so only the views are
                // refreshed.
                if (Boolean.TRUE.equals(msg.obj)) {
                    FtcSendDialog.triggerDismissAndFinish(dialog);
                }
                break;
            case 2:
                FtcSendDialog.cancelSession(dialog);
                break;
            case 3:
                FtcSendDialog.callBindFtcService(dialog);
                break;
            default:
                // Any other code gets Handler's default handling.
                super.handleMessage(msg);
                break;
        }
    }
}
