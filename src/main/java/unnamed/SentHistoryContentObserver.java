package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.huawei.android.wfdft.common.TransferFile;
import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

import java.util.List;

/**
 * Reloads the sent-files history of the screen's session when the history table changes. An
 * emptied history shows the empty page instead of the list and the clear button.
 */
public class SentHistoryContentObserver extends ContentObserver {
    public final FTCHistoryListActivity activity;

    public SentHistoryContentObserver(FTCHistoryListActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        List<TransferFile> transfers = FTCHistoryListActivity.setTransfers(activity,
                FTCHistoryListActivity.callLoadTransfers(activity,
                        FTCHistoryListActivity.getSessionId(activity)));
        TransferListAdapter adapter = FTCHistoryListActivity.getAdapter(activity);
        if (adapter != null) {
            adapter.setTransfers(transfers);
            adapter.notifyDataSetChanged();
        }
        if (transfers.isEmpty()) {
            FTCHistoryListActivity.getEmptyView(activity).setVisibility(View.VISIBLE);
            FTCHistoryListActivity.getListView(activity).setVisibility(View.GONE);
            FTCHistoryListActivity.getClearButton(activity).setVisibility(View.GONE);
        }
    }
}
