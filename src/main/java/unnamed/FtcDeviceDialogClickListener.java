/*
 * Handles clicks on the device-list dialog. Only the positive button acts: it cancels two
 * notifications and then removes the group through the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class FtcDeviceDialogClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public FtcDeviceDialogClickListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; negative and neutral clicks fall through and do
        // nothing.
        if (which == -1) {
            FileTransferUi.cancelNotification(101);
            FileTransferUi.cancelNotification(203);
            FtcDeviceListActivity.callRemoveGroup(activity);
        }
    }
}
