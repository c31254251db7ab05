package unnamed;

import android.widget.AbsListView;

/**
 * Static access to the selected child view flag of an AbsListView.
 */
public class AbsListViewCompat {
    /**
     * Both methods forward directly to AbsListView, so a null listView throws
     * NullPointerException.
     */
    public static boolean isSelectedChildViewEnabled(AbsListView listView) {
        return listView.isSelectedChildViewEnabled();
    }
    public static void setSelectedChildViewEnabled(AbsListView listView, boolean enabled) {
        listView.setSelectedChildViewEnabled(enabled);
    }
}
