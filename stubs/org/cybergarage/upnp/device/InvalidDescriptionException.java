// Stand-in for the UPnP library org.cybergarage (not served by any registry here): a device description that can't be read.
package org.cybergarage.upnp.device;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(Exception cause) {
        super(cause);
    }
}
