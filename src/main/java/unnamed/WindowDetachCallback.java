/*
 * Callback pair for a view leaving its window and for a dismiss event.
 */
package unnamed;

public interface WindowDetachCallback {
    void onDetachedFromWindow();

    void onDismiss();
}
