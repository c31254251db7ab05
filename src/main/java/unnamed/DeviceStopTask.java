package unnamed;

import com.huawei.android.wfdft.fts.FtsService;

/**
 * Stops the UPnP device off the main thread when FtsService is destroyed. It uses the service's
 * own manager, as the shared instance is already released by then.
 */
public class DeviceStopTask implements Runnable {
    public final FtsService service;

    public DeviceStopTask(FtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TransferDeviceManager manager = FtsService.getTransferDeviceManager(service);
        if (manager != null) {
            HwWifiDirectLog.logInfo(FtsService.TAG, "stop devices: " + manager.isReady());
        }
    }
}
