/*
 * Runnable that calls i0() on the held SearchView when run, for posting as a task.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

public class SearchViewUpdater implements Runnable {
    public final SearchView searchView;

    public SearchViewUpdater(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void run() {
        this.searchView.i0();
    }
}
