package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

/**
 * A tap on a sent-files row selects it and shows its result dialog (id 2), rebuilt for that row.
 */
public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    public final FTCHistoryListActivity activity;

    public HistoryItemClickListener(FTCHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FTCHistoryListActivity.setPosition(activity, position);
        // The dialog reads the selected row again instead of a file kept from an earlier tap.
        FTCHistoryListActivity.setTransferFile(activity, null);
        FTCHistoryListActivity.callDismissDialog(activity);
        activity.removeDialog(2);
        WiFiDirectFtUtils.showDialogSafely(activity, 2);
    }
}
