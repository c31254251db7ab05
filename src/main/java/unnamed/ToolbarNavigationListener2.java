/*
 * Click listener that forwards any click to the toolbar's e method, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class ToolbarNavigationListener2 implements View.OnClickListener {

    public final Toolbar toolbar;

    public ToolbarNavigationListener2(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View view) {
        this.toolbar.e();
    }
}
