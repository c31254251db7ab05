package unnamed;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The device list's messages: 1 a device is gone, 2 a device was found, 3 refill the list from
 * the service, 77 the shared files are listed, 78 the connection was not made in time, 79 the
 * file listing starts, 80 the P2P search ran out.
 */
public class FtcMessageHandler extends Handler {
    public final FtcDeviceListActivity activity;

    public FtcMessageHandler(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                FtcDeviceListActivity.callRemoveDeviceByMessage(activity, msg);
                break;
            case 2:
                FtcDeviceListActivity.callAddDeviceByMessage(activity, msg);
                break;
            case 3:
                FtcDeviceListActivity.callStartGetDeviceThread(activity);
                break;
            case 77:
                FtcDeviceListActivity.onFileListReady(activity);
                break;
            case 78:
                HwWifiDirectLog.logWarn("FtcDeviceListActivity", "connect timeout, cancel connect");
                FileTransferUi.cancelNotification(101);
                FtcDeviceListActivity.callCancelConnect(activity);
                break;
            case 79:
                HwWifiDirectLog.logInfo("FtcDeviceListActivity", "start adding the shared files");
                break;
            case 80:
                FtcDeviceListActivity.onSearchTimeout(activity);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
