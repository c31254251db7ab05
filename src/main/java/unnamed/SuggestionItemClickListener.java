/*
 * Passes a suggestion list click to the SearchView's onItemClicked with the clicked position, 0
 * and null; the clicked view and the row id are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public class SuggestionItemClickListener implements AdapterView.OnItemClickListener {

    public final SearchView searchView;

    public SuggestionItemClickListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.searchView.onItemClicked(position, 0, null);
    }
}
