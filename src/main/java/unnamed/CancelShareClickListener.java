/*
 * Whichever button fires it, onClick finishes FtcDeviceListActivity; the dialog and button
 * arguments are not read.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * "Continue sharing?" answered no: the share ends.
 */
public class CancelShareClickListener implements DialogInterface.OnClickListener {
    public final FtcDeviceListActivity activity;

    public CancelShareClickListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
