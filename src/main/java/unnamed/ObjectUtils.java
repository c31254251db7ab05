package unnamed;

import java.util.Arrays;

/**
 * Array helpers for the sorted-key maps.
 */
public final class ObjectUtils {
    public static final int[] EMPTY_INTS = new int[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    private ObjectUtils() {
    }

    /**
     * The capacity to allocate for at least need entries: the next power of two, at least 4, so
     * that growing one entry at a time copies the arrays only now and then.
     */
    public static int idealArraySize(int need) {
        int size = 4;
        while (size < need) {
            size <<= 1;
        }
        return size;
    }

    /**
     * Searches the first size keys, which are sorted; returns the index of key, or the bitwise
     * complement of the index where it would be inserted.
     */
    public static int binarySearch(int[] keys, int size, int key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }
}
