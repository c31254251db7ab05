// Stand-in for the UPnP library org.cybergarage (not served by any registry here): receives subscribed events.
package org.cybergarage.upnp.event;

public interface EventListener {
    /**
     * One changed state variable of a subscribed service; uuid is the subscription's id.
     */
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
