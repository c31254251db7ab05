package unnamed;

/**
 * Keeps the state the sending side reports about its P2P link: enabled while this device is the
 * group owner, kept alive while no send session is open.
 */
public class ConnectionKeeper {
    private static volatile boolean enabled = false;
    private static volatile boolean keepAlive = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        HwWifiDirectLog.logInfo("ConnectionKeeper", "setEnabled " + isEnabled);
    }

    public static void setKeepAlive(boolean isKeepAlive) {
        keepAlive = isKeepAlive;
        HwWifiDirectLog.logInfo("ConnectionKeeper", "setKeepAlive " + isKeepAlive);
    }
}
