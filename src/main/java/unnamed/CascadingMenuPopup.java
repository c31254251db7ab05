/*
 * Shows a menu and its submenus as a stack of separate popup windows, each submenu placed beside
 * the row that opened it when that row is on screen. Menus added before show() wait in
 * pendingMenus. show() turns each one into a popup through showMenu, which pushes a
 * CascadingMenuInfo onto showingMenus, where index 0 is the root and the last entry is the top.
 * onMenuClosed pops entries and restores the placement side from the new top. When the stack
 * empties, it removes the layout and attach listeners and reports the dismissal. The direction
 * field carries the side chosen for the last submenu, so later submenus keep cascading the same
 * way until the screen edge forces a flip.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CascadingMenuPopup extends MenuPopup implements MenuPresenterCallback,
        View.OnKeyListener, PopupWindow.OnDismissListener {

    /**
     * Row layout given to every MenuAdapter this class builds.
     */
    public static final int ITEM_LAYOUT = LayoutIds.abc_cascading_menu_item_layout;

    public SelectionCallback callback;
    public ViewTreeObserver treeObserver;
    public PopupWindow.OnDismissListener dismissListener;
    public boolean shouldCloseImmediately;
    public View anchorView;
    public boolean hasXOffset;
    public boolean hasYOffset;
    public int xOffset;
    public int yOffset;
    public boolean overlapAnchor;
    /**
     * Menus handed to addMenu while nothing is showing; show() drains them in order and then
     * clears the list.
     */
    public final List<MenuBuilder> pendingMenus = new ArrayList<MenuBuilder>();
    /**
     * Stack of open popups: index 0 is the root menu, and the last entry is the deepest submenu,
     * the one new submenus attach to.
     */
    public final List<CascadingMenuInfo> showingMenus = new ArrayList<CascadingMenuInfo>();
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new CascadingLayoutListener(this);
    public final View.OnAttachStateChangeListener attachStateListener = new CascadingAttachStateListener(this);
    public final MenuItemHoverCallback itemHoverListener = new CascadingHoverCallback(this);
    /**
     * Gravity as the caller set it; absoluteGravity is this value resolved against the anchor's
     * layout direction, and it is what the popups receive.
     */
    public int gravity = 0;
    public int absoluteGravity = 0;
    public final Context context;
    public View anchor;
    public final int popupStyleAttr;
    public final int popupStyleRes;
    public final boolean overflowOnly;
    public boolean pendingForceShowIcon;
    /**
     * Side for the next submenu, 1 or 0 as chosen by getNextSubMenuSide; it is reset from
     * getInitialDirection when the stack empties.
     */
    public int direction;
    public final int menuMaxWidth;
    public final Handler handler;

    public CascadingMenuPopup(Context context, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
        this.context = context;
        this.anchor = anchor;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
        this.overflowOnly = overflowOnly;
        this.pendingForceShowIcon = false;
        this.direction = this.getInitialDirection();
        Resources res = context.getResources();
        // Upper bound for a popup's content width: the larger of half the display width and a
        // dimension resource. For example, a 1080 px wide display gives at least 540.
        this.menuMaxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2, res.getDimensionPixelSize(DimenIds.abc_config_prefDialogWidth));
        this.handler = new Handler();
    }

    /**
     * Linear search by identity; returns the stack index of the popup showing this menu, or -1
     * when no popup shows it.
     */
    public final int findMenuIndex(MenuBuilder menu) {
        int count = this.showingMenus.size();

        for(int i = 0; i < count; ++i) {
            if(menu == ((CascadingMenuInfo)this.showingMenus.get(i)).menu) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first item of menu whose submenu is exactly submenu, or null when no item opens
     * it.
     */
    public final MenuItem findItemWithSubMenu(MenuBuilder menu, MenuBuilder submenu) {
        int count = menu.size();

        for(int i = 0; i < count; ++i) {
            MenuItem item = menu.getItem(i);
            if(item.hasSubMenu() && submenu == item.getSubMenu()) {
                return item;
            }
        }

        return null;
    }

    /**
     * Finds the on-screen row in menuInfo's list for the item that opens item. The adapter may be
     * wrapped with header rows, so the item's adapter position is shifted by the header count and
     * then by the first visible position to get a child index. For example, item 3 with one header
     * and first visible position 2 gives child 2. Returns null if the item is not in the menu or
     * adapter, or if its row is scrolled out of view.
     */
    public final View findItemView(CascadingMenuInfo menuInfo, MenuBuilder item) {
        MenuItem itemNoHeader = this.findItemWithSubMenu(menuInfo.menu, item);
        if(itemNoHeader == null) {
            return null;
        }

        ListView submenu = menuInfo.getListView();
        ListAdapter listAdapter = submenu.getAdapter();

        MenuAdapter adapter;
        int headersCount;
        if(listAdapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter adapterst = (HeaderViewListAdapter)listAdapter;
            headersCount = adapterst.getHeadersCount();
            adapter = (MenuAdapter)adapterst.getWrappedAdapter();
        } else {
            adapter = (MenuAdapter)listAdapter;
            headersCount = 0;
        }

        int itemPosition = -1;
        int itemCount = adapter.getCount();

        int adapterPosition;
        for(adapterPosition = 0; adapterPosition < itemCount; ++adapterPosition) {
            if(itemNoHeader == adapter.getItem(adapterPosition)) {
                itemPosition = adapterPosition;
                break;
            }
        }

        if(itemPosition == -1) {
            return null;
        }

        adapterPosition = itemPosition + headersCount;
        int firstVisiblePosition = submenu.getFirstVisiblePosition();
        int childIndex = adapterPosition - firstVisiblePosition;
        if(childIndex >= 0 && childIndex < submenu.getChildCount()) {
            return submenu.getChildAt(childIndex);
        }

        return null;
    }

    public final int getInitialDirection() {
        // Starting side: 0 when the anchor's layout direction is 1, otherwise 1.
        return ViewCompat.getLayoutDirection(this.anchor) == 1?0:1;
    }

    /**
     * Picks the side for a new submenu of the given width next to the top popup, keeping the
     * current direction while the submenu fits the window's visible frame. With direction 1 it
     * checks room to the right: a top list at x 600 and 400 wide, plus a 300 px submenu, reaches
     * 1300, which is past a right edge of 1080, so it returns 0. With direction 0 it returns 1
     * only if the submenu would pass x 0. It needs a non-empty showingMenus and the anchorView
     * that show() sets.
     */
    public final int getNextSubMenuSide(int widthMeasuredPx) {
        List list = this.showingMenus;
        CascadingMenuInfo topInfo = (CascadingMenuInfo)list.get(list.size() - 1);
        ListView topListView = topInfo.getListView();
        int[] topListViewLeftTop = new int[2];
        topListView.getLocationOnScreen(topListViewLeftTop);
        Rect displayFrame = new Rect();
        this.anchorView.getWindowVisibleDisplayFrame(displayFrame);
        return this.direction == 1?(topListViewLeftTop[0] + topListView.getWidth() + widthMeasuredPx > displayFrame.right?0:1):(topListViewLeftTop[0] - widthMeasuredPx < 0?1:0);
    }

    /**
     * Creates and shows one popup for menu and pushes it onto showingMenus. If the row that opens
     * menu is visible in the top popup, the new popup is placed beside that row. Otherwise the
     * popup is set up like a root menu, with the caller's offsets and input method mode.
     */
    public final void showMenu(MenuBuilder menu) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        MenuAdapter adapter = new MenuAdapter(menu, inflater, this.overflowOnly, ITEM_LAYOUT);
        // Icons: a first popup honours setForceShowIcon; later popups keep icon spacing only if
        // this menu needs it; a first popup without the force flag keeps the adapter default.
        if(!this.isShowing() && this.pendingForceShowIcon) {
            adapter.setForceShowIcon(true);
        } else if(this.isShowing()) {
            adapter.setForceShowIcon(MenuPopup.shouldPreserveIconSpacing(menu));
        }

        // Width measured from the items, capped at menuMaxWidth.
        int menuWidth = MenuPopup.measureIndividualMenuWidth(adapter, null, this.context, this.menuMaxWidth);
        MenuPopupWindow popupWindow = this.createPopupWindow();
        popupWindow.setAdapter(adapter);
        popupWindow.setContentWidth(menuWidth);
        popupWindow.setDropDownGravity(this.absoluteGravity);
        CascadingMenuInfo parentInfo;
        View parentView;
        if(this.showingMenus.size() > 0) {
            parentInfo = (CascadingMenuInfo)this.showingMenus.get(this.showingMenus.size() - 1);
            parentView = this.findItemView(parentInfo, menu);
        } else {
            parentInfo = null;
            parentView = null;
        }

        if(parentView != null) {
            popupWindow.setTouchModal(false);
            popupWindow.setEnterTransition(null);
            // The chosen side is stored so the next submenu cascades the same way; side 1 counts
            // as flipped.
            int selectedItemPosition = this.getNextSubMenuSide(menuWidth);
            boolean flipped = selectedItemPosition == 1;
            this.direction = selectedItemPosition;
            int xOffset;
            int yOffset;
            // From API 26 the row itself becomes the anchor, so the offsets start at zero. Earlier
            // versions keep the original anchor and turn the row's screen position into an offset
            // from it.
            if(Build.VERSION.SDK_INT >= 26) {
                popupWindow.setAnchorView(parentView);
                xOffset = 0;
                yOffset = 0;
            } else {
                int[] anchorXOffset = new int[2];
                this.anchor.getLocationOnScreen(anchorXOffset);
                int[] anchorYOffset = new int[2];
                parentView.getLocationOnScreen(anchorYOffset);
                // When the horizontal gravity bits (mask 7) equal 5, both positions are measured
                // from the right edges. For example, an anchor at x 100 and 50 wide, with a row at
                // x 300 and 200 wide, gives 500 - 150 = 350.
                if((this.absoluteGravity & 7) == 5) {
                    anchorXOffset[0] += this.anchor.getWidth();
                    anchorYOffset[0] += parentView.getWidth();
                }

                // Offset of the row from the anchor; yOffset lines the submenu's top up with the
                // row.
                xOffset = anchorYOffset[0] - anchorXOffset[0];
                yOffset = anchorYOffset[1] - anchorXOffset[1];
            }

            int xOffset1;
            // Shifts by the row width or the submenu width, depending on gravity and side. For
            // example, when the gravity test fails and the side is 1, the submenu moves one row
            // width right; when the side is 0, it moves its own width left.
            if((this.absoluteGravity & 5) == 5) {
                if(flipped) {
                    xOffset1 = xOffset + menuWidth;
                } else {
                    xOffset1 = xOffset - parentView.getWidth();
                }
            } else if(flipped) {
                xOffset1 = xOffset + parentView.getWidth();
            } else {
                xOffset1 = xOffset - menuWidth;
            }

            popupWindow.setHorizontalOffset(xOffset1);
            // Overlapping the anchor lets the submenu start level with the row instead of under
            // it.
            popupWindow.setOverlapAnchor(true);
            popupWindow.setVerticalOffset(yOffset);
        } else {
            // For a root popup, the caller's offsets apply only if they were explicitly set.
            if(this.hasXOffset) {
                popupWindow.setHorizontalOffset(this.xOffset);
            }

            if(this.hasYOffset) {
                popupWindow.setVerticalOffset(this.yOffset);
            }
            popupWindow.setInputMethodMode(this.getInputMethodMode());
        }

        // Records the side used for this popup; onMenuClosed restores direction from it once
        // deeper popups close.
        CascadingMenuInfo parentInfo1 = new CascadingMenuInfo(popupWindow, menu, this.direction);
        this.showingMenus.add(parentInfo1);
        popupWindow.show();
        // The list is read after show(), and the key listener is attached to it.
        ListView parentView1 = popupWindow.getListView();
        parentView1.setOnKeyListener(this);
        // Only the root popup, and only with overlapAnchor set and a header title, gets a
        // disabled, non-selectable header row. show() is called again after the header is added to
        // the existing list.
        if(parentInfo == null && this.overlapAnchor && menu.getHeaderTitle() != null) {
            FrameLayout parentInfo2 = (FrameLayout)inflater.inflate(LayoutIds.abc_popup_menu_header_item_layout, parentView1, false);
            TextView topInfo = (TextView)parentInfo2.findViewById(android.R.id.title);
            parentInfo2.setEnabled(false);
            topInfo.setText(menu.getHeaderTitle());
            parentView1.addHeaderView(parentInfo2, null, false);
            popupWindow.show();
        }
    }

    @Override
    public void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing) {
        // Ignores menus that are not in the stack. Otherwise it closes the menu directly above
        // this one, removes this entry, detaches as presenter, and dismisses the popup, without
        // animation when shouldCloseImmediately is set.
        int menuIndex = this.findMenuIndex(menu);
        if(menuIndex >= 0) {
            int nextIndex = menuIndex + 1;
            if(nextIndex < this.showingMenus.size()) {
                CascadingMenuInfo count = (CascadingMenuInfo)this.showingMenus.get(nextIndex);
                count.menu.close(false);
            }

            CascadingMenuInfo count1 = (CascadingMenuInfo)this.showingMenus.remove(menuIndex);
            count1.menu.removeMenuPresenter(this);
            if(this.shouldCloseImmediately) {
                count1.popup.setExitTransition(null);
                count1.popup.setAnimationStyle(0);
            }

            count1.popup.dismiss();
            int count2 = this.showingMenus.size();
            if(count2 > 0) {
                // The next submenu side resumes from the new top popup's recorded side.
                this.direction = ((CascadingMenuInfo)this.showingMenus.get(count2 - 1)).position;
            } else {
                this.direction = this.getInitialDirection();
            }

            if(count2 == 0) {
                // With the stack empty: dismiss, tell the callback with true, unregister both
                // listeners, and fire the dismiss listener.
                this.dismiss();
                if(this.callback != null) {
                    this.callback.onSelectionChanged(menu, true);
                }

                // The observer may have died since show(), and only a live one accepts removal.
                // The reference is dropped either way, so the next show() registers the listener
                // again.
                if(this.treeObserver != null) {
                    if(this.treeObserver.isAlive()) {
                        this.treeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
                    }

                    this.treeObserver = null;
                }

                this.anchorView.removeOnAttachStateChangeListener(this.attachStateListener);
                this.dismissListener.onDismiss();
            } else if(allMenusAreClosing) {
                ((CascadingMenuInfo) this.showingMenus.get(0)).menu.close(false);
            }
        }
    }

    @Override
    public boolean isShowing() {
        // True only if there is a stack and the root popup itself is still showing.
        return this.showingMenus.size() > 0 && ((CascadingMenuInfo) this.showingMenus.get(0)).popup.isShowing();
    }

    @Override
    public boolean isSidebarMode() {
        return false;
    }

    @Override
    public void dismiss() {
        // Dismisses the showing popups from the top down. The loop runs over an array copy, so it
        // is unaffected if dismissal callbacks change showingMenus.
        int i = this.showingMenus.size();
        if(i > 0) {
            CascadingMenuInfo[] addedMenus = (CascadingMenuInfo[])this.showingMenus.toArray(new CascadingMenuInfo[i]);
            for(int j = i - 1; j >= 0; --j) {
                CascadingMenuInfo addedMenu = addedMenus[j];
                if(addedMenu.popup.isShowing()) {
                    addedMenu.popup.dismiss();
                }
            }

        }
    }

    @Override
    public void show() {
        // Does nothing while already showing. Pending menus are shown in insertion order, so the
        // first one added becomes the root.
        if(!this.isShowing()) {
            Iterator addedMenus = this.pendingMenus.iterator();

            while(addedMenus.hasNext()) {
                MenuBuilder treeObserverWasAlive = (MenuBuilder)addedMenus.next();
                this.showMenu(treeObserverWasAlive);
            }

            this.pendingMenus.clear();
            this.anchorView = this.anchor;
            if(this.anchorView != null) {
                // The global layout listener is added only when no observer was held, so repeated
                // show() calls don't register it twice; the observer reference is refreshed
                // regardless.
                boolean addedMenus1 = this.treeObserver == null;
                this.treeObserver = this.anchorView.getViewTreeObserver();
                if(addedMenus1) {
                    this.treeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
                }

                this.anchorView.addOnAttachStateChangeListener(this.attachStateListener);
            }

        }
    }

    @Override
    public void onOpenSubMenu(SelectionCallback subMenu) {
        this.callback = subMenu;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // If the submenu already has a popup, focuses its list and returns true. Otherwise it
        // opens the submenu only when it has visible items, notifying the callback, and returns
        // false for a submenu with no visible items.
        Iterator iterator = this.showingMenus.iterator();

        while(iterator.hasNext()) {
            CascadingMenuInfo menu = (CascadingMenuInfo)iterator.next();
            if(subMenu == menu.menu) {
                menu.getListView().requestFocus();
                return true;
            }
        }

        if(subMenu.hasVisibleItems()) {
            this.addMenu(subMenu);
            if(this.callback != null) {
                this.callback.onSelectionRequested(subMenu);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setCollapsible(boolean collapsible) {
        // The flag is not stored; each showing list's adapter is told its data changed.
        Iterator iterator = this.showingMenus.iterator();

        while(iterator.hasNext()) {
            CascadingMenuInfo menu = (CascadingMenuInfo)iterator.next();
            MenuPopup.toMenuAdapter(menu.getListView().getAdapter()).notifyDataSetChanged();
        }

    }

    @Override
    public ListView getListView() {
        // List of the top popup, or null when nothing is shown.
        return this.showingMenus.isEmpty()?null:((CascadingMenuInfo) this.showingMenus.get(this.showingMenus.size() - 1)).getListView();
    }

    @Override
    public void addMenu(MenuBuilder menu) {
        // Registers as presenter at once. The popup appears now if one is already showing,
        // otherwise on the next show().
        menu.addMenuPresenter(this, this.context);
        if(this.isShowing()) {
            this.showMenu(menu);
        } else {
            this.pendingMenus.add(menu);
        }

    }

    @Override
    public boolean hasOverflowMenu() {
        return false;
    }

    @Override
    public void onDismiss() {
        // Runs from each popup's dismiss listener. It finds the first stack entry whose popup is
        // no longer showing and closes that menu, at most one menu per call.
        CascadingMenuInfo dismissedMenu = null;
        int count = this.showingMenus.size();
        for(int i = 0; i < count; ++i) {
            CascadingMenuInfo info = (CascadingMenuInfo)this.showingMenus.get(i);
            if(!info.popup.isShowing()) {
                dismissedMenu = info;
                break;
            }
        }

        if(dismissedMenu != null) {
            dismissedMenu.menu.close(false);
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key code 82 on release dismisses the whole cascade; other keys are not consumed.
        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == 82) {
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setAnchorView(View anchor) {
        // Absolute gravity is recomputed only when the anchor actually changes, using the new
        // anchor's layout direction.
        if(this.anchor != anchor) {
            this.anchor = anchor;
            this.absoluteGravity = GravityCompat.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.anchor));
        }

    }

    @Override
    public void setForceShowIcon(boolean forceShow) {
        this.pendingForceShowIcon = forceShow;
    }

    @Override
    public void setGravity(int gravity) {
        // Recomputed only on a change, resolved against the current anchor's layout direction.
        if(this.gravity != gravity) {
            this.gravity = gravity;
            this.absoluteGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this.anchor));
        }

    }

    @Override
    public void setHorizontalOffset(int x) {
        // Marks the offset as set so showMenu applies it to a root popup; submenus compute their
        // own offsets.
        this.hasXOffset = true;
        this.xOffset = x;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setOverlapAnchor(boolean overlapAnchor) {
        this.overlapAnchor = overlapAnchor;
    }

    @Override
    public void setVerticalOffset(int y) {
        // Same rule as setHorizontalOffset: the value is used only for a root popup.
        this.hasYOffset = true;
        this.yOffset = y;
    }

    /**
     * Builds a modal popup that reports hover, key and dismiss events to this object. It is
     * anchored to the current anchor with absoluteGravity, and layout mode 2 is passed as given.
     */
    public final MenuPopupWindow createPopupWindow() {
        MenuPopupWindow popupWindow = new MenuPopupWindow(this.context, null, this.popupStyleAttr, this.popupStyleRes);
        popupWindow.setOnItemHoverListener(this.itemHoverListener);
        popupWindow.setOnKeyListener(this);
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnchorView(this.anchor);
        popupWindow.setDropDownGravity(this.absoluteGravity);
        popupWindow.setModal(true);
        popupWindow.setPopupLayoutMode(2);

        return popupWindow;
    }
}
