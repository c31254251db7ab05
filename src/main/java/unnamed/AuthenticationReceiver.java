/*
 * Receives broadcasts for an authentication input dialog and turns each known action into a dialog
 * step. A service-start action is handed to the dialog. An end-of-check result or a cancel ends
 * authentication. A failed check and a cancel both show a short failure toast before finishing, so
 * the user sees why the transfer stopped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

public class AuthenticationReceiver extends BroadcastReceiver {

    public final ReceiveAuthenticationInputDialog dialog;

    public AuthenticationReceiver(ReceiveAuthenticationInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is logged and ignored rather than dispatched.
        if (context == null || intent == null) {
            HwWifiDirectLog.logError("ReceiveAuthenticationInputDialog", "/onReceive: context or intent is null. return.");
            return;
        }
        String action = IntentUtils.getAction(intent);
        // Actions other than the three matched here fall through and do nothing.
        if ("android.wifidirect.action.START_FTS_SERVICE".equals(action)) {
            ReceiveAuthenticationInputDialog.handleServiceStart(dialog);
        }
        else if ("com.huawei.wfdft.action.RECE_HI_CHAIN_CHECK_END".equals(action)) {
            HwWifiDirectLog.logInfo("ReceiveAuthenticationInputDialog", "onReceive() HI_CHAIN_CHECK_END");
            // Only a false Result shows the failure toast; authentication is finished either way.
            if (!IntentUtils.getBooleanExtra(intent, "Result")) {
                Toast.makeText(dialog.getApplicationContext(), R.string.transfer_failed_by_authentication_fail, Toast.LENGTH_SHORT).show();
            }
            ReceiveAuthenticationInputDialog.finishAuthentication(dialog);
        }
        else if ("com.huawei.wfdft.action.CANCEL_CHECK".equals(action)) {
            Toast.makeText(dialog.getApplicationContext(), R.string.transfer_failed_by_authentication_fail, Toast.LENGTH_SHORT).show();
            ReceiveAuthenticationInputDialog.finishAuthentication(dialog);
        }
    }
}
