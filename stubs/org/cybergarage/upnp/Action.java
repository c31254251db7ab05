// Stand-in for the UPnP library org.cybergarage (not served by any registry here): one action of a service.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.XML;

/**
 * On a control point, postControlAction sends the in-arguments to the device as a SOAP request
 * and, when it answers, holds its out-arguments. On a device, the ActionListener gets a copy per
 * request with the in-arguments set.
 */
public class Action {
    private final Service service;
    private final String name;
    private final List<Argument> arguments = new ArrayList<>();

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Argument getArgument(String name) {
        for (Argument argument : arguments) {
            if (argument.getName().equals(name)) {
                return argument;
            }
        }
        return null;
    }

    public void setArgumentValue(String name, String value) {
        Argument argument = getArgument(name);
        if (argument != null) {
            argument.setValue(value);
        }
    }

    void addArgument(Argument argument) {
        arguments.add(argument);
    }

    Action copy() {
        Action action = new Action(service, name);
        for (Argument argument : arguments) {
            action.addArgument(new Argument(argument.getName(), argument.isInDirection()));
        }
        return action;
    }

    /**
     * A SOAP body with this action's element and its arguments of one direction, for the
     * request (in) or the answer (out).
     */
    String toSoap(boolean in) {
        String element = in ? name : name + "Response";
        StringBuilder soap = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(element).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (Argument argument : arguments) {
            if (argument.isInDirection() == in) {
                soap.append('<').append(argument.getName()).append('>').append(XML.escapeXMLChars(argument.getValue()))
                        .append("</").append(argument.getName()).append('>');
            }
        }
        return soap.append("</u:").append(element).append("></s:Body></s:Envelope>").toString();
    }

    /**
     * The element inside a SOAP envelope's Body, or null.
     */
    static Node soapBody(Node envelope) {
        Node body = envelope.getNode("Body");
        return body == null || body.getNNodes() == 0 ? null : body.getNode(0);
    }

    /**
     * Posts the action to the device and waits for its answer; true when the device carried it
     * out, and then the out-arguments hold what it returned.
     */
    public boolean postControlAction() {
        HTTPResponse response = HTTPRequest.send("POST", service.getControlURL(), toSoap(true),
                "CONTENT-TYPE", "text/xml; charset=\"utf-8\"",
                "SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
        if (response == null || response.getStatusCode() != 200) {
            return false;
        }
        try {
            Node result = soapBody(UPnP.getXMLParser().parse(response.getContentString()));
            for (int i = 0; result != null && i < result.getNNodes(); i++) {
                setArgumentValue(result.getNode(i).getName(), result.getNode(i).getValue());
            }
            return result != null;
        } catch (ParserException e) {
            return false;
        }
    }
}
