/*
 * Relays FtcService's binding state to the device list. On connect, the binder is resolved through
 * RemoteFTCServiceStub and handed over as the remote interface; on disconnect, the activity is
 * told the link is gone.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The device list's binding to FtcService.
 */
public class FtcServiceConnection implements ServiceConnection {
    public final FtcDeviceListActivity activity;

    public FtcServiceConnection(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "FtcService connected");
        // The binder is converted here, so the activity receives the interface rather than the raw
        // binder. Whatever asInterface returns is passed on without a null check.
        FtcDeviceListActivity.onFtcServiceConnected(activity, RemoteFTCServiceStub.asInterface(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "FtcService disconnected");
        FtcDeviceListActivity.onFtcServiceDisconnected(activity);
    }
}
