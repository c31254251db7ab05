package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub of the receiving service. The dialogs bind from the service's own process, so
 * asInterface hands back the local object.
 */
public abstract class FtsServiceInterface extends Binder implements FtsServiceInterface2 {
    private static final String DESCRIPTOR = "com.huawei.android.wfdft.fts.IRemoteFTSService";

    public FtsServiceInterface() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder, or one from another process, gives null.
     */
    public static FtsServiceInterface2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface instanceof FtsServiceInterface2) {
            return (FtsServiceInterface2) localInterface;
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
