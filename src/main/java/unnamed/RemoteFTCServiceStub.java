package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

import java.util.List;

/**
 * Binder stub for the remote FTC service. Subclasses implement the operations, and onTransact maps
 * transaction codes 1 to 13 onto them.
 */
public abstract class RemoteFTCServiceStub extends Binder implements ITransferService {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public RemoteFTCServiceStub() {
        attachInterface(this, "com.huawei.android.wfdft.ftc.IRemoteFTCService");
    }

    /**
     * A null binder gives null. A binder from the same process returns its local object directly;
     * any other binder is wrapped in a proxy.
     */
    public static ITransferService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.android.wfdft.ftc.IRemoteFTCService");
        if (queryLocalInterface != null && queryLocalInterface instanceof ITransferService) {
            return (ITransferService) queryLocalInterface;
        }
        return new RemoteFTCServiceProxy(iBinder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2)
            throws RemoteException {
        // Only user codes, from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION, must carry the
        // interface token. System codes skip the check.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.huawei.android.wfdft.ftc.IRemoteFTCService");
        }
        // This is INTERFACE_TRANSACTION. The reply is the descriptor alone, with no exception
        // header.
        if (i == 1598968902) {
            parcel2.writeString("com.huawei.android.wfdft.ftc.IRemoteFTCService");
            return true;
        }
        switch (i) {
            case 1:
                removeStatusListener(
                        ServiceCallbackProxy.asInterface(parcel.readStrongBinder()));
                break;
            case 2:
                addStatusListener(
                        ServiceCallbackProxy.asInterface(parcel.readStrongBinder()));
                break;
            case 3:
                unregisterCallback(
                        SendingInfoCallbackStub.asInterface(
                                parcel.readStrongBinder()));
                break;
            case 4:
                registerCallback(
                        SendingInfoCallbackStub.asInterface(
                                parcel.readStrongBinder()));
                break;
            case 5:
                // This is the only call that returns data. The list is written after the
                // no-exception header, so the status comes first in the reply.
                List retList = getSessions();
                parcel2.writeNoException();
                parcel2.writeTypedList(retList);
                return true;
            case 6:
                cancel();
                break;
            case 7:
                sendItems(
                        parcel.createStringArrayList(),
                        (DeviceItemParcelable) ParcelUtils.readParcelable(
                            parcel, DeviceItemParcelable.CREATOR));
                break;
            case 8:
                removeDevice(parcel.readString());
                break;
            case 9:
                deleteSession(parcel.readString());
                break;
            case 10:
                start();
                break;
            case 11:
                notifyDevices(parcel.createStringArrayList());
                break;
            case 12:
                setEnabled(parcel.readInt() != 0);
                break;
            case 13:
                stop();
                break;
            default:
                // Unknown codes go to Binder, which handles the remaining system transactions or
                // returns false.
                return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeNoException();
        return true;
    }
}
