/*
 * Keeps a cascading popup in step with layout changes. On each global layout pass of a showing,
 * non-modal popup, it re-shows every menu window while the anchor view is still shown. Once the
 * anchor is gone or hidden, it dismisses the popup instead.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.List;

public class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CascadingMenuPopup popup;

    public PopupLayoutListener(CascadingMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        // Only the first menu's window decides modality. An empty list, a hidden popup or a modal
        // first window leaves everything untouched.
        if (popup.isShowing() && popup.showingMenus.size() > 0 && !((CascadingMenuInfo) popup.showingMenus.get(0)).window.isModal()) {
            View anchor = popup.anchorView;
            if (anchor != null && anchor.isShown()) {
                Iterator<CascadingMenuInfo> it = ((List<CascadingMenuInfo>) popup.showingMenus).iterator();
                while (it.hasNext()) it.next().window.show();
            } else {
                popup.dismiss();
            }
        }
    }
}
