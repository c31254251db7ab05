/*
 * Adapts a platform android.view.ActionProvider to the ActionProviderBase type. Creating the
 * action view, running the default action and reporting whether a sub-menu exists are all passed
 * straight to the wrapped provider, and its results are returned unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

public class ActionProviderWrapper extends ActionProviderBase {
    public final ActionProvider actionProvider;

    public final MenuItemWrapper menuWrapper;

    public ActionProviderWrapper(MenuItemWrapper menuItemWrapper, Context context, ActionProvider actionProvider) {
        super(context);
        this.menuWrapper = menuItemWrapper;
        this.actionProvider = actionProvider;
    }

    @Override // unnamed.ActionProviderBase
    public View onCreateActionView() {
        return this.actionProvider.onCreateActionView();
    }

    @Override // unnamed.ActionProviderBase
    public boolean onPerformDefaultAction() {
        return this.actionProvider.onPerformDefaultAction();
    }

    @Override // unnamed.ActionProviderBase
    public boolean hasSubMenu() {
        return this.actionProvider.hasSubMenu();
    }

    @Override // unnamed.ActionProviderBase
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The platform SubMenu is wrapped by menuWrapper first, so the provider prepares the
        // wrapped form rather than the raw menu.
        this.actionProvider.onPrepareSubMenu(this.menuWrapper.wrapSubMenu(subMenu));
    }
}
