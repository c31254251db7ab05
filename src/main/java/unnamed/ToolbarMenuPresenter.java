/*
 * Menu presenter that expands a menu item's action view inside a Toolbar and collapses it again.
 * Expanding moves the toolbar's k view and the item's action view, kept in toolbar.l, into the
 * toolbar, detaching each from any other parent first, and records the item. Collapsing removes
 * both views and clears l and the record. initForMenu collapses any item still expanded in the
 * previous menu before switching menus, and updateMenuView collapses the expanded item once that
 * item is no longer in the current menu.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.Toolbar$LayoutParams;

public class ToolbarMenuPresenter implements MenuPresenterCallback {

    /**
     * Set by initForMenu; null before the first call.
     */
    public MenuBuilder menu;

    /**
     * Holds the item whose action view is expanded, or null when none is; set by
     * expandItemActionView and cleared by collapseItemActionView.
     */
    public MenuItemImpl menuItem;

    public final Toolbar toolbar;

    public ToolbarMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        this.toolbar.g();
        ViewParent parent = this.toolbar.k.getParent();
        Toolbar toolbar = this.toolbar;
        // A view that already has a parent cannot be added to another ViewGroup, so k is detached
        // first, and only when it sits somewhere other than this toolbar.
        if (parent != toolbar) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toolbar.k);
            }
            toolbar = this.toolbar;
            toolbar.addView(toolbar.k);
        }
        // l now refers to the action view of the item being expanded.
        this.toolbar.l = item.getActionView();
        this.menuItem = item;
        parent = this.toolbar.l.getParent();
        toolbar = this.toolbar;
        if (parent != toolbar) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toolbar.l);
            }
            // New layout params are made only when the action view is moved in; a view already in
            // the toolbar keeps the params it has.
            Toolbar$LayoutParams lp = this.toolbar.generateDefaultLayoutParams();
            toolbar = this.toolbar;
            lp.a = 8388611 | (toolbar.q & 112);
            lp.b = 2;
            toolbar.l.setLayoutParams(lp);
            toolbar = this.toolbar;
            toolbar.addView(toolbar.l);
        }
        this.toolbar.K();
        this.toolbar.requestLayout();
        item.setActionViewExpanded(true);
        // The CollapsibleActionView is told it expanded only after it is attached and the item is
        // flagged as expanded.
        if (this.toolbar.l instanceof CollapsibleActionView) {
            ((CollapsibleActionView) this.toolbar.l).onActionViewExpanded();
        }
        this.toolbar.O();
        // Returning true reports that this presenter handled the expansion.
        return true;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        View actionView = this.toolbar.l;
        // The view is notified while l still refers to it, before it is removed.
        if (actionView instanceof CollapsibleActionView) {
            ((CollapsibleActionView) actionView).onActionViewCollapsed();
        }
        Toolbar toolbar = this.toolbar;
        toolbar.removeView(toolbar.l);
        toolbar = this.toolbar;
        toolbar.removeView(toolbar.k);
        // l is cleared only after both removals, because removeView needs the reference.
        this.toolbar.l = null;
        this.toolbar.a();
        this.menuItem = null;
        this.toolbar.requestLayout();
        item.setActionViewExpanded(false);
        this.toolbar.O();
        return true;
    }

    @Override
    public boolean flagActionItems() {
        // Returns false, reporting no change to action-item flags.
        return false;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        MenuBuilder menuBuilder = this.menu;
        if (menuBuilder != null) {
            MenuItemImpl menuItemImpl = this.menuItem;
            // An item still expanded in the old menu is collapsed through that menu before
            // this.menu is replaced; otherwise its action view would stay attached with no menu
            // left to collapse it.
            if (menuItemImpl != null) {
                menuBuilder.collapseItemActionView(menuItemImpl);
            }
        }
        this.menu = menu;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // Nothing happens unless an item is expanded.
        if (this.menuItem != null) {
            int i;
            MenuBuilder menuBuilder = this.menu;
            boolean found = false;
            // The scan compares items by identity, not equals; a null menu counts as not found.
            if (menuBuilder != null) {
                int size = menuBuilder.size();
                i = 0;
                while (i < size) {
                    if (this.menu.getItem(i) == this.menuItem) {
                        found = true;
                        break;
                    }
                    i++;
                }
            }
            if (!found) {
                // Example: if the menu is rebuilt with new item objects, the old expanded item is
                // not found, so its action view is collapsed.
                collapseItemActionView(this.menu, this.menuItem);
            }
        }
    }
}
