/*
 * Logs the outcome of a Wi-Fi P2P request for one device, prefixing each line with the device
 * name: success at info level, and failure at warning level with the failure code.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

public class DisconnectDeviceActionListener implements WifiP2pManager.ActionListener {
    /**
     * Set once at construction. Used only to label the log lines.
     */
    public String deviceName;

    public DisconnectDeviceActionListener(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void onSuccess() {
        HwWifiDirectLog.logInfo("DisconnectDeviceActionListener", this.deviceName + " success");
    }

    @Override
    public void onFailure(int i) {
        HwWifiDirectLog.logWarn("DisconnectDeviceActionListener", this.deviceName + " fail:" + i);
    }
}
