package unnamed;

import com.huawei.android.wfdft.ftc.FtcService;

/**
 * Searches for file-transfer devices once the control point had time to start.
 */
public class DeviceSearchTask implements Runnable {
    public final FtcService service;

    public DeviceSearchTask(FtcService service) {
        this.service = service;
    }

    @Override
    public void run() {
        HwWifiDirectLog.logInfo("FtcService", "DeviceSearchTask search");
        FtcService.getDeviceManager(service).search();
    }
}
