/*
 * A popup for a submenu opened through the overflow presenter. If the submenu's item is not an
 * action button, it anchors to the overflow button, or to the presenter's menu view when there is
 * none. Its callbacks go to the presenter. On dismiss, it clears the presenter's popup reference
 * and sets openSubMenuId to 0 before the base dismissal runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class OverflowMenuPopup extends MenuPopupHelper {
    public final OverflowMenuPresenter owner;

    public OverflowMenuPopup(OverflowMenuPresenter presenter, Context context, SubMenuBuilder subMenu, View view) {
        super(context, subMenu, view, false, AbcAttrIds.actionOverflowMenuStyle);
        this.owner = presenter;
        if (!((MenuItemImpl) subMenu.getItem()).isActionButton()) {
            View anchor = presenter.overflowButton;
            if (anchor == null) {
                anchor = (View) OverflowMenuPresenter.getMenuView(presenter);
            }

            this.setAnchorView(anchor);
        }

        this.setCallback(presenter.popupCallback);
    }

    @Override
    public void onInternalDismiss() {
        this.owner.actionButtonPopup = null;
        this.owner.openSubMenuId = 0;
        super.onInternalDismiss();
    }
}
