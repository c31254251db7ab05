/*
 * Background thread that runs the activity's share-file-path step off the caller's thread and then
 * posts empty message 77 to the activity's handler, only after that step has returned.
 */
package unnamed;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceListRefreshThread extends Thread {

    public final FtcDeviceListActivity activity;

    public DeviceListRefreshThread(FtcDeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        FtcDeviceListActivity.callAddShareFilePaths(this.activity);
        FtcDeviceListActivity.getHandler(this.activity).sendEmptyMessage(77);
    }
}
