/*
 * Adapts menu presenter callbacks to an ActionMenuView, forwarding item selections to its D
 * listener and menu closes to its y callback, each only when that field is non-null.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;

public class ActionMenuViewCallback implements MenuPresenterCallback2 {
    public final ActionMenuView menuView;

    public ActionMenuViewCallback(ActionMenuView view) {
        menuView = view;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder builder,
            MenuItem item) {
        // Returns false when D is null, so the selection counts as unhandled.
        return menuView.D != null
                && menuView.D.onMenuItemClick(item);
    }

    @Override
    public void onCloseMenu(MenuBuilder builder) {
        if (menuView.y != null) {
            menuView.y.onCloseMenu(builder);
        }
    }
}
