/*
 * Callback that receives a clicked menu item and returns a boolean result.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemClickCallback {
  boolean onMenuItemClick(MenuItem paramMenuItem);
}
