/*
 * Ties Wi-Fi P2P system broadcasts to the connected-peers activity. A P2P state change records
 * whether discovery is on and starts a search when P2P is enabled. Peer and connection changes go
 * through callRequestPeersIfDiscovering, so the activity's discovering flag decides whether they
 * list the peers again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Keeps the connected-peers screen current: once P2P is on it searches, and each change of the
 * peers or the connection lists the peers again.
 */
public class WifiP2pStateReceiver extends BroadcastReceiver {
    public final FtcConnectDeviceListActivity activity;

    public WifiP2pStateReceiver(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentUtils.getAction(intent);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing state extra defaults to DISABLED. An intent without it therefore clears
            // the discovering flag and starts no search.
            boolean isEnabled = IntentUtils.getIntExtra(intent, WifiP2pManager.EXTRA_WIFI_STATE,
                    WifiP2pManager.WIFI_P2P_STATE_DISABLED) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
            FtcConnectDeviceListActivity.setDiscovering(activity, isEnabled);
            if (isEnabled) {
                FtcConnectDeviceListActivity.callStartSearch(activity);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)
                || WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Both actions lead to the same refresh; the intent carries nothing else that is read.
            FtcConnectDeviceListActivity.callRequestPeersIfDiscovering(activity);
        }
    }
}
