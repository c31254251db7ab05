package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The receiving service's binder interface, used by the progress and PIN dialogs.
 */
public interface FtsServiceInterface2 extends IInterface {
    void registerCallback(RemoteEventCallback callback) throws RemoteException;

    void unregisterCallback(RemoteEventCallback callback) throws RemoteException;

    void setLocalName(String name) throws RemoteException;

    void startTransfer(String intentTarget, String queryString) throws RemoteException;
}
