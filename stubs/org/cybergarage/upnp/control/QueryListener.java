// Stand-in for the UPnP library org.cybergarage (not served by any registry here): answers state-variable queries.
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.StateVariable;

public interface QueryListener {
    /**
     * False answers the query with an error.
     */
    boolean queryControlReceived(StateVariable stateVar);
}
