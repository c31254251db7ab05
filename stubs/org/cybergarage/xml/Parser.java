// Stand-in for the UPnP library org.cybergarage (not served by any registry here): XML text to a Node tree.
package org.cybergarage.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

/**
 * Parses with the platform's DOM parser. Element names lose their namespace prefix, so
 * "s:Body" reads as "Body".
 */
public class Parser {
    public Node parse(String xml) throws ParserException {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public Node parse(InputStream in) throws ParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return toNode(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ParserException(e);
        }
    }

    private static Node toNode(Element element) {
        String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        Node node = new Node(name);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                node.addNode(toNode((Element) child));
            } else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        // Only a leaf keeps its text; the whitespace between child elements is dropped.
        if (node.getNNodes() == 0) {
            node.setValue(text.toString());
        }
        return node;
    }
}
