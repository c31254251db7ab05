/*
 * When the popup's list reports a real selection, unhides the selection highlight on the popup's
 * drop-down list. A position of -1, a missing list or a cleared selection changes nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupItemSelectedListener implements AdapterView.OnItemSelectedListener
  {
    public final ListPopupWindow popupWindow;

    public PopupItemSelectedListener(ListPopupWindow window)
    {
        popupWindow = window;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (position != -1)
        {
            DropDownListView dropDownList = popupWindow.mDropDownList;
            if (dropDownList != null) {
              dropDownList.setListSelectionHidden(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
