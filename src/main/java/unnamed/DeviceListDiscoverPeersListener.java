/*
 * Only a failed discovery request is logged, with WifiP2pManager's reason code. Success does
 * nothing, and the activity passed in is never stored.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Result of the device list's P2P discovery request.
 */
public class DeviceListDiscoverPeersListener implements WifiP2pManager.ActionListener {
    public DeviceListDiscoverPeersListener(FtcDeviceListActivity activity) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        HwWifiDirectLog.logWarn("FtcDeviceListActivity", " discover fail " + reason);
    }
}
