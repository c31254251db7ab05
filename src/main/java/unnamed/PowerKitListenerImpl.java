package unnamed;

import com.huawei.android.wfdft.ftc.FtcService;

/**
 * Turns the service's power lock on while the PowerKit connection is up, and off once it drops.
 */
public class PowerKitListenerImpl implements PowerKitListener {
    public final FtcService service;

    public PowerKitListenerImpl(FtcService ftcService) {
        service = ftcService;
    }

    @Override
    public void onServiceConnected() {
        HwWifiDirectLog.logInfo("FtcService", "PowerKitConnection onServiceConnected ");
        FtcService.setPowerKitEnabled(service, true);
    }

    @Override
    public void onServiceDisconnected() {
        HwWifiDirectLog.logInfo("FtcService", "PowerKitConnection onServiceDisconnected ");
        FtcService.setPowerKitEnabled(service, false);
    }
}
