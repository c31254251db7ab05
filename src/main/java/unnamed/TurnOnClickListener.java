/*
 * Handles the turn-on button of a dialog in the device list activity: it logs the click, saves the
 * current Wi-Fi AP state as the stored choice, asks the activity to handle Wi-Fi as on, and shows
 * a toast.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class TurnOnClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public TurnOnClickListener(FtcDeviceListActivity ftcDeviceListActivity) {
        this.activity = ftcDeviceListActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HwWifiDirectLog.logInfo("FtcDeviceListActivity", "Turn On Click ! ");
        // The AP state is read before the Wi-Fi handling call, so it is the state from before the
        // change.
        FtcDeviceListActivity.callSaveWifiApChoice(this.activity, FtcDeviceListActivity.isWifiApOn(this.activity));
        FtcDeviceListActivity.callHandleWifiState(this.activity, true);
        ToastHelper.show(this.activity.getString(R.string.wifi_p2p_menu_search_p));
    }
}
