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
    public void addDevice(DeviceItemParcelable item) {
        // enforceCallingPermission throws SecurityException for callers lacking the permission, so
        // nothing is posted. An added device posts message 2 and a removed one posts 1, each with
        // the item as obj.
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        Message message = FtcDeviceListActivity.getHandler(this.activity).obtainMessage(2, item);
        FtcDeviceListActivity.getHandler(this.activity).sendMessage(message);
    }

    @Override
    public void removeDevice(DeviceItemParcelable item) {
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        Message message = FtcDeviceListActivity.getHandler(this.activity).obtainMessage(1, item);
        FtcDeviceListActivity.getHandler(this.activity).sendMessage(message);
    }

    @Override
    public void clearDevices() {
        this.activity.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
    }
}
