package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.fts.FtsService;

/**
 * Only logs the result of FtsService's Wi-Fi P2P discover peers request on a user switch.
 */
public class DiscoverPeersCallback implements WifiP2pManager.ActionListener {
    public DiscoverPeersCallback(FtsService service) {
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo(FtsService.TAG, "discover peers success");
    }

    @Override
    public void onFailure(int reason) {
        // reason is the WifiP2pManager failure code.
        HwWifiDirectLog.logWarn(FtsService.TAG, "discover peers fail " + reason);
    }
}
