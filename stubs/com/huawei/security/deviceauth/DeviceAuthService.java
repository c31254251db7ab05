// Stand-in for the vendor device-authentication service: this host has none, so it never connects.
package com.huawei.security.deviceauth;

/**
 * The PIN authentication engine that pairs two devices. No such service runs here: connect
 * returns null, and nothing is ever authenticated.
 */
public class DeviceAuthService {
    public static DeviceAuthService connect() {
        return null;
    }

    public void processData(String sessionId, byte[] data) {
    }
}
