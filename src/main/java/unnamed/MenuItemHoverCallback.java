/*
 * Callback pair notified when the pointer moves onto or off a menu item.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemHoverCallback {
    void onMenuItemHoverEnter(AppMenu appMenu, MenuItem menuItem);

    void onMenuItemHoverExit(AppMenu appMenu, MenuItem menuItem);
}
