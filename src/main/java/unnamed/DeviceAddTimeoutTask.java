package unnamed;

import android.os.Message;

import com.huawei.android.wfdft.ftc.FtcService;

/**
 * The target device did not appear in time: the queued files are reported as not sent (message
 * 8002, which clears them and shows the failure).
 */
public class DeviceAddTimeoutTask implements Runnable {
    public final FtcService service;

    public DeviceAddTimeoutTask(FtcService service) {
        this.service = service;
    }

    @Override
    public void run() {
        HwWifiDirectLog.logWarn("FtcService", "DeviceAddTimeoutTask: target device not found");
        Message msg = FtcService.getMessageHandler(service).obtainMessage(8002);
        msg.arg1 = FtcService.getSendFilePathList(service).size();
        FtcService.getMessageHandler(service).sendMessage(msg);
    }
}
