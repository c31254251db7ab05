/*
 * Finishes the FtcDeviceListActivity given at construction whenever the dialog this listener is
 * attached to is cancelled, so cancelling the dialog also leaves the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class DeviceListCancelListener implements DialogInterface.OnCancelListener {

    public final FtcDeviceListActivity activity;

    public DeviceListCancelListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    /**
     * exit activity when the dialog is canceled
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
