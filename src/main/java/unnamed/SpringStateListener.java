/*
 * Single-method listener called with a LinkedMapEntry on each spring update.
 */
package unnamed;

public interface SpringStateListener {
    void onUpdate(LinkedMapEntry linkedMapEntry);
}
