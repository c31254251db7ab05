/*
 * Static helper that passes the touch-modal flag to the given PopupWindow.
 */
package unnamed;

import android.widget.PopupWindow;

public class PopupTouchHelper {
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        popupWindow.setTouchModal(touchModal);
    }
}
