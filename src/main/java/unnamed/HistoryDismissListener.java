package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

/**
 * removes the dialog from the history list activity when it is dismissed
 *
 */

public class HistoryDismissListener implements DialogInterface.OnDismissListener {

    public final FTCHistoryListActivity activity;

    /**
     * Constructor for HistoryDismissListener
     *
     * @param activity FTC history list activity
     */
    public HistoryDismissListener(FTCHistoryListActivity activity) {
        this.activity = activity;
    }

    /**
     * is dialog dismiss
     *
     * @param dialog the dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the managed dialog with id 2 so it is built again on the next show, then clears
        // the activity's stored reference.
        activity.removeDialog(2);

        FTCHistoryListActivity.setDialog(activity, null);
    }
}
