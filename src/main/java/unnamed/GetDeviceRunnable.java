package unnamed;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Refills the device list from the service's devices, off the main thread.
 */
public class GetDeviceRunnable implements Runnable {
    public final FtcDeviceListActivity activity;

    public GetDeviceRunnable(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FtcDeviceListActivity.callGetAllDevice(activity);
    }
}
