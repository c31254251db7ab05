package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Outcome of a Wi-Fi P2P stop-discovery request; both results are only logged and nothing is
 * retried.
 */
public class StopDiscoverListener implements WifiP2pManager.ActionListener {
    /**
     * Failure since framework is busy, not supported or error.
     *
     * @param reason error code
     */
    @Override
    public void onFailure(int reason) {
        HwWifiDirectLog.logWarn("WiFiDirectFtNetwork", "stop discover fail " + reason);
    }

    /**
     * Stop Discover success.
     */
    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo("WiFiDirectFtNetwork", "stop discover success");
    }
}
