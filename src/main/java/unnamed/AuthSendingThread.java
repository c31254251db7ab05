package unnamed;

import android.os.RemoteException;

import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

/**
 * Hands the PIN dialog's answer ("startBinder" with the code, or "Cancel") to the receiving
 * service. Nothing is sent while the service is not bound.
 */
public class AuthSendingThread implements Runnable {
    public final ReceiveAuthenticationInputDialog dialog;

    public final String flag;

    public final String code;

    public AuthSendingThread(ReceiveAuthenticationInputDialog dialog, String flag, String code) {
        this.dialog = dialog;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public void run() {
        FtsServiceInterface2 service = ReceiveAuthenticationInputDialog.accessFtsService(dialog);
        if (service == null) {
            HwWifiDirectLog.logError("ReceiveAuthenticationInputDialog", "sendAuthentication service is null");
            return;
        }
        try {
            service.startTransfer(flag, code);
        } catch (RemoteException e) {
            HwWifiDirectLog.logError("ReceiveAuthenticationInputDialog", "sendAuthentication failed");
        }
    }
}
