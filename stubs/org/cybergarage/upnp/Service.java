// Stand-in for the UPnP library org.cybergarage (not served by any registry here): one service of a device.
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.XML;

/**
 * Built from a service element of the device description, with its actions and state variables
 * from the SCPD. On a running device it serves the SCPD, the control URL (actions and
 * QueryStateVariable) and the event URL (SUBSCRIBE/UNSUBSCRIBE), and sends NOTIFY to each
 * subscriber, in order, on its own thread.
 */
public class Service {
    private static final String EVENT_NS = "urn:schemas-upnp-org:event-1-0";

    private final Device device;
    private final Node serviceNode;
    private final List<Action> actions = new ArrayList<>();
    private final List<StateVariable> stateVariables = new ArrayList<>();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private String scpd = "";
    private ActionListener actionListener;
    private QueryListener queryListener;
    private ExecutorService eventSender;
    private String sid;

    Service(Device device, Node serviceNode) {
        this.device = device;
        this.serviceNode = serviceNode;
    }

    Device getDevice() {
        return device;
    }

    Node getServiceNode() {
        return serviceNode;
    }

    public String getServiceType() {
        return serviceNode.getNodeValue("serviceType");
    }

    String getSCPDURL() {
        return device.absoluteURL(serviceNode.getNodeValue("SCPDURL"));
    }

    String getControlURL() {
        return device.absoluteURL(serviceNode.getNodeValue("controlURL"));
    }

    String getEventSubURL() {
        return device.absoluteURL(serviceNode.getNodeValue("eventSubURL"));
    }

    /**
     * The id of this control point's subscription, or null.
     */
    String getSID() {
        return sid;
    }

    void setSID(String sid) {
        this.sid = sid;
    }

