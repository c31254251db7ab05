// Stand-in for the UPnP library org.cybergarage (not served by any registry here): hears devices come and go.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
