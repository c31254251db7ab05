// Stand-in for the UPnP library org.cybergarage (not served by any registry here): a UPnP control point.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPServer;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * Finds the devices announced on this machine (SSDP), loads their descriptions, and tells the
 * DeviceChangeListeners of each device that comes or goes. While started, it searches every
 * second and runs an HTTP server that takes the events of its subscriptions (and whatever an
 * override of httpRequestRecieved serves).
 */
public class ControlPoint {
    private static final long SEARCH_INTERVAL_MS = 1000L;

    private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> announcements = new HashMap<>();
    private final Map<String, Service> subscriptions = new ConcurrentHashMap<>();
    private HTTPServer server;
    private Thread searcher;

    public synchronized boolean start() {
        if (server != null) {
            return true;
        }
        HTTPServer httpServer = new HTTPServer();
        if (!httpServer.open(0)) {
            return false;
        }
        server = httpServer;
        httpServer.start(this::httpRequestRecieved);
        searcher = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        scan();
                    } catch (RuntimeException e) {
                        // a listener failed; the search goes on
                    }
                    Thread.sleep(SEARCH_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "UPnP search");
        searcher.setDaemon(true);
        searcher.start();
        return true;
    }

    /**
     * Ends the subscriptions, the searching and the HTTP server. The devices found stay listed.
     */
    public synchronized boolean stop() {
        for (Map.Entry<String, Service> subscription : subscriptions.entrySet()) {
            HTTPRequest.send("UNSUBSCRIBE", subscription.getValue().getEventSubURL(), null, "SID", subscription.getKey());
            subscription.getValue().setSID(null);
        }
        subscriptions.clear();
        if (searcher != null) {
            searcher.interrupt();
            searcher = null;
        }
        if (server != null) {
            server.close();
            server = null;
        }
        return true;
    }

    public boolean isActive() {
        return server != null;
    }

    /**
     * Looks for devices once, on another thread.
     */
    public void search() {
        Thread thread = new Thread(this::scan, "UPnP search");
        thread.setDaemon(true);
        thread.start();
    }

    public int getHTTPPort() {
        HTTPServer httpServer = server;
        return httpServer != null ? httpServer.getPort() : 0;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.add(listener);
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.remove(listener);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * A new list of the devices found.
     */
    public DeviceList getDeviceList() {
        DeviceList list = new DeviceList();
        synchronized (devices) {
            list.addAll(devices.values());
        }
        return list;
    }

    public Device getDevice(String udn) {
        for (Device device : getDeviceList()) {
            if (udn != null && udn.equals(device.getUDN())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Drops a found device and its subscriptions; the listeners hear of it if it was listed.
     */
    public void removeDevice(Device device) {
        boolean removed = false;
        synchronized (devices) {
            for (Map.Entry<String, Device> entry : new ArrayList<>(devices.entrySet())) {
                if (entry.getValue() == device) {
                    devices.remove(entry.getKey());
                    announcements.remove(entry.getKey());
                    removed = true;
                }
            }
        }
        subscriptions.values().removeIf(service -> service.getDevice() == device);
        if (removed) {
            for (DeviceChangeListener listener : deviceChangeListeners) {
                listener.deviceRemoved(device);
            }
        }
    }

    /**
     * Subscribes to the events of a found device's service; needs the control point started.
     */
    public boolean subscribe(Service service) {
        HTTPServer httpServer = server;
        if (service == null || httpServer == null) {
            return false;
        }
        if (service.getSID() != null) {
            return true;
        }
        HTTPResponse response = HTTPRequest.send("SUBSCRIBE", service.getEventSubURL(), null,
                "CALLBACK", "<http://" + httpServer.getHost() + ":" + httpServer.getPort() + "/event>",
                "NT", "upnp:event", "TIMEOUT", "Second-infinite");
        String sid = response == null || response.getStatusCode() != 200 ? null : response.getHeaderValue("SID");
        if (sid == null) {
            return false;
        }
        service.setSID(sid);
        subscriptions.put(sid, service);
        return true;
    }

    /**
     * Takes the NOTIFY of a subscription and hands each variable in it to the EventListeners.
     */
    public void httpRequestRecieved(HTTPRequest request) {
        String sid = request.getHeaderValue("SID");
        if (!"NOTIFY".equals(request.getMethod()) || sid == null || !subscriptions.containsKey(sid)) {
            request.returnResponse(412);
            return;
        }
        Node propertySet;
        long seq;
        try {
            propertySet = UPnP.getXMLParser().parse(request.getContentString());
            seq = Long.parseLong(request.getHeaderValue("SEQ"));
        } catch (ParserException | NumberFormatException e) {
            request.returnBadRequest();
            return;
        }
        // Answered after the listeners, so the device sends its next event only then and the
        // events arrive in order.
        for (int i = 0; i < propertySet.getNNodes(); i++) {
            Node property = propertySet.getNode(i);
            for (int j = 0; j < property.getNNodes(); j++) {
                for (EventListener listener : eventListeners) {
                    listener.eventNotifyReceived(sid, seq, property.getNode(j).getName(), property.getNode(j).getValue());
                }
            }
        }
        request.returnResponse(200);
    }

    /**
     * Drops the devices that said goodbye or announced themselves anew, then loads the devices
     * not listed yet.
     */
    private synchronized void scan() {
        Map<String, String> found = SSDP.list();
        List<Device> gone = new ArrayList<>();
        synchronized (devices) {
            for (Map.Entry<String, String> entry : announcements.entrySet()) {
                if (!entry.getValue().equals(found.get(entry.getKey()))) {
                    gone.add(devices.get(entry.getKey()));
                }
            }
        }
        for (Device device : gone) {
            removeDevice(device);
        }
        for (Map.Entry<String, String> entry : found.entrySet()) {
            synchronized (devices) {
                if (devices.containsKey(entry.getKey())) {
                    continue;
                }
            }
            Device device = Device.load(entry.getValue().split("\n")[0]);
            if (device == null) {
                continue;
            }
            synchronized (devices) {
                devices.put(entry.getKey(), device);
                announcements.put(entry.getKey(), entry.getValue());
            }
            for (DeviceChangeListener listener : deviceChangeListeners) {
                listener.deviceAdded(device);
            }
        }
    }
}
