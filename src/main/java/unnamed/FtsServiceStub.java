/*
 * Binder-side implementation of FtsServiceInterface that forwards every call into one FtsService.
 * Each method first calls enforceCallingPermission, which throws SecurityException if the caller
 * lacks the access permission, so nothing below it runs for such callers. Register and unregister
 * ignore null callbacks. setLocalName and startTransfer do nothing while the service has no
 * transfer device manager.
 */
package unnamed;

import com.huawei.android.wfdft.fts.FtsService;

public class FtsServiceStub extends FtsServiceInterface {
    public final FtsService service;

    public FtsServiceStub(FtsService service) {
        this.service = service;
    }

    @Override
    public void unregisterCallback(RemoteEventCallback callback) {
        this.service.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);

        if (callback != null) {
            HwWifiDirectLog.info("FtsService", "unregisterReceivingInfoCallback");
            FtsService.getResultCallbacks(service).unregister(callback);
        }
    }

    @Override
    public void setLocalName(String name) {
        this.service.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);

        // The manager is fetched once for the null check and again for the call.
        if (FtsService.getTransferDeviceManager(service) != null) {
            FtsService.getTransferDeviceManager(service).resumeSession(name);
        }
    }

    @Override
    public void registerCallback(RemoteEventCallback callback) {
        this.service.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);

        if (callback != null) {
            HwWifiDirectLog.info("FtsService", "registerReceivingInfoCallback");
            FtsService.getResultCallbacks(service).register(callback);
        }
    }

    @Override
    public void startTransfer(String intentTarget, String queryString) {
        this.service.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);

        if (FtsService.getTransferDeviceManager(service) != null) {
            // The query string is set and AuthManager prepared before sendData, which is given an
            // empty first argument and the intent target.
            AuthManager.getInstance().setQueryString(queryString);
            AuthManager.getInstance().prepare();
            FtsService.getTransferDeviceManager(service).sendData("", intentTarget);
        }
    }
}
