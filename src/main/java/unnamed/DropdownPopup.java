/*
 * Minimal popup contract: show, dismiss, visibility check, and its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface DropdownPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
