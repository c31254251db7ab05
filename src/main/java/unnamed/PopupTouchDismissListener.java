/*
 * A touch listener for a ListPopupWindow. On a press inside the bounds of the showing popup, it
 * posts the window's z runnable to run after 250 ms; any release cancels that post. The runnable
 * therefore fires only if the press is held for 250 ms.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupTouchDismissListener implements View.OnTouchListener {
    public PopupTouchDismissListener(ListPopupWindow wrapper) {
        mPopupWindow = wrapper;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int motionEventAction = motionEvent.getAction();
        int xPosition = (int) motionEvent.getX();
        int yPosition = (int) motionEvent.getY();
        PopupWindow popup = mPopupWindow.mPopup;

        // Coordinates are truncated to int and taken relative to the touched view. For example, x
        // = -1 or x equal to the popup width counts as outside.
        if (motionEventAction == MotionEvent.ACTION_DOWN && (popup != null) && popup.isShowing()
                && ((xPosition >= 0) && (xPosition < mPopupWindow.mPopup.getWidth()) && (yPosition >= 0)
                && (yPosition < mPopupWindow.mPopup.getHeight()))) {
            mPopupWindow.mHandler.postDelayed(mPopupWindow.z, 250);
        } else if (motionEventAction == MotionEvent.ACTION_UP) {
            mPopupWindow.mHandler.removeCallbacks(mPopupWindow.z);
        }
        // Returning false never consumes the event, so normal touch handling continues.
        return false;
    }

    public final ListPopupWindow mPopupWindow;
}
