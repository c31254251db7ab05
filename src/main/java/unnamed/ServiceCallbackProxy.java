/*
 * Both ends of the device-list callback. Subclasses supply addDevice, removeDevice and
 * clearDevices, which onTransact invokes after decoding a call. The nested Proxy encodes calls to
 * a callback in another process. asInterface picks between the two. Both sides agree that the
 * codes are FIRST_CALL_TRANSACTION (1) to +2 and that an item travels with ParcelUtils' null flag.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

/**
 * Receiving side of the device-list callback binder: codes 1 to 3 are addDevice, removeDevice and
 * clearDevices.
 */
public abstract class ServiceCallbackProxy extends Binder implements IDeviceItemCallback {
    public static final String DESCRIPTOR = "com.huawei.android.wfdft.ui.IDeviceChangedCallback";

    public ServiceCallbackProxy() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
        // returns it and asInterface skips the parcel round trip.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A binder of this process gives its own object, any other a proxy; null gives null.
     */
    public static IDeviceItemCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IDeviceItemCallback) {
            return (IDeviceItemCallback) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the descriptor query by writing DESCRIPTOR into the reply.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // With FIRST_CALL_TRANSACTION at 1, only codes 1, 2 and 3 are handled here; all others go
        // to Binder's default handling.
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
            return super.onTransact(code, data, reply, flags);
        }
        // Reads and checks the token, which the proxy wrote first; it has to come before any
        // argument is read.
        data.enforceInterface(DESCRIPTOR);
        if (code == FIRST_CALL_TRANSACTION + 2) {
            clearDevices();
        } else {
            // A flag of 0 yields a null item, which is passed on to addDevice or removeDevice as
            // null.
            DeviceItemParcelable item = (DeviceItemParcelable) ParcelUtils.readParcelable(data,
                    DeviceItemParcelable.CREATOR);
            if (code == FIRST_CALL_TRANSACTION) {
                addDevice(item);
            } else {
                removeDevice(item);
            }
        }
        // Lets the caller's readException return normally.
        reply.writeNoException();
        return true;
    }

    /**
     * Sending side, for a callback living in another process.
     */
    public static class Proxy implements IDeviceItemCallback {
        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void addDevice(DeviceItemParcelable item) throws RemoteException {
            call(FIRST_CALL_TRANSACTION, item);
        }

        @Override
        public void removeDevice(DeviceItemParcelable item) throws RemoteException {
            call(FIRST_CALL_TRANSACTION + 1, item);
        }

        @Override
        public void clearDevices() throws RemoteException {
            call(FIRST_CALL_TRANSACTION + 2, null);
        }

        private void call(int code, DeviceItemParcelable item) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // clearDevices writes no item, matching onTransact, which reads nothing for code
                // +2.
                if (code != FIRST_CALL_TRANSACTION + 2) {
                    ParcelUtils.writeParcelable(data, item);
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
