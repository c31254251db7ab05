// Stand-in for the UPnP library org.cybergarage (not served by any registry here): an XML text that can't be parsed.
package org.cybergarage.xml;

public class ParserException extends Exception {
    public ParserException(Exception cause) {
        super(cause);
    }
}
