/*
 * Forwards item selections from an adapter view to a search view by position. Clearing the
 * selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public class SearchViewItemSelectionListener implements AdapterView.OnItemSelectedListener {
  public final SearchView searchView;
  
  public SearchViewItemSelectionListener(SearchView paramSearchView) {
    this.searchView = paramSearchView;
  }
  
  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    // Only the position is passed on. The view and the row id are not forwarded.
    this.searchView.onItemSelected(paramInt);
  }
  
  public void onNothingSelected(AdapterView<?> paramAdapterView) {}
}
