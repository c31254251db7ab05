package unnamed;

/**
 * Last step of the device API teardown, after the control point stopped.
 */
public class ServiceCleanup {
    public static void execute() {
        HwWifiDirectLog.logInfo("FtcService", "device api destroyed");
    }
}
