// Stand-in for the UPnP library org.cybergarage (not served by any registry here): one argument of an action.
package org.cybergarage.upnp;

public class Argument {
    private final String name;
    private final boolean in;
    private String value = "";

    Argument(String name, boolean in) {
        this.name = name;
        this.in = in;
    }

    public String getName() {
        return name;
    }

    /**
     * True for an in-argument (control point to device), false for an out-argument.
     */
    public boolean isInDirection() {
        return in;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public String getValue() {
        return value;
    }
}
