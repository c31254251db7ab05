/*
 * Logs the outcome of a Wi-Fi Direct group removal request.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

public class RemoveGroupListener implements WifiP2pManager.ActionListener {
    public RemoveGroupListener(DisconnectClickListener listener) {
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo("FtcConnectDeviceListActivity", "remove group success");
    }

    @Override
    public void onFailure(int reason) {
        // reason is the WifiP2pManager failure code and is logged as a number.
        HwWifiDirectLog.logWarn("FtcConnectDeviceListActivity", "remove group fail " + reason);
    }
}
