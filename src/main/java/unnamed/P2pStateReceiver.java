/*
 * Forwards each Wi-Fi P2P broadcast, and the START_FTC_SERVICE action, to a static hook on the
 * device list activity. Where needed, it reads the state or device extra first. Any other action
 * is logged and ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Hands the P2P broadcasts and the FtcService start to the device list.
 */
public class P2pStateReceiver extends BroadcastReceiver {
    public final FtcDeviceListActivity activity;

    public P2pStateReceiver(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentUtils.getAction(intent);
        // A null action ends handling before logging, so nothing is forwarded.
        if (action == null) {
            return;
        }
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "onReceive action = " + action);
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // With this default, a missing extra counts as disabled. Every state other than
                // WIFI_P2P_STATE_ENABLED reports false.
                int state = IntentUtils.getIntExtra(intent, WifiP2pManager.EXTRA_WIFI_STATE,
                        WifiP2pManager.WIFI_P2P_STATE_DISABLED);
                FtcDeviceListActivity.onP2pStateChanged(activity, state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                // Peer, connection and discovery changes pass the whole intent on, so the activity
                // reads their extras itself.
                FtcDeviceListActivity.callOnPeersChanged(activity, intent);
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                FtcDeviceListActivity.callOnP2pConnectionChanged(activity, intent);
                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                Object device = IntentUtils.getParcelableExtra(intent, WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                // The instanceof check also drops a missing extra, so setP2pDevice never receives
                // null.
                if (device instanceof WifiP2pDevice) {
                    FtcDeviceListActivity.setP2pDevice(activity, (WifiP2pDevice) device);
                }
                break;
            case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                FtcDeviceListActivity.callOnDiscoveryChanged(activity, intent);
                break;
            case "android.wifidirect.action.START_FTC_SERVICE":
                FtcDeviceListActivity.onFtcServiceStarted(activity);
                break;
            default:
                break;
        }
    }
}
