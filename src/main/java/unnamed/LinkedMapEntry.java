/*
 * Read-only key/value pair whose next and previous links let entries form a doubly linked list;
 * equals and hashCode use only key and value, never the links, and need both to be non-null.
 */
package unnamed;

import java.util.Map;

public class LinkedMapEntry implements Map.Entry {
    public final Object key;
    public final Object value;

    public LinkedMapEntry next;
    public LinkedMapEntry previous;

    public LinkedMapEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only another LinkedMapEntry can be equal, even when a different Map.Entry holds the same
        // pair.
        if (!(o instanceof LinkedMapEntry)) {
            return false;
        }
        LinkedMapEntry other = (LinkedMapEntry) o;
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public Object setValue(Object value) {
        // Both fields are final, so setValue always throws instead of changing the value.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
