/*
 * Process-wide singleton wrapping a HashSet of strings. add ignores duplicates, remove reports
 * whether the string was present, and getItems returns the live set itself, so callers see and
 * cause later changes.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class PendingStrings {
    public static PendingStrings instance = new PendingStrings();
    public Set items = new HashSet();

    public static PendingStrings getInstance() {
        return instance;
    }

    public void add(String string) {
        this.items.add(string);
    }

    public void clear() {
        this.items.clear();
    }

    public Set getItems() {
        return this.items;
    }

    public boolean remove(String string) {
        return this.items.remove(string);
    }
}
