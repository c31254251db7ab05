package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.huawei.android.wfdft.ui.FTSHistoryListActivity;

/**
 * Reloads the history list when the observed content changes.
 */
public class HistoryContentObserver extends ContentObserver {
    public final FTSHistoryListActivity activity;

    public HistoryContentObserver(FTSHistoryListActivity fTSHistoryListActivity, Handler handler) {
        super(handler);
        this.activity = fTSHistoryListActivity;
    }

    /**
     * Order matters: reload the list from a fresh cursor, reapply the current filter text, then
     * notify the adapter and rebuild the options menu.
     */
    @Override
    public void onChange(boolean z) {
        super.onChange(z);
        FTSHistoryListActivity.setHistoryList(this.activity, FTSHistoryListActivity.loadHistoryList(this.activity, FTSHistoryListActivity.getHistoryCursor(this.activity)));
        FTSHistoryListActivity.getHistoryAdapter(this.activity).setFilter(FTSHistoryListActivity.getFilterText(this.activity));
        FTSHistoryListActivity.getHistoryAdapter(this.activity).notifyDataSetChanged();
        this.activity.invalidateOptionsMenu();
    }
}
