/*
 * Relays focus changes to the SearchView's P listener, reporting the SearchView itself rather than
 * the view that changed focus; nothing happens when P is null.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public class SearchViewFocusListener implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchViewFocusListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (searchView.P != null) {
            searchView.P.onFocusChange(searchView, hasFocus);
        }
    }
}
