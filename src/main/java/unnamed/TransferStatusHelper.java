package unnamed;

/**
 * Hook run after a session is created or closed. Nothing in the tree tells what it refreshes, so
 * it only logs.
 */
public class TransferStatusHelper {
    public static void refresh() {
        HwWifiDirectLog.logDebug("TransferService", "session set changed");
    }
}
