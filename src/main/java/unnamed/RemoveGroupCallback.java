package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.fts.FtsService;

/**
 * Only logs the result of FtsService's Wi-Fi P2P remove group request on a user switch.
 */
public class RemoveGroupCallback implements WifiP2pManager.ActionListener {
    public RemoveGroupCallback(FtsService service) {
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo(FtsService.TAG, "remove group success");
    }

    @Override
    public void onFailure(int reason) {
        // reason is the WifiP2pManager failure code.
        HwWifiDirectLog.logWarn(FtsService.TAG, "remove group fail " + reason);
    }
}
