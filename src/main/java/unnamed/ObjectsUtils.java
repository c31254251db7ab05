/*
 * Null-tolerant equality and combined hashing of several values, delegating to java.util.Objects.
 */
package unnamed;

import java.util.Objects;

public class ObjectsUtils {
    public static boolean areEqual(Object foo, Object bar) {
        return Objects.equals(foo, bar);
    }

    public static int hashAll(Object... values) {
        return Objects.hash(values);
    }
}
