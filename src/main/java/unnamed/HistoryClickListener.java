/*
 * Click handler that closes the history list activity through
 * WiFiDirectFtUtils.finishActivitySafely whichever view was clicked; it holds the activity by a
 * strong reference.
 */
package unnamed;

import android.view.View;

import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

public class HistoryClickListener implements View.OnClickListener {
    public final FTCHistoryListActivity activity;

    public HistoryClickListener(FTCHistoryListActivity ftcHistoryListActivity) {
        this.activity = ftcHistoryListActivity;
    }

    @Override
    public void onClick(View v) {
        WiFiDirectFtUtils.finishActivitySafely(this.activity);
    }
}
