/*
 * Click handler that logs the click and finishes the device-list activity. The button value passed
 * in is ignored, so the activity closes on any button.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * Wi-Fi stays off: nothing can be shared, so the list closes.
 */
public class WifiSwitchCancelListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public WifiSwitchCancelListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "Wi-Fi switch cancel click");
        activity.finish();
    }
}
