/*
 * Client-side Binder proxy for DecisionService. submitDecision writes the interface token, the map
 * and the callback binder into a Parcel, and then sends transaction code 1 synchronously.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public class DecisionProxy implements DecisionService {
    public IBinder remote;

    public DecisionProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void submitDecision(Map map, DecisionCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.huawei.common.service.IDecision");
            data.writeMap(map);
            data.writeStrongInterface(callback);
            // Flags 0 make this a blocking two-way call that waits for the reply.
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
