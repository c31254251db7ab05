/*
 * Links the progress dialog to the receiving service. On connect, the binder is resolved, stored
 * in the dialog and used to register the dialog's callback; on disconnect, the stored reference is
 * cleared.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.wfdft.ui.FtsReceiveDialog;

/**
 * Hands the bound service to the progress dialog and registers the dialog's progress callback.
 */
public class FtsReceiveServiceConnection implements ServiceConnection {
    public final FtsReceiveDialog dialog;

    public FtsReceiveServiceConnection(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The check below tests what accessSetFtsService returns. FtsServiceInterface.asInterface
        // gives null for a null binder or for one from another process.
        FtsServiceInterface2 service = FtsReceiveDialog.accessSetFtsService(dialog, FtsServiceInterface.asInterface(binder));
        if (service == null) {
            HwWifiDirectLog.logError("FtsReceiveDialog", "onServiceConnected service is null");
            return;
        }
        try {
            // A RemoteException is only logged, which leaves the service stored without the
            // dialog's callback registered.
            service.registerCallback(FtsReceiveDialog.accessSendingInfoCallback(dialog));
        } catch (RemoteException e) {
            HwWifiDirectLog.logError("FtsReceiveDialog", "registerSendingInfoCallback failed");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is cleared here; the callback is not unregistered.
        FtsReceiveDialog.accessSetFtsService(dialog, null);
    }
}
