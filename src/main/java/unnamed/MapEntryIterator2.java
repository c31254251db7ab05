/*
 * Iterator over a key/value container that also serves as the Map.Entry it returns, so each next()
 * hands back this same object positioned at the current index. Keys and values are read from the
 * container by index, with slot 0 for the key and 1 for the value. next() sets entryValid and
 * remove() clears it, and every entry accessor throws IllegalStateException while it is false.
 * remove() deletes at the current index and steps index and remaining back by one, so the
 * following next() reads that index again.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator2 implements Iterator, Map.Entry {
    public final KeyValueContainer container;
    /**
     * False at construction and after remove(); true only from a next() until the following
     * remove().
     */
    public boolean entryValid;
    /**
     * Holds the last index to visit, not a count: size minus one at construction, so an empty
     * container gives -1 and hasNext() is false from the start.
     */
    public int remaining;
    /**
     * Starts at -1, so the first next() moves to index 0.
     */
    public int index;

    public MapEntryIterator2(KeyValueContainer keyValueContainer) {
        container = keyValueContainer;
        entryValid = false;
        remaining = keyValueContainer.getSize() - 1;
        index = -1;
    }

    /**
     * Example: a container of size 2 gives remaining 1; next() moves index to 0 and then to 1,
     * after which hasNext() is false (1 < 1 fails) and a third call throws NoSuchElementException.
     */
    public Map.Entry advance() {
        if (hasNext()) {
            index++;
            entryValid = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    @Override
    public boolean equals(Object obj) {
        if (entryValid) {
            boolean result = false;
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) obj;
            // Key and value are compared with the current entry through a null-tolerant equality
            // helper, so two null keys compare equal.
            if (ObjectUtils.equal(entry.getKey(), container.getEntry(index, 0)) && ObjectUtils.equal(entry.getValue(), container.getEntry(index, 1))) {
                result = true;
            }
            return result;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getKey() {
        if (entryValid) {
            return container.getEntry(index, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getValue() {
        if (entryValid) {
            return container.getEntry(index, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public boolean hasNext() {
        return index < remaining;
    }

    @Override
    public int hashCode() {
        if (entryValid) {
            int valueHash = 0;
            Object key = container.getEntry(index, 0);
            Object value = container.getEntry(index, 1);
            int hashCode = key == null ? 0 : key.hashCode();
            if (value != null) {
                valueHash = value.hashCode();
            }
            // The key hash XOR the value hash, with null counting as 0, is the standard Map.Entry
            // formula, so this entry hashes the same as any equal Map.Entry.
            return hashCode ^ valueHash;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object next() {
        return advance();
    }

    @Override
    public void remove() {
        if (entryValid) {
            // Example: removing at index 1 with remaining 3 leaves index 0 and remaining 2, so the
            // next next() reads index 1 again and the end bound shrinks by one.
            container.removeAt(index);
            index--;
            remaining--;
            // A second remove() without a next() in between throws, because the flag is now false.
            entryValid = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public Object setValue(Object obj) {
        if (entryValid) {
            return container.setValueAt(index, obj);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public String toString() {
        // Throws IllegalStateException like the accessors it calls when no entry is current.
        return getKey() + "=" + getValue();
    }
}
