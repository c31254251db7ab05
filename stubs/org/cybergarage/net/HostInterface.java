// Stand-in for the UPnP library org.cybergarage (not served by any registry here): the address UPnP binds to and advertises.
package org.cybergarage.net;

/**
 * On a phone this is the Wi-Fi (P2P) address. Here the setting upnp.host names it, and it is
 * this machine's loopback address when unset, so app processes on one machine meet over
 * loopback only.
 */
public class HostInterface {
    private static volatile String interfaceAddress = "";

    public static void setInterface(String ifaddr) {
        interfaceAddress = ifaddr == null ? "" : ifaddr;
    }

    public static String getInterface() {
        return interfaceAddress;
    }

    public static String getWiFiHostAddress() {
        return System.getProperty("upnp.host", "127.0.0.1");
    }

    /**
     * The address servers bind to and put in their URLs: the interface set, else the Wi-Fi
     * address.
     */
    public static String getHostAddress() {
        String address = interfaceAddress;
        return address.isEmpty() ? getWiFiHostAddress() : address;
    }
}
