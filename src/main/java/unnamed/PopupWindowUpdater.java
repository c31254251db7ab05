/*
 * Runnable that calls r() on the held ListPopupWindow, letting that call be posted or scheduled as
 * a task.
 */
package unnamed;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupWindowUpdater implements Runnable {
    public final ListPopupWindow popupWindow;

    public PopupWindowUpdater(ListPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        this.popupWindow.r();
    }
}
