/*
 * Server side of a Binder interface for a transfer service. It registers itself under the
 * interface descriptor, and onTransact decodes each incoming transaction code into a call on the
 * ITransferService methods that a subclass implements. asInterface works for clients, returning
 * the local object when it is found in the same process and a proxy otherwise. Listener and
 * callback arguments arrive as binders and are wrapped before each call.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

public abstract class RemoteFTCServiceStub extends Binder implements ITransferService {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public RemoteFTCServiceStub() {
        // attachInterface is what lets queryLocalInterface in asInterface find this object for
        // callers in the same process.
        attachInterface(this, "com.huawei.android.wfdft.ftc.IRemoteFTCService");
    }

    public static ITransferService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.huawei.android.wfdft.ftc.IRemoteFTCService");
        if (localInterface != null && localInterface instanceof ITransferService) {
            return (ITransferService) localInterface;
        }
        return new RemoteFTCServiceProxy(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only user-defined codes check the descriptor the caller wrote; enforceInterface throws
        // on a mismatch.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.huawei.android.wfdft.ftc.IRemoteFTCService");
        }
        // A descriptor query is answered with the descriptor alone.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.huawei.android.wfdft.ftc.IRemoteFTCService");
            return true;
        }
        switch (code) {
            case 1:
                removeStatusListener(
                        ServiceCallbackProxy.asInterface(data.readStrongBinder()));
                break;
            case 2:
                addStatusListener(
                        ServiceCallbackProxy.asInterface(data.readStrongBinder()));
                break;
            case 3:
                unregisterCallback(
                        SendingInfoCallbackStub.asInterface(
                                data.readStrongBinder()));
                break;
            case 4:
                registerCallback(
                        SendingInfoCallbackStub.asInterface(
                                data.readStrongBinder()));
                break;
            case 5:
                // Case 5 is the only one that returns data: the reply carries the no-exception
                // marker, then the typed list.
                List retList = getSessions();
                reply.writeNoException();
                reply.writeTypedList(retList);
                return true;
            case 6:
                cancel();
                break;
            case 7:
                // The string list is read before the device parcelable, so the sender must write
                // them in that order.
                sendItems(
                        data.createStringArrayList(),
                        (DeviceItemParcelable) ParcelUtils.readParcelable(
                            data, DeviceItemParcelable.CREATOR));
                break;
            case 8:
                removeDevice(data.readString());
                break;
            case 9:
                deleteSession(data.readString());
                break;
            case 10:
                start();
                break;
            case 11:
                notifyDevices(data.createStringArrayList());
                break;
            case 12:
                // The flag arrives as an int; any nonzero value means true.
                setEnabled(data.readInt() != 0);
                break;
            case 13:
                stop();
                break;
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
        // Every other handled case replies with only the no-exception marker.
        reply.writeNoException();
        return true;
    }
}
