package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.wfdft.ui.FtsReceiveDialog;

/**
 * The progress dialog's handler: 1 turns Hide into Open once the transfer finished, 2 asks the
 * service to stop the dialog's session, 3 binds the service.
 */
public class FtsReceiveHandler extends Handler {
    private static final String TAG = "FtsReceiveDialog";

    public final FtsReceiveDialog dialog;

    public FtsReceiveHandler(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            HwWifiDirectLog.logError(TAG, "handleMessage message is null");
            return;
        }
        switch (msg.what) {
            case 1:
                FtsReceiveDialog.accessUpdateOpenButton(dialog, true);
                break;
            case 2:
                FtsServiceInterface2 service = FtsReceiveDialog.accessFtsService(dialog);
                if (service == null) {
                    HwWifiDirectLog.logError(TAG, "cancel receive: service is not bound");
                    break;
                }
                try {
                    // The service cancels the session as stopped by the receiver.
                    service.setLocalName(FtsReceiveDialog.accessSessionId(dialog));
                } catch (RemoteException e) {
                    HwWifiDirectLog.logError(TAG, "cancel receive failed");
                }
                break;
            case 3:
                FtsReceiveDialog.onServiceStarted(dialog);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
