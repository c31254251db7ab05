// Stand-in for the UPnP library org.cybergarage (not served by any registry here): the query parameters of a request.
package org.cybergarage.http;

import java.util.LinkedHashMap;

public class ParameterList extends LinkedHashMap<String, String> {
    /**
     * The decoded value of the named parameter, or null.
     */
    public String getValue(String name) {
        return get(name);
    }
}
