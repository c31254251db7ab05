/*
 * Shows a menu builder's items as a list in an alert dialog and passes selection events on. show
 * builds the dialog, registers a list adapter as a presenter on the menu, and sets this object as
 * the dialog's click, key and dismiss listener. A click runs the chosen item's action, and
 * dismissal closes the adapter. Releasing the menu or back key closes both the menu and the
 * dialog. Selection changes can dismiss the dialog and are then passed on to the optional
 * callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MenuDialogHelper
  implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, SelectionCallback
{
  public AlertDialog2 dialog;
  public MenuListAdapter listMenu;
  public SelectionCallback callback;
  public MenuBuilder menu;

  public MenuDialogHelper(MenuBuilder paramMenuBuilder)
  {
    this.menu = paramMenuBuilder;
  }

  @Override
  public void onSelectionChanged(MenuBuilder builder, boolean flag)
  {
    // The dialog is dismissed when flag is true or when the builder is this helper's own menu; the
    // callback, if set, is told about every change either way.
    if ((flag) || (builder == this.menu))
      dismiss();
    if (this.callback != null)
      this.callback.onSelectionChanged(builder, flag);
  }

  @Override
  public boolean onSelectionRequested(MenuBuilder builder)
  {
    // With no callback set, every request is refused with false.
    return (this.callback != null) && (this.callback.onSelectionRequested(builder));
  }

  public void dismiss()
  {
    // Before show has run, dialog is null and this does nothing.
    if (this.dialog != null)
      this.dialog.dismiss();
  }

  public void show(IBinder paramIBinder)
  {
    MenuBuilder localMenuBuilder = this.menu;
    AlertDialogBuilder localAlertDialogBuilder = new AlertDialogBuilder(localMenuBuilder.getContext());
    // The adapter is registered as a presenter on the menu, and its adapter backs the dialog's
    // list; onClick later reads items by position from that same adapter.
    this.listMenu = new MenuListAdapter(localAlertDialogBuilder.getContext(), ResourceIds.abc_list_menu_item_layout);
    this.listMenu.setCallback(this);
    this.menu.addPresenter(this.listMenu);
    localAlertDialogBuilder.setAdapter(this.listMenu.getAdapter(), this);
    // A header view, when present, replaces the icon and title entirely.
    View localView = localMenuBuilder.getHeaderView();
    if (localView != null)
    {
      localAlertDialogBuilder.setCustomTitle(localView);
    }
    else
    {
      localAlertDialogBuilder.setIcon(localMenuBuilder.getHeaderIcon());
      localAlertDialogBuilder.setTitle(localMenuBuilder.getHeaderTitle());
    }
    localAlertDialogBuilder.setOnKeyListener(this);
    this.dialog = localAlertDialogBuilder.create();
    this.dialog.setOnDismissListener(this);
    // The window is typed as an attached application dialog; a non-null token attaches it to that
    // window, otherwise the existing token is kept.
    WindowManager.LayoutParams localLayoutParams = this.dialog.getWindow().getAttributes();
    localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    if (paramIBinder != null)
      localLayoutParams.token = paramIBinder;
    // The flag is ORed in, so flags already present in the window attributes stay set.
    localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    this.dialog.show();
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The clicked position is mapped to the adapter's item and run with flags 0; this relies on
    // the adapter holding MenuItemImpl items.
    this.menu.performItemAction((MenuItemImpl)this.listMenu.getAdapter().getItem(paramInt), 0);
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Any dismissal, by key, selection or otherwise, tells the adapter that the menu closed;
    // listMenu is always set in show before the dialog exists.
    this.listMenu.onCloseMenu(this.menu, true);
  }

  @Override
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // For menu or back, action 0 is key down and is tracked only on its first, non-repeated press;
    // action 1 is key up, which closes the menu and dialog only if it was not cancelled and its
    // press was tracked.
    if ((paramInt == KeyEvent.KEYCODE_MENU) || (paramInt == KeyEvent.KEYCODE_BACK))
    {
      // Track the key on press so the dialog is closed on the matching release
      if ((paramKeyEvent.getAction() == 0) && (paramKeyEvent.getRepeatCount() == 0))
      {
        Window localWindow1 = this.dialog.getWindow();
        if (localWindow1 != null)
        {
          View localView1 = localWindow1.getDecorView();
          if (localView1 != null)
          {
            KeyEvent.DispatcherState localDispatcherState = localView1.getKeyDispatcherState();
            if (localDispatcherState != null)
            {
              // Returning true consumes the press, so it is not also tried as a shortcut.
              localDispatcherState.startTracking(paramKeyEvent, this);
              return true;
            }
          }
        }
      }
      else if ((paramKeyEvent.getAction() == 1) && (!paramKeyEvent.isCanceled()))
      {
        Window localWindow2 = this.dialog.getWindow();
        if (localWindow2 != null)
        {
          View localView2 = localWindow2.getDecorView();
          if (localView2 != null)
          {
            KeyEvent.DispatcherState localDispatcherState = localView2.getKeyDispatcherState();
            if ((localDispatcherState != null) && (localDispatcherState.isTracking(paramKeyEvent)))
            {
              this.menu.close(true);
              paramDialogInterface.dismiss();
              return true;
            }
          }
        }
      }
    }
    // Any other key, or a menu or back event that could not be tracked or matched, is tried as a
    // menu shortcut with flags 0.
    return this.menu.performShortcut(paramInt, paramKeyEvent, 0);
  }
}
