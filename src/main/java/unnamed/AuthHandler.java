/*
 * Runs on the looper it is created on and turns message 1 into
 * ReceiveAuthenticationInputDialog.handleServiceStart for its dialog. Every other message, and a
 * null one, goes to the base Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

/**
 * The PIN dialog's handler: message 1 binds the receiving service.
 */
public class AuthHandler extends Handler {
    public final ReceiveAuthenticationInputDialog dialog;

    public AuthHandler(ReceiveAuthenticationInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            ReceiveAuthenticationInputDialog.handleServiceStart(dialog);
            return;
        }
        super.handleMessage(msg);
    }
}
