/*
 * Relays submenu events from the overflow presenter's menus to the presenter's own callback. A
 * request for the presenter's root menu is refused; for a submenu, the opening item's id is
 * recorded before forwarding. When a submenu changes, its parent menu is closed first and then the
 * change is forwarded.
 */
package unnamed;

public class PopupMenuCallback
  implements SelectionCallback
{
  public PopupMenuCallback(OverflowMenuPresenter paramOverflowMenuPresenter) {
	this.owner = paramOverflowMenuPresenter;
  }
  
  @Override
  public boolean onSelectionRequested(MenuBuilder subMenu)
  {
    if (subMenu == OverflowMenuPresenter.getMenu(owner)) {
      return false;
    }
    owner.selectedItemId = ((SubMenuBuilder)subMenu).getItem().getItemId();
    SelectionCallback callback = owner.getCallback();
    // Returns false when the presenter has no callback.
    boolean handled = callback != null ? callback.onSelectionRequested(subMenu) : false;
    return handled;
  }
  
  @Override
  public void onSelectionChanged(MenuBuilder menu, boolean allMenusAreClosing)
  {
    if ((menu instanceof SubMenuBuilder))
    {
      MenuBuilder parentMenu = menu.getParentMenu();
      parentMenu.close(false);
    }
    SelectionCallback callback = owner.getCallback();
    if (callback != null) {
      callback.onSelectionChanged(menu, allMenusAreClosing);
    }
  }
  
  
  public final OverflowMenuPresenter owner;
}
