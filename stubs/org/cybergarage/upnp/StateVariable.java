// Stand-in for the UPnP library org.cybergarage (not served by any registry here): one state variable of a service.
package org.cybergarage.upnp;

public class StateVariable {
    private final Service service;
    private final String name;
    private final boolean sendEvents;
    private String value = "";

    StateVariable(Service service, String name, boolean sendEvents) {
        this.service = service;
        this.name = name;
        this.sendEvents = sendEvents;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * An evented variable (sendEvents="yes") sends each new value to the service's subscribers.
     */
    public void setValue(String value) {
        this.value = value;
        if (sendEvents) {
            service.notifySubscribers(this);
        }
    }
}
