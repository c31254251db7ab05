/*
 * Binder interface for remote callbacks reporting a device's enabled state and per-file transfer
 * progress; each call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteEventCallback extends IInterface {
    void onStateChanged(String deviceId, boolean enabled) throws RemoteException;

    void onTransferProgress(String deviceId, String fileName, String filePath, long transferredBytes, long totalBytes, int progress) throws RemoteException;
}
