/*
 * Single-method callback that is handed a ListView through onListViewChanged.
 */
package unnamed;

import android.widget.ListView;

public interface ListViewCallback {
    void onListViewChanged(ListView listView);
}
