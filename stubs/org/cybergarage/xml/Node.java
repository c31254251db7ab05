// Stand-in for the UPnP library org.cybergarage (not served by any registry here): an XML element.
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element: its name, attributes, child elements and, for a leaf, its text value.
 * toString writes it back as XML with the text escaped.
 */
public class Node {
    private final String name;
    private String value = "";
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Node> nodes = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * Returns "" for a missing attribute.
     */
    public String getAttributeValue(String name) {
        String attributeValue = attributes.get(name);
        return attributeValue == null ? "" : attributeValue;
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public int getNNodes() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    /**
     * The first child element with this name, or null.
     */
    public Node getNode(String name) {
        for (Node node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The text of the first child element with this name, or null when there is none.
     */
    public String getNodeValue(String name) {
        Node node = getNode(name);
        return node == null ? null : node.getValue();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    private void write(StringBuilder out) {
        out.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            out.append(' ').append(attribute.getKey()).append("=\"")
                    .append(XML.escapeXMLChars(attribute.getValue())).append('"');
        }
        out.append('>');
        if (nodes.isEmpty()) {
            out.append(XML.escapeXMLChars(value));
        }
        for (Node node : nodes) {
            node.write(out);
        }
        out.append("</").append(name).append('>');
    }
}
