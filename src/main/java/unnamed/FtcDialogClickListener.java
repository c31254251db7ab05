/*
 * Dialog click handler for the device list screen. Only the positive button
 * (DialogInterface.BUTTON_POSITIVE, -1) acts: it calls FileTransferUi.cancel for 101 and 203,
 * logs, and asks the activity to cancel its connection. Other buttons do nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class FtcDialogClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public FtcDialogClickListener(FtcDeviceListActivity ftcDeviceListActivity) {
        this.activity = ftcDeviceListActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == -1) {
            FileTransferUi.cancel(101);
            FileTransferUi.cancel(203);
            HwWifiDirectLog.logInfo("FtcDeviceListActivity", "cancel connect click");
            FtcDeviceListActivity.callCancelConnect(this.activity);
        }
    }
}
