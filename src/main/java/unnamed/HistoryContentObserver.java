package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.huawei.android.wfdft.ui.FTSHistoryListActivity;

/**
 * Reloads the history list when the observed content changes.
 */
public class HistoryContentObserver extends ContentObserver {
    public final FTSHistoryListActivity activity;

    public HistoryContentObserver(FTSHistoryListActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    /**
     * Order matters: reload the session's records, hand the new list to the adapter, then
     * notify the adapter and rebuild the options menu.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        FTSHistoryListActivity.setTransferFiles(this.activity, FTSHistoryListActivity.loadRecordList(this.activity, FTSHistoryListActivity.getSessionId(this.activity)));
        FTSHistoryListActivity.getAdapter(this.activity).setTransfers(FTSHistoryListActivity.getTransferFiles(this.activity));
        FTSHistoryListActivity.getAdapter(this.activity).notifyDataSetChanged();
        this.activity.invalidateOptionsMenu();
    }
}
