// Stand-in for the UPnP library org.cybergarage (not served by any registry here): a UPnP device, local or found.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPServer;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * A local device loads its description and SCPDs, and start() serves them with its actions and
 * events over HTTP and announces it. A device a control point found is loaded from its
 * description URL, and its actions post to it.
 */
public class Device {
    private Node deviceNode = new Node("device");
    private final List<Service> services = new ArrayList<>();
    private String location;
    private int httpPort = 4004;
    private HTTPServer server;
    private String announcement;

    public void loadDescription(InputStream in) throws InvalidDescriptionException {
        try {
            loadDescription(UPnP.getXMLParser().parse(in));
        } catch (ParserException e) {
            throw new InvalidDescriptionException(e);
        }
    }

    private void loadDescription(Node root) throws InvalidDescriptionException {
        Node device = root.getNode("device");
        if (device == null) {
            throw new InvalidDescriptionException("no device element");
        }
        deviceNode = device;
        services.clear();
        Node serviceList = device.getNode("serviceList");
        for (int i = 0; serviceList != null && i < serviceList.getNNodes(); i++) {
            services.add(new Service(this, serviceList.getNode(i)));
        }
    }

    /**
     * The device described at location, with its services' SCPDs; null when any of them can't be
     * fetched or read.
     */
    static Device load(String location) {
        try {
            Device device = new Device();
            device.location = location;
            device.loadDescription(UPnP.getXMLParser().parse(fetch(location)));
            for (Service service : device.services) {
                service.loadSCPD(fetch(service.getSCPDURL()));
            }
            return device;
        } catch (ParserException | InvalidDescriptionException e) {
            return null;
        }
    }

    private static String fetch(String url) throws InvalidDescriptionException {
        HTTPResponse response = HTTPRequest.send("GET", url, null);
        if (response == null || response.getStatusCode() != 200) {
            throw new InvalidDescriptionException("can't fetch " + url);
        }
        return response.getContentString();
    }

    String absoluteURL(String url) {
        try {
            return new URL(new URL(location), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * The URL of the description: the found device's, or this running device's.
     */
    public String getLocation() {
        return location;
    }

    public String getUDN() {
        return deviceNode.getNodeValue("UDN");
    }

    public String getFriendlyName() {
        return deviceNode.getNodeValue("friendlyName");
    }

    public void setFriendlyName(String name) {
        setDeviceValue("friendlyName", name);
    }

    public String getDeviceType() {
        return deviceNode.getNodeValue("deviceType");
    }

    public boolean isDeviceType(String type) {
        return type != null && type.equals(getDeviceType());
    }

    private void setDeviceValue(String name, String value) {
        Node node = deviceNode.getNode(name);
        if (node == null) {
            node = new Node(name);
            deviceNode.addNode(node);
        }
        node.setValue(value);
    }

    /**
     * The port start() asks for; a taken port moves on to a free one.
     */
    public void setHTTPPort(int port) {
        httpPort = port;
    }

    public int getHTTPPort() {
        return server != null ? server.getPort() : httpPort;
    }

    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    public Action getAction(String name) {
        for (Service service : services) {
            Action action = service.getAction(name);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    public StateVariable getStateVariable(String name) {
        for (Service service : services) {
            StateVariable variable = service.getStateVariable(name);
            if (variable != null) {
                return variable;
            }
        }
        return null;
    }

    public synchronized boolean start() {
        if (server != null) {
            return true;
        }
        HTTPServer httpServer = new HTTPServer();
        if (!httpServer.open(httpPort)) {
            return false;
        }
        server = httpServer;
        location = "http://" + httpServer.getHost() + ":" + httpServer.getPort() + "/description.xml";
        httpServer.start(this::httpRequestRecieved);
        announce();
        return true;
    }

    public synchronized boolean stop() {
        byebye();
        if (server != null) {
            server.close();
            server = null;
        }
        return true;
    }

    /**
     * Tells the control points that this running device is there, with its current description.
     */
    public void announce() {
        if (server != null) {
            byebye();
            announcement = SSDP.announce(location);
        }
    }

    public void byebye() {
        if (announcement != null) {
            SSDP.byebye(announcement);
            announcement = null;
        }
    }

    /**
     * Serves the description and hands the other requests to the services.
     */
    public void httpRequestRecieved(HTTPRequest request) {
        String path = request.getURI().split("\\?")[0];
        if ("GET".equals(request.getMethod()) && "/description.xml".equals(path)) {
            Node root = new Node("root");
            root.setAttribute("xmlns", "urn:schemas-upnp-org:device-1-0");
            setDeviceValue("UDN", getUDN());
            root.addNode(deviceNode);
            HTTPResponse response = new HTTPResponse();
            response.setContentType("text/xml; charset=\"utf-8\"");
            response.setContent("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + root);
            request.post(response);
            return;
        }
        for (Service service : services) {
            if (service.httpRequestRecieved(request, path)) {
                return;
            }
        }
        request.returnResponse(404);
    }
}
