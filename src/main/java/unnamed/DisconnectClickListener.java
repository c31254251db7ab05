/*
 * Acts on the disconnect dialog's button. Only the positive button does anything, and only while
 * the activity still holds a WifiP2pManager.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Disconnect dialog: OK drops the connection notifications and removes the P2P group.
 */
public class DisconnectClickListener implements DialogInterface.OnClickListener {
    public final FtcConnectDeviceListActivity activity;

    public DisconnectClickListener(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, or a missing manager, leaves the connection untouched, so removeGroup
        // is never called on a null manager.
        if (which == DialogInterface.BUTTON_POSITIVE
                && FtcConnectDeviceListActivity.getWifiP2pManager(activity) != null) {
            FileTransferUi.cancelNotification(101);
            FileTransferUi.cancelNotification(203);
            // The removal result goes to RemoveGroupListener, which is given this listener.
            FtcConnectDeviceListActivity.getWifiP2pManager(activity).removeGroup(
                    FtcConnectDeviceListActivity.getChannel(activity), new RemoveGroupListener(this));
        }
    }
}
