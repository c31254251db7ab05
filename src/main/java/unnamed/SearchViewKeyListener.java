/*
 * Key listener for a search view's text field that decides whether a key press submits the current
 * text.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Launches the query when Enter is released in the search text field.
 */
public class SearchViewKeyListener implements View.OnKeyListener {
    public final SearchView searchView;

    public SearchViewKeyListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Without i0 set, the key is not consumed.
        if (this.searchView.i0 == null) {
            return false;
        }
        // While the popup is showing with a row selected, the key goes to a0 instead.
        if (this.searchView.s.isPopupShowing() && this.searchView.s.getListSelection() != -1) {
            return this.searchView.a0(view, i, keyEvent);
        }
        // Only a modifier-free key-up (action 1) of Enter (keycode 66) gets past this check, and
        // only when d() is false.
        if (this.searchView.s.d() || !keyEvent.hasNoModifiers() || keyEvent.getAction() != 1 || i != 66) {
            return false;
        }
        view.cancelLongPress();
        SearchView searchView2 = this.searchView;
        // Submits the field's current text through S.
        searchView2.S(0, (String) null, searchView2.s.getText().toString());
        return true;
    }
}
