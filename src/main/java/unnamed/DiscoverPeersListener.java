/*
 * Receives the result of a Wi-Fi P2P peer discovery request: success does nothing, and failure
 * only logs a warning with the reason code.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;

public class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    /**
     * The activity argument is not stored.
     */
    public DiscoverPeersListener(FtcConnectDeviceListActivity fCDLActivity) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        HwWifiDirectLog.logWarn("FtcConnectDeviceListActivity", " discover fail " + reason);
    }
}
