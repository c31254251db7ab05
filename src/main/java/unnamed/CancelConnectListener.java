/*
 * Logs the outcome of a Wi-Fi P2P cancel-connect request: success as info, and failure as a
 * warning carrying the framework's reason code.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

public class CancelConnectListener implements WifiP2pManager.ActionListener {
    public CancelConnectListener(CancelConnectClickListener cancelConnectClickListener) {
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo("FtcConnectDeviceListActivity", "cancel connect success");
    }

    @Override
    public void onFailure(int reason) {
        HwWifiDirectLog.logWarn("FtcConnectDeviceListActivity", "cancel connect fail " + reason);
    }
}
