/*
 * Notified with a device name and its new transport status string.
 */
package unnamed;

public interface TransportStatusListener {
    public void onTransportStatusChanged(String deviceName, String transportStatus);
}
