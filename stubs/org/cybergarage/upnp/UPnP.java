// Stand-in for the UPnP library org.cybergarage (not served by any registry here): library-wide settings.
package org.cybergarage.upnp;

import org.cybergarage.xml.Parser;

public class UPnP {
    /**
     * Switches a library option on. The app sets 9 (IPv4 only), which is all this stand-in speaks,
     * so nothing changes.
     */
    public static void setEnable(int value) {
    }

    public static Parser getXMLParser() {
        return new Parser();
    }
}
