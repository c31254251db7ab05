/*
 * Scroll listener for a ListPopupWindow's list: when touch scrolling begins, it cancels the
 * pending z callback on D and runs z immediately instead.
 */
package unnamed;

import android.widget.AbsListView;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupScrollListener implements AbsListView.OnScrollListener {
    public final ListPopupWindow window;

    public PopupScrollListener(ListPopupWindow window) {
        this.window = window;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only at the start of a touch scroll, and only when w() returns false and H has a
        // content view; other scroll states are ignored.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !window.w()
                && window.H.getContentView() != null) {
            // Touch scrolling started: run the pending popup task right away.
            window.D.removeCallbacks(window.z);
            window.z.run();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Do nothing here.
    }
}
