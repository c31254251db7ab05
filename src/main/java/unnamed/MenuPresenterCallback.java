/*
 * Interface a menu presenter implements. It covers setup for a menu, expanding and collapsing item
 * action views, menu close and submenu events, an overflow query and a collapsible flag.
 */
package unnamed;

import android.content.Context;

public interface MenuPresenterCallback {
    void initForMenu(Context context, MenuBuilder menu);
    boolean hasOverflowMenu();
    boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item);
    boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);
    void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);
    void onOpenSubMenu(SelectionCallback callback);
    boolean onSubMenuSelected(SubMenuBuilder subMenu);
    void setCollapsible(boolean collapsible);
}
