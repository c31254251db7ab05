package unnamed;

import android.os.Message;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Binder callback. Every entry point checks the caller's permission before doing any work.
 */
public class DeviceListStub extends ServiceCallbackProxy {
    public final FtcDeviceListActivity activity;

    public DeviceListStub(FtcDeviceListActivity ftcDeviceListActivity) {
        super();
        this.activity = ftcDeviceListActivity;
    }

    @Override
    public void onItemSelected(DeviceItemParcelable item) {
        // enforceCallingPermission throws SecurityException for callers lacking the permission, so
        // nothing is posted. Selection posts message 2 and removal posts 1, each with the item as
        // obj.
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        Message message = FtcDeviceListActivity.getHandler(this.activity).obtainMessage(2, item);
        FtcDeviceListActivity.getHandler(this.activity).sendMessage(message);
    }

    @Override
    public void onItemRemoved(DeviceItemParcelable item) {
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        Message message = FtcDeviceListActivity.getHandler(this.activity).obtainMessage(1, item);
        FtcDeviceListActivity.getHandler(this.activity).sendMessage(message);
    }

    @Override
    public void ensureAccessPermission() {
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
    }
}
