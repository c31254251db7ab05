/*
 * Item click handler for the spinner's dropdown popup. It sets the selection on the popup's P to
 * the clicked position, calls performItemClick only when P has an item click listener, and always
 * dismisses the popup last.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatSpinner$DropdownPopup;

public class SpinnerItemClickListener implements AdapterView.OnItemClickListener {

    public final AppCompatSpinner$DropdownPopup popup;

    public SpinnerItemClickListener(AppCompatSpinner$DropdownPopup popup, AppCompatSpinner spinner) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        this.popup.P.setSelection(position);
        if (this.popup.P.getOnItemClickListener() != null) {
            // The item id passed along is taken from the popup's M at the same position.
            this.popup.P.performItemClick(v, position, this.popup.M.getItemId(position));
        }
        this.popup.dismiss();
    }
}
