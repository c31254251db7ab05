/*
 * A PowerKitListener that mirrors the connection state into FtsService: connecting sets the
 * service's resource-held flag to true and disconnecting sets it to false, each after an info log.
 */
package unnamed;

import com.huawei.android.wfdft.fts.FtsService;

public class FtsConnectionListener implements PowerKitListener {

    public final FtsService service;

    public FtsConnectionListener(FtsService ftsService) {
        service = ftsService;
    }

    @Override
    public void onServiceConnected() {
        HwWifiDirectLog.logInfo("FtsService", "PowerKitConnection onServiceConnected ");
        FtsService.setResourceHeldFor(service, true);
    }

    @Override
    public void onServiceDisconnected() {
        HwWifiDirectLog.logInfo("FtsService", "PowerKitConnection onServiceDisconnected ");
        FtsService.setResourceHeldFor(service, false);
    }
}
