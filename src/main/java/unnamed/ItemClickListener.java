package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.huawei.android.wfdft.ui.FTSHistoryListActivity;

/**
 * A tap on a received-files row. The record observer is registered first, as the dialog clicks
 * do, so the list reloads after the row is deleted.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final FTSHistoryListActivity activity;

    public ItemClickListener(FTSHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!FTSHistoryListActivity.isObserverRegistered(activity)) {
            activity.getContentResolver().registerContentObserver(
                    FTSHistoryListActivity.getSuccessUri(activity), false,
                    FTSHistoryListActivity.getRecordObserver(activity));
            activity.getContentResolver().registerContentObserver(
                    FTSHistoryListActivity.getFailedUri(activity), false,
                    FTSHistoryListActivity.getRecordObserver(activity));
            FTSHistoryListActivity.setObserverRegistered(activity, true);
        }
        activity.handleItemClick(position);
    }
}
