/*
 * Overflow-menu popup tied to an OverflowMenuPresenter. The presenter's popupPresenterCallback is
 * passed to j during construction. Its e override closes the presenter's menu builder when the
 * presenter has a menu, then clears the presenter's overflowPopup reference before deferring to
 * the superclass.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class OverflowMenuPopup2 extends MenuPopupHelper {
    public final OverflowMenuPresenter owner;

    public OverflowMenuPopup2(OverflowMenuPresenter menuPresenter, Context context, MenuBuilder menuBuilder, View view, boolean z) {
        super(context, menuBuilder, view, z, AbcAttrIds.actionOverflowMenuStyle);
        this.owner = menuPresenter;
        setGravity(8388613);
        j(this.owner.popupPresenterCallback);
    }

    @Override
    public void e() {
        if (OverflowMenuPresenter.getMenu(this.owner) != null) {
            OverflowMenuPresenter.getMenuBuilder(this.owner).close();
        }
        this.owner.overflowPopup = null;
        super.e();
    }
}
