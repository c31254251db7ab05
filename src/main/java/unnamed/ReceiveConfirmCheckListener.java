/*
 * Passes every checked-state change of a compound button to the dialog it was built with, through
 * FtsReceiveConfirmDialog.updateCheckedState.
 */
package unnamed;

import android.widget.CompoundButton;

import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

public class ReceiveConfirmCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FtsReceiveConfirmDialog mDialog;

    public ReceiveConfirmCheckListener(FtsReceiveConfirmDialog dialog) {
        this.mDialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FtsReceiveConfirmDialog.updateCheckedState(this.mDialog, isChecked);
    }
}
