/*
 * Passes each new checked state of the toggle to the static FtcDeviceListActivity.setWifiApOn for
 * the activity given at construction, so flipping the switch drives that call.
 */
package unnamed;

import android.widget.CompoundButton;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class FtcCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public FtcCheckChangeListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compToggle, boolean check) {
        FtcDeviceListActivity.setWifiApOn(activity, check);
    }

    public final FtcDeviceListActivity activity;
}
