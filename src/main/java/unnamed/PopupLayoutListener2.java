package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * On each global layout, while the helper's popup is showing and its list is not modal, it
 * dismisses the popup when the anchor is missing or not shown. Otherwise it calls show() again so
 * the popup follows the anchor's new layout.
 */
public class PopupLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final ListPopupHelper popup;

    public PopupLayoutListener2(ListPopupHelper popup)
    {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout ()
    {
        if (popup.isShowing() && !popup.dropDownList.isModal())
        {
            View anchorView = popup.anchorView;

            if ((anchorView == null) || (!anchorView.isShown()))
            {
                popup.dismiss();
            }
            else
            {
                popup.dropDownList.show();
            }
        }
    }
}
