/*
 * Binder interface, as it extends IInterface, for a transfer service: start, stop and cancel,
 * registering and unregistering status and ftc callbacks, listing and deleting sessions, removing
 * devices and sending items to a device. Every method declares RemoteException except
 * notifyDevices and setEnabled.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

public interface ITransferService extends IInterface {
    void addStatusListener(IDeviceItemCallback iDeviceItemCallback) throws RemoteException;

    void cancel() throws RemoteException;

    void deleteSession(String sessionId) throws RemoteException;

    List getSessions() throws RemoteException;

    void notifyDevices(List devices);

    void registerCallback(IFtcCallback iFtcCallback) throws RemoteException;

    void removeDevice(String deviceId) throws RemoteException;

    void removeStatusListener(IDeviceItemCallback iDeviceItemCallback) throws RemoteException;

    /**
     * The items go to the device described by the parcelable argument.
     */
    void sendItems(List items, DeviceItemParcelable deviceItemParcelable) throws RemoteException;

    void setEnabled(boolean enabled);

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void unregisterCallback(IFtcCallback iFtcCallback) throws RemoteException;
}