    public void loadSCPD(InputStream in) throws ParserException {
        try {
            loadSCPD(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ParserException(e);
        }
    }

    void loadSCPD(String text) throws ParserException {
        Node root = UPnP.getXMLParser().parse(text);
        actions.clear();
        stateVariables.clear();
        Node actionList = root.getNode("actionList");
        for (int i = 0; actionList != null && i < actionList.getNNodes(); i++) {
            Action action = new Action(this, actionList.getNode(i).getNodeValue("name"));
            Node argumentList = actionList.getNode(i).getNode("argumentList");
            for (int j = 0; argumentList != null && j < argumentList.getNNodes(); j++) {
                Node argument = argumentList.getNode(j);
                action.addArgument(new Argument(argument.getNodeValue("name"), "in".equals(argument.getNodeValue("direction"))));
            }
            actions.add(action);
        }
        Node table = root.getNode("serviceStateTable");
        for (int i = 0; table != null && i < table.getNNodes(); i++) {
            Node variable = table.getNode(i);
            stateVariables.add(new StateVariable(this, variable.getNodeValue("name"),
                    "yes".equals(variable.getAttributeValue("sendEvents"))));
        }
        scpd = text;
    }

    public Action getAction(String name) {
        for (Action action : actions) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    public StateVariable getStateVariable(String name) {
        for (StateVariable variable : stateVariables) {
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    public void clearSubscriber() {
        subscribers.clear();
    }

    /**
     * Answers a request for this service's SCPD, control or event URL; false when the path is
     * none of them.
     */
    boolean httpRequestRecieved(HTTPRequest request, String path) {
        if (isPath(getSCPDURL(), path)) {
            HTTPResponse response = new HTTPResponse();
            response.setContentType("text/xml; charset=\"utf-8\"");
            response.setContent(scpd);
            request.post(response);
        } else if (isPath(getControlURL(), path)) {
            controlRequestReceived(request);
        } else if (isPath(getEventSubURL(), path)) {
            subscriptionRequestReceived(request);
        } else {
            return false;
        }
        return true;
    }

    private static boolean isPath(String url, String path) {
        try {
            return new URL(url).getPath().equals(path);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private void controlRequestReceived(HTTPRequest request) {
        Node body;
        try {
            body = Action.soapBody(UPnP.getXMLParser().parse(request.getContentString()));
        } catch (ParserException e) {
            body = null;
        }
        if (body == null) {
            request.returnBadRequest();
            return;
        }
        if ("QueryStateVariable".equals(body.getName())) {
            StateVariable variable = getStateVariable(body.getNodeValue("varName"));
            QueryListener listener = queryListener;
            if (variable == null || (listener != null && !listener.queryControlReceived(variable))) {
                // Errors are a bare 500 with no SOAP body in this stub, whereas UPnP control, and
                // the library, answer with a SOAP fault carrying a UPnPError code.
                request.returnResponse(500);
                return;
            }
            postSoap(request, "<u:QueryStateVariableResponse xmlns:u=\"urn:schemas-upnp-org:control-1-0\"><return>"
                    + XML.escapeXMLChars(variable.getValue()) + "</return></u:QueryStateVariableResponse>");
            return;
        }
        Action template = getAction(body.getName());
        ActionListener listener = actionListener;
        if (template == null || listener == null) {
            // The same bare 500, with no SOAP fault, is sent for an unknown action and for a
            // service with no action listener.
            request.returnResponse(500);
            return;
        }
        Action action = template.copy();
        for (int i = 0; i < body.getNNodes(); i++) {
            action.setArgumentValue(body.getNode(i).getName(), body.getNode(i).getValue());
        }
        if (!listener.actionControlReceived(action)) {
            request.returnResponse(500);
            return;
        }
        HTTPResponse response = new HTTPResponse();
        response.setContentType("text/xml; charset=\"utf-8\"");
        response.setContent(action.toSoap(false));
        request.post(response);
    }

    private static void postSoap(HTTPRequest request, String element) {
        HTTPResponse response = new HTTPResponse();
        response.setContentType("text/xml; charset=\"utf-8\"");
        response.setContent("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + element + "</s:Body></s:Envelope>");
        request.post(response);
    }

    private void subscriptionRequestReceived(HTTPRequest request) {
        String callback = request.getHeaderValue("CALLBACK");
        // A SUBSCRIBE without CALLBACK falls to the 412 branch, so a renewal, which UPnP sends
        // with SID and no CALLBACK, is refused in this stub, while the library renews the
        // subscription.
        if ("SUBSCRIBE".equals(request.getMethod()) && callback != null) {
            Subscriber subscriber = new Subscriber("uuid:" + UUID.randomUUID(), callback.replaceAll("[<>]", ""));
            // No initial event follows, unlike UPnP eventing and the library, which send every
            // evented variable with SEQ 0 to a new subscriber; a subscriber here hears only later
            // changes.
            subscribers.add(subscriber);
            HTTPResponse response = new HTTPResponse();
            response.setHeader("SID", subscriber.sid);
            // The TIMEOUT the control point asks for is ignored and the subscription never
            // expires; the library keeps the requested timeout and drops subscribers that don't
            // renew.
            response.setHeader("TIMEOUT", "Second-infinite");
            request.post(response);
        } else if ("UNSUBSCRIBE".equals(request.getMethod())) {
            String unsubscribed = request.getHeaderValue("SID");
            subscribers.removeIf(subscriber -> subscriber.sid.equals(unsubscribed));
            request.returnResponse(200);
        } else {
            request.returnResponse(412);
        }
    }

    /**
     * Queues a NOTIFY with the variable's current value for each subscriber. A subscriber that
     * can't be reached is dropped.
     */
    synchronized void notifySubscribers(StateVariable variable) {
        if (subscribers.isEmpty()) {
            return;
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><e:propertyset xmlns:e=\"" + EVENT_NS + "\"><e:property><"
                + variable.getName() + ">" + XML.escapeXMLChars(variable.getValue()) + "</" + variable.getName()
                + "></e:property></e:propertyset>";
        if (eventSender == null) {
            eventSender = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "UPnP event sender");
                thread.setDaemon(true);
                return thread;
            });
        }
        for (Subscriber subscriber : subscribers) {
            String seq = String.valueOf(subscriber.seq++);
            eventSender.execute(() -> {
                HTTPResponse response = HTTPRequest.send("NOTIFY", subscriber.callback, body,
                        "CONTENT-TYPE", "text/xml; charset=\"utf-8\"", "NT", "upnp:event", "NTS", "upnp:propchange",
                        "SID", subscriber.sid, "SEQ", seq);
                if (response == null) {
                    subscribers.remove(subscriber);
                }
            });
        }
    }

    private static final class Subscriber {
        final String sid;
        final String callback;
        long seq;

        Subscriber(String sid, String callback) {
            this.sid = sid;
            this.callback = callback;
        }
    }
}
