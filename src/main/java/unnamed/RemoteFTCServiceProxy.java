/*
 * Each call starts a parcel with the interface token, writes its arguments in a fixed order and
 * sends them with its own code through finish. finish transacts synchronously, rethrows any
 * exception the remote side wrote, and recycles both parcels. getSessions does the same steps
 * inline so that it can read the returned list before the reply is recycled. notifyDevices and
 * setEnabled catch RemoteException and only log it, so their callers never see the failure.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

/**
 * Sending side of the FTC service binder; each call writes what RemoteFTCServiceStub.onTransact
 * reads under the same code.
 */
public class RemoteFTCServiceProxy implements ITransferService {
    /**
     * Written first into every request; the receiving stub checks it against its own descriptor
     * before reading any argument.
     */
    private static final String DESCRIPTOR = "com.huawei.android.wfdft.ftc.IRemoteFTCService";

    private final IBinder remote;

    public RemoteFTCServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void removeStatusListener(IDeviceItemCallback callback) throws RemoteException {
        Parcel data = begin();
        // A null callback is written as a null binder.
        data.writeStrongBinder(binderOf(callback));
        finish(1, data);
    }

    @Override
    public void addStatusListener(IDeviceItemCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(binderOf(callback));
        finish(2, data);
    }

    @Override
    public void unregisterCallback(IFtcCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(binderOf(callback));
        finish(3, data);
    }

    @Override
    public void registerCallback(IFtcCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(binderOf(callback));
        finish(4, data);
    }

    @Override
    public List getSessions() throws RemoteException {
        Parcel data = begin();
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous, so reply is filled once transact returns.
            remote.transact(5, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; it must run before the
            // list is read.
            reply.readException();
            // Reads the element count, then each element through CREATOR.
            return reply.createTypedArrayList(DeviceItemParcelable.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void cancel() throws RemoteException {
        finish(6, begin());
    }

    @Override
    public void sendItems(List items, DeviceItemParcelable item) throws RemoteException {
        Parcel data = begin();
        // The list goes first, then the item with its null flag from ParcelUtils; the receiver has
        // to read them in this same order.
        data.writeStringList(items);
        ParcelUtils.writeParcelable(data, item);
        finish(7, data);
    }

    @Override
    public void removeDevice(String sessionId) throws RemoteException {
        Parcel data = begin();
        data.writeString(sessionId);
        finish(8, data);
    }

    @Override
    public void deleteSession(String name) throws RemoteException {
        Parcel data = begin();
        data.writeString(name);
        finish(9, data);
    }

    @Override
    public void start() throws RemoteException {
        finish(10, begin());
    }

    @Override
    public void notifyDevices(List devices) {
        Parcel data = begin();
        data.writeStringList(devices);
        try {
            finish(11, data);
        } catch (RemoteException e) {
            HwWifiDirectLog.logError("RemoteFTCServiceProxy", "notifyDevices failed");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        Parcel data = begin();
        // The boolean travels as an int: 1 for true, 0 for false.
        data.writeInt(enabled ? 1 : 0);
        try {
            finish(12, data);
        } catch (RemoteException e) {
            HwWifiDirectLog.logError("RemoteFTCServiceProxy", "setEnabled failed");
        }
    }

    @Override
    public void stop() throws RemoteException {
        finish(13, begin());
    }

    private static IBinder binderOf(IInterface callback) {
        return callback == null ? null : callback.asBinder();
    }

    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Takes ownership of data: it is recycled here, even when transact throws, so callers must not
     * touch it afterwards.
     */
    private void finish(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
