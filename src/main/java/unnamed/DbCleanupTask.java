package unnamed;

import android.os.AsyncTask;

import com.huawei.android.wfdft.provider.WiFiDirectProvider;

/**
 * Trims transferlistinfo in the background once it has grown past its limit. The argument is the
 * current row count; the oldest rows beyond KEEP_ROWS are deleted.
 */
public class DbCleanupTask extends AsyncTask<Integer, Void, Boolean> {
    private static final String TAG = "DbCleanupTask";

    /**
     * Rows left after a cleanup; below the 10000 rows that start one.
     */
    private static final int KEEP_ROWS = 5000;

    @Override
    protected Boolean doInBackground(Integer... counts) {
        boolean result = WiFiDirectProvider.deleteTransferListRows(KEEP_ROWS, counts[0]);
        HwWifiDirectLog.logInfo(TAG, "deleteTransferListRows result = " + result);
        return result;
    }
}
