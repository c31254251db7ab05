/*
 * Acts only on the positive button. Any other button, or an activity whose WifiP2pManager is null,
 * leaves the connection as it is.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Cancel-invitation dialog: OK drops the connection notifications and cancels the pending P2P
 * connection.
 */
public class CancelConnectClickListener implements DialogInterface.OnClickListener {
    public final FtcConnectDeviceListActivity activity;

    public CancelConnectClickListener(FtcConnectDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE
                && FtcConnectDeviceListActivity.getWifiP2pManager(activity) != null) {
            // Notifications 101 and 203 are dropped before cancelConnect is requested, so they go
            // whether or not the cancel succeeds; the result goes to CancelConnectListener.
            FileTransferUi.cancelNotification(101);
            FileTransferUi.cancelNotification(203);
            FtcConnectDeviceListActivity.getWifiP2pManager(activity).cancelConnect(
                    FtcConnectDeviceListActivity.getChannel(activity), new CancelConnectListener(this));
        }
    }
}
