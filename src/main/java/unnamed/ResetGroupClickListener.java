/*
 * Dialog click handler that reinitializes the activity's Wi-Fi P2P channel on the main looper and
 * stores it. It then requests removal of the current P2P group and shows the activity's
 * not-supported toast. The button that was clicked is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class ResetGroupClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public ResetGroupClickListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FtcDeviceListActivity.setChannel(this.activity, FtcDeviceListActivity.getWifiP2pManager(this.activity).initialize(this.activity, this.activity.getMainLooper(), null));
        // No listener is passed, so the toast follows at once whatever the outcome of the removal.
        FtcDeviceListActivity.getWifiP2pManager(this.activity).removeGroup(FtcDeviceListActivity.getChannel(this.activity), null);
        FtcDeviceListActivity.callShowNotSupportedToast(this.activity);
    }
}
