package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Locale;

/**
 * This device's Wi-Fi P2P state as the broadcasts and the device list report it: whether P2P is
 * enabled and connected, the own name and MAC, the group owner's address and the peer picked.
 */
public final class DeviceInfo {
    private static final String UDN_PREFIX = "uuid:d85d0132-a132-14d1-8095-";

    private static volatile boolean sWifiP2pEnabled;
    private static volatile boolean sConnected;
    private static volatile boolean sSearching;
    private static volatile String sDeviceName;
    private static volatile String sMacAddress;
    private static volatile String sGroupOwnerIp;
    private static volatile String sPeerDeviceName;

    private DeviceInfo() {
    }

    public static void setWifiP2pEnabled(boolean enabled) {
        sWifiP2pEnabled = enabled;
    }

    public static boolean isWifiP2pEnabled() {
        return sWifiP2pEnabled;
    }

    public static void setWiFiDirectConnected(boolean connected) {
        sConnected = connected;
    }

    public static boolean isWiFiDirectConnected() {
        return sConnected;
    }

    public static void setSearching(boolean searching) {
        sSearching = searching;
    }

    public static boolean isSearching() {
        return sSearching;
    }

    public static void setDeviceName(String name) {
        sDeviceName = name;
    }

    public static String getDeviceName() {
        return sDeviceName;
    }

    /**
     * Keeps the P2P device address in the UDN's form: upper case without colons.
     */
    public static void setMacAddress(String address) {
        sMacAddress = address == null ? null : address.replace(":", "").toUpperCase(Locale.ROOT);
    }

    public static String getMacAddress() {
        return sMacAddress;
    }

    /**
     * The UDN the device list gives this phone: the fixed prefix plus the MAC, or null before the
     * MAC is known.
     */
    public static String getUdn() {
        String mac = sMacAddress;
        return mac == null ? null : UDN_PREFIX + mac;
    }

    public static void setGroupOwnerIp(String ip) {
        sGroupOwnerIp = ip;
    }

    public static String getGroupOwnerIp() {
        return sGroupOwnerIp;
    }

    public static void setPeerDeviceName(String name) {
        sPeerDeviceName = name;
    }

    public static String getPeerDeviceName() {
        return sPeerDeviceName;
    }

    public static void stopPeerDiscovery(Context context) {
        Object service = context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (service instanceof WifiP2pManager) {
            WifiP2pManager manager = (WifiP2pManager) service;
            manager.stopPeerDiscovery(manager.initialize(context, context.getMainLooper(), null),
                    new StopDiscoverListener());
        }
    }
}
