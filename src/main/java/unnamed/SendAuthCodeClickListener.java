/*
 * Dialog button handler that calls cancelFromReceiver on the authentication-code dialog it was
 * built with.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.SendAuthenticationCodeDialog;

public class SendAuthCodeClickListener implements DialogInterface.OnClickListener {
    public final SendAuthenticationCodeDialog dialog;

    public SendAuthCodeClickListener(SendAuthenticationCodeDialog sendAuthenticationCodeDialog) {
        dialog = sendAuthenticationCodeDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        // whichButton is ignored, so every button this listener is attached to cancels.
        SendAuthenticationCodeDialog.cancelFromReceiver(dialog);
    }
}
