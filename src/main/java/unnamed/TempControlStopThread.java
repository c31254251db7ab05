/*
 * Background thread that tears down the FtcService's TransferControlPoint. If the service holds
 * none, it stores the singleton first. It then destroys the singleton, resets FileTransferManager,
 * processes devices, detaches the service's device listener and stops the control point, logging
 * any exception. ServiceCleanup runs last.
 */
package unnamed;

import com.huawei.android.wfdft.ftc.FtcService;

public class TempControlStopThread extends Thread {
    public final FtcService service;

    public TempControlStopThread(FtcService files, String name) {
        super(name);
        this.service = files;
    }

    @Override
    public void run() {
        if (FtcService.getDeviceManager(this.service) == null) {
            FtcService.setDeviceManager(this.service, TransferControlPoint.getInstance());
        }
        // The reference is taken before destroyInstance, so the old instance can still be stopped.
        TransferControlPoint deviceManager = FtcService.getDeviceManager(this.service);
        TransferControlPoint.destroyInstance();
        FileTransferManager.reset();
        deviceManager.processDevices();
        deviceManager.removeDeviceChangeListener(FtcService.getDeviceListener(this.service));
        try {
            deviceManager.stop();
        } catch (SecurityException e) {
            HwWifiDirectLog.logError("FtcService", "tempTransferControlPoint stop failed");
        } catch (Exception e2) {
            HwWifiDirectLog.logError("FtcService", "tempTransferControlPoint stop error");
        }
        // Reached even when stop throws, because every Exception is caught above.
        ServiceCleanup.execute();
    }
}
