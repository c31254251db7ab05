/*
 * Forwards action-provider visibility changes to the menu that owns the wrapped item; the new
 * visibility flag itself is not passed on.
 */
package unnamed;

public class ActionProviderVisibilityAdapter implements ActionProviderListener {

    public final AppMenuItem menuItem;

    public ActionProviderVisibilityAdapter(AppMenuItem appMenuItem) {
        this.menuItem = appMenuItem;
    }

    @Override
    public void onActionProviderVisibilityChanged(boolean z) {
        AppMenuItem appMenuItem = this.menuItem;
        appMenuItem.menu.onItemVisibilityChanged(appMenuItem);
    }
}
