package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.android.powerkit.PowerKitService;

/**
 * The app's handle on the power-kit service, which keeps the device awake for a named resource
 * use. The listener hears when the service connects; calls made before that fail.
 */
public class PowerKitClient {
    private PowerKitService service;

    public static PowerKitClient create(Context context, PowerKitListener listener) {
        PowerKitClient client = new PowerKitClient();
        client.service = PowerKitService.connect(context, listener::onServiceConnected);
        return client;
    }

    public void acquire(String packageName, int type, long timeout, String reason) throws RemoteException {
        connected().applyResourceUse(packageName, type, timeout, reason);
    }

    public void release(String packageName, int type) throws RemoteException {
        connected().releaseResourceUse(packageName, type);
    }

    public void registerResourceUse(String packageName, int type, long timeout, String reason)
            throws RemoteException {
        acquire(packageName, type, timeout, reason);
    }

    public void unregisterResourceUse(String packageName, int type) throws RemoteException {
        release(packageName, type);
    }

    private PowerKitService connected() throws RemoteException {
        if (service == null) {
            throw new RemoteException("power kit service not connected");
        }
        return service;
    }
}
