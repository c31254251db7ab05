/*
 * A Runnable that forwards a stored device list and current device item to the history activity's
 * transfer service through sendItems. It does nothing when the activity has no service, and it
 * logs a RemoteException from the remote call instead of rethrowing it.
 */
package unnamed;

import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

import java.util.ArrayList;

public class HistoryListUpdateRunnable implements Runnable {
    public HistoryListUpdateRunnable(FTCHistoryListActivity activity, ArrayList devItems,
            DeviceItemParcelable currentItem) {
        mActivity = activity;
        mDeviceList = devItems;
        mDeviceItem = currentItem;
    }

    @Override
    public void run() {
        // The service is fetched twice, once for the null check and again for the call.
        if (FTCHistoryListActivity.getTransferService(mActivity) != null) {
            try {
                FTCHistoryListActivity.getTransferService(mActivity).sendItems(mDeviceList, mDeviceItem);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "mRunnable: Exception for RPC");
            }
        }
    }

    public final FTCHistoryListActivity mActivity;

    public final ArrayList mDeviceList;

    public final DeviceItemParcelable mDeviceItem;

    private static final String TAG = "FTCHistoryListActivity";
}
