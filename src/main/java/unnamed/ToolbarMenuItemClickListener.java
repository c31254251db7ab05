/*
 * Routes toolbar menu clicks: J.c(item) gets the first chance, and if it returns false the click
 * goes to L when L is set; otherwise it is unhandled.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public class ToolbarMenuItemClickListener implements OnMenuItemClickListener {
    public final Toolbar toolbar;

    public ToolbarMenuItemClickListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (toolbar.J.c(item)) {
            return true;
        }
        if (toolbar.L != null) {
            return toolbar.L.onMenuItemClick(item);
        }
        return false;
    }
}
