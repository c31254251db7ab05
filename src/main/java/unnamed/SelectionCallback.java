/*
 * Two MenuBuilder callbacks: one returns a boolean answer and the other receives a boolean flag.
 */
package unnamed;

public interface SelectionCallback {
    boolean onSelectionRequested(MenuBuilder menu);
    void onSelectionChanged(MenuBuilder menu, boolean selected);
}
