/*
 * Each call writes the interface token and then its arguments in a fixed order. It transacts
 * synchronously, under code 1 or 2, and rethrows any exception the receiver wrote. Both parcels
 * are recycled in finally, even when the transact fails.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of the send-progress callback binder; writes what SendingInfoCallbackStub reads.
 */
public class SendingInfoCallbackProxy implements IFtcCallback {
    /**
     * The receiving stub checks this token before it reads the arguments that follow.
     */
    private static final String DESCRIPTOR = "com.huawei.android.wfdft.ui.ISendingInfoCallback";

    private final IBinder remote;

    public SendingInfoCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onTransferResult(String sessionId, boolean isSendResult, String deviceName, String fileName,
            String totalSize, int progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(sessionId);
            // The boolean is written as an int, 1 or 0, between the strings; the stub must read
            // the fields in this order.
            data.writeInt(isSendResult ? 1 : 0);
            data.writeString(deviceName);
            data.writeString(fileName);
            data.writeString(totalSize);
            data.writeInt(progress);
            // Flags 0 make the call block the caller until the receiver's onTransact returns.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDeviceStatusChanged(String sessionId, boolean state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(sessionId);
            data.writeInt(state ? 1 : 0);
            // Code 2, with only the session id and the state flag.
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
