// Stand-in for the UPnP library org.cybergarage (not served by any registry here): a list of devices.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {
    public Device getDevice(int n) {
        return get(n);
    }
}
