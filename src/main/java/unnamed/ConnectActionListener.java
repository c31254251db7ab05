package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Result of the P2P connect request; the connection itself is reported by broadcast.
 */
public class ConnectActionListener implements WifiP2pManager.ActionListener {
    public ConnectActionListener(FtcDeviceListActivity activity) {
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "connect success");
    }

    @Override
    public void onFailure(int reason) {
        HwWifiDirectLog.logWarn("FtcDeviceListActivity", "connect fail " + reason);
    }
}
