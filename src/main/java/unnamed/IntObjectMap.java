/*
 * Maps int keys to objects in two parallel arrays kept sorted by key, so lookups are binary
 * searches over the first size slots. Slots holding the DELETED marker count as absent. While
 * garbage is set, gc compacts them out before index-based reads (keyAt, valueAt, size) and before
 * the arrays would have to grow. put inserts in key order and can reuse a DELETED slot in place;
 * append is a fast path for keys above the last one. Growth sizes come from
 * ObjectUtils.idealArraySize.
 */
package unnamed;

public class IntObjectMap implements Cloneable {
    /**
     * Marker for a removed entry; compared by identity, so no stored value can be mistaken for it.
     */
    public static final Object DELETED = new Object();
    /**
     * Set when DELETED slots may exist; gc and clear reset it.
     */
    public boolean garbage = false;

    public int[] keys;
    public Object[] values;
    /**
     * Count of used slots, DELETED ones included until gc runs; slots past it are ignored.
     */
    public int size;

    public IntObjectMap() {
        this(10);
    }

    public IntObjectMap(int initialCapacity) {
        // Zero capacity shares the empty arrays instead of allocating; the first insert then grows
        // them.
        if (initialCapacity == 0) {
            keys = ObjectUtils.EMPTY_INTS;
            values = ObjectUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ObjectUtils.idealArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    public void append(int key, Object value) {
        // A key not above the last stored one would break sorted order, so it takes put's binary
        // insertion: with keys 2 and 5, append(4) goes through put.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }
        int pos = size;
        if (garbage && pos >= keys.length) {
            gc();
            pos = size;
        }
        if (pos >= keys.length) {
            int n = ObjectUtils.idealArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            // All old entries are copied; the tail of the new arrays starts as zero and null.
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }
        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    public void clear() {
        final int n = size;
        final Object[] values = this.values;

        // Values are nulled so the map stops referencing them; keys can stay because size hides
        // them.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        garbage = false;
    }

    @Override
    public IntObjectMap clone() {
        try {
            IntObjectMap clone = (IntObjectMap) super.clone();
            // The arrays are copied so clone and original don't share storage; the stored values
            // themselves are shared.
            clone.keys = keys.clone();
            clone.values = (Object[]) values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Compacts live entries to the front in order, with i as the read slot and o as the next write
     * slot: values [a, DELETED, b] with size 3 become [a, b, null] with size 2.
     */
    public final void gc() {
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        garbage = false;
        size = o;
    }

    public Object get(int key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(int key, Object valueIfKeyNotFound) {
        int i = ObjectUtils.binarySearch(keys, size, key);
        // A key that is found but holds DELETED is reported as missing.
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return values[i];
        }
    }

    public int keyAt(int index) {
        // gc runs first so the index counts only live entries.
        if (garbage) {
            gc();
        }
        return keys[index];
    }

    public void put(int key, Object value) {
        int i = ObjectUtils.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            // ~i turns the negative search result back into the insertion index.
            int o = ~i;
            // Overwriting a DELETED slot at the insertion point keeps order, because that key lies
            // between its neighbours, and needs no shift.
            if (o < size && values[o] == DELETED) {
                keys[o] = key;
                values[o] = value;
                return;
            }
            if (garbage && size >= keys.length) {
                gc();
                // Search again because indices may have changed.
                o = ~ObjectUtils.binarySearch(keys, size, key);
            }
            if (size >= keys.length) {
                int n = ObjectUtils.idealArraySize(size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            // Moves entries from o one step right to open the slot.
            if (size - o != 0) {
                System.arraycopy(keys, o, keys, o + 1, size - o);
                System.arraycopy(values, o, values, o + 1, size - o);
            }
            keys[o] = key;
            values[o] = value;
            size++;
        }
    }

    public int size() {
        if (garbage) {
            gc();
        }
        return size;
    }

    public Object valueAt(int index) {
        if (garbage) {
            gc();
        }
        return values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop sees only live entries and keyAt and valueAt don't
        // compact again.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map that contains itself prints a placeholder instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
