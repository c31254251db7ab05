/*
 * Fills a MenuView, which must also be a ViewGroup, with one child view per MenuBuilder item that
 * the subclass accepts through shouldIncludeItem, reusing children already in place and filling
 * them through the abstract bindView. initForMenu stores the menu, and createMenuView inflates the
 * container once, initializes it with that menu and then runs setCollapsible to build the
 * children, so initForMenu should be called first. The SelectionCallback stored by onOpenSubMenu
 * receives menu-closed notices and submenu requests; when it is null, both are dropped and
 * onSubMenuSelected returns false.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseMenuPresenter implements MenuPresenterCallback {
    /**
     * Context passed to initForMenu; only the constructor context feeds the inflater.
     */
    public Context appContext;
    public Context context;
    public MenuBuilder menu;

    public SelectionCallback callback;
    public int itemLayoutRes;
    public int menuLayoutRes;
    public LayoutInflater inflater;
    public MenuView menuView;

    public BaseMenuPresenter(Context context, int itemLayoutRes,
            int menuLayoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.menuLayoutRes = menuLayoutRes;
    }

    @Override
    public void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing) {
        SelectionCallback callback = this.callback;
        if (callback != null) {
            callback.onSelectionChanged(menu, allMenusAreClosing);
        }
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.appContext = context;
        LayoutInflater.from(this.appContext);
        this.menu = menu;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu,
            MenuItemImpl item) {
        return false;
    }

    public void attachItemView(View itemView,
            int menuIndex) {

        // A View can have only one parent, so it is first removed from any current parent;
        // otherwise addView would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) itemView.getParent();
        if (parent != null) {
            parent.removeView(itemView);
        }

        ViewGroup menuView = (ViewGroup) this.menuView;
        menuView.addView(itemView, menuIndex);
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu,
                                          MenuItemImpl item) {
        return false;
    }

    @Override
    public void onOpenSubMenu(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        if (this.callback != null) {
            // A null submenu makes the request refer to the root menu instead.
            return callback.onSelectionRequested(
                    subMenu == null ? menu : subMenu);
        }
        return false;
    }

    @Override
    public void setCollapsible(boolean flag) {
        ArrayList items;
        // Until createMenuView has run there is no container, so the call does nothing.
        ViewGroup menuView = (ViewGroup) this.menuView;
        if (menuView == null) {
            return;
        }

        // count is both the number of included items placed so far and the child index where the
        // next one goes.
        int count = 0;
        if (this.menu != null) {
            this.menu.prepareItems();
            items = this.menu.getItems();
            int itemSize = items.size();

            for (int i = 0; i < itemSize; i++) {
                MenuItemImpl item = (MenuItemImpl) items.get(i);
                if (shouldIncludeItem(count, item)) {
                    // The child already at this slot is offered for reuse; getChildAt gives null
                    // past the last child.
                    View itemView = menuView.getChildAt(count);
                    MenuItemImpl oldItem = null;
                    if (itemView instanceof MenuItemView) {
                        oldItem = ((MenuItemView)itemView).getItemData();
                    }

                    View menuItemView = getItemView(item, itemView, menuView);

                    // When the slot now shows a different item, pressed state and drawable
                    // animations are reset so the old item's feedback does not carry over.
                    if (item != oldItem) {
                        menuItemView.setPressed(false);
                        menuItemView.jumpDrawablesToCurrentState();
                    }

                    // Only a newly inflated view needs inserting; a reused child is already at
                    // index count.
                    if (menuItemView != itemView) {
                        attachItemView(menuItemView, count);
                    }

                    count += 1;
                }
            }
        }
        while (true) {
            // Children from count onward are surplus. A true result from removeItemView keeps
            // count in place so the next child slides into that index. Example: 4 children and 3
            // included items leave count at 3, so child 3 is removed and the loop ends.
            while (count < menuView.getChildCount()) {
                if (!removeItemView(menuView, count)) {
                    count += 1;
                }
            }
            return;
        }
    }

    public abstract void bindView(MenuItemImpl item,
            MenuItemView itemView);

    public MenuItemView createItemView(ViewGroup parent) {
        // Item views come from menuLayoutRes and are not attached here; attachItemView adds them.
        return (MenuItemView) inflater.inflate(menuLayoutRes, parent, false);
    }

    public boolean removeItemView(ViewGroup parent,
            int childIndex) {
        parent.removeViewAt(childIndex);
        return true;
    }

    public SelectionCallback getCallback() {
        return callback;
    }

    public View getItemView(MenuItemImpl item,
            View convertView,
            ViewGroup parent) {
        MenuItemView itemView;

        // Only a MenuItemView is reused; any other convert view, including null, is replaced by a
        // freshly inflated one.
        if (convertView instanceof MenuItemView) {
            itemView = (MenuItemView) convertView;
        } else {
            itemView = createItemView(parent);
        }

        bindView(item, itemView);
        return (View) itemView;
    }

    public MenuView createMenuView(ViewGroup root) {
        if (this.menuView == null) {
            this.menuView = (MenuView) inflater.inflate(this.itemLayoutRes, root, false);
            this.menuView.initialize(this.menu);
            setCollapsible(true);
        }

        return this.menuView;
    }

    public void setId(int id) {

    }

    public abstract boolean shouldIncludeItem(int period,
            MenuItemImpl item);
}
