package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the callback binder: incoming transactions are decoded here and passed to the
 * abstract callback methods.
 */
public abstract class SendingInfoCallbackStub extends Binder implements IFtcCallback {
    /**
     * default constructor.
     */
    public SendingInfoCallbackStub() {
        attachInterface(this, "com.huawei.android.wfdft.ui.ISendingInfoCallback");
    }

    /**
     * function asInterface.
     *
     * @param binder IBinder
     * @return callback interface, local if available, otherwise a proxy
     */
    public static IFtcCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A caller in the same process gets this object directly with no marshalling; a remote
        // caller gets a proxy.
        IInterface localInterface = binder.queryLocalInterface("com.huawei.android.wfdft.ui.ISendingInfoCallback");
        if ((localInterface != null) && (localInterface instanceof IFtcCallback)) {
            return (IFtcCallback) localInterface;
        }
        return new SendingInfoCallbackProxy(binder);
    }

    /**
     * function asBinder.
     *
     * @return this binder
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * dispatch an incoming transaction.
     *
     * @param code code
     * @param data data
     * @param reply reply
     * @param flags flags
     * @return true or false
     * @throws RemoteException is exception for remote
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes 1 to 16777215 are the user call range; only these carry the interface token, so
        // system codes skip the check.
        if ((code >= 1) && (code <= 16777215)) {
            data.enforceInterface("com.huawei.android.wfdft.ui.ISendingInfoCallback");
        }
        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            case 1598968902:
                // interface descriptor request
                reply.writeString("com.huawei.android.wfdft.ui.ISendingInfoCallback");
                return true;
            case 1:
                // Reads must follow the order the proxy writes: a string, an int flag, three more
                // strings, then an int.
                String first = data.readString();
                boolean flag = data.readInt() != 0;
                String second = data.readString();
                String third = data.readString();
                onTransferResult(first, flag, second, third, data.readString(),
                        data.readInt());
                reply.writeNoException();
                return true;
            case 2:
                String device = data.readString();
                // Any non-zero int reads as true.
                boolean status = data.readInt() != 0;
                onDeviceStatusChanged(device, status);
                reply.writeNoException();
                return true;

        }
    }
}
