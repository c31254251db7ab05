// Stand-in for the UPnP library org.cybergarage (not served by any registry here): answers a device's actions.
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.Action;

public interface ActionListener {
    /**
     * Reads the in-arguments, writes the out-arguments; false answers the control point with an
     * error.
     */
    boolean actionControlReceived(Action action);
}
