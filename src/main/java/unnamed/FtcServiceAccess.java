package unnamed;

/**
 * Marker argument of the FtcDeviceListener constructor; nothing creates it.
 */
public final class FtcServiceAccess {
    private FtcServiceAccess() {
    }
}
