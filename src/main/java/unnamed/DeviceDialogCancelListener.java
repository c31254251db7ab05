/*
 * Click listener that cancels the dialog it is attached to. If the dialog passed in is null, it
 * logs an error and returns. The activity given to the constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    public DeviceDialogCancelListener(FtcDeviceListActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            HwWifiDirectLog.logError("FtcDeviceListActivity",
                "DIALOG_MORE_THAN_ONE_DEVICES onClick dialog is null");
            return;
        }
        dialog.cancel();
    }
}
