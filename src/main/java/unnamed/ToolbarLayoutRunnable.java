/*
 * A Runnable that keeps a Toolbar and calls its N method when run.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public class ToolbarLayoutRunnable implements Runnable {
    public ToolbarLayoutRunnable(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    @Override public void run() {
        mToolbar.N();
    }

    public final Toolbar mToolbar;
}
