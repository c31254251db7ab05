/*
 * Click listener that closes the given history activity through
 * WiFiDirectFtUtils.finishActivitySafely on every click, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.huawei.android.wfdft.ui.FTSHistoryListActivity;

public class HistoryBackClickListener implements View.OnClickListener {

    public final FTSHistoryListActivity activity;

    public HistoryBackClickListener(FTSHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        WiFiDirectFtUtils.finishActivitySafely(this.activity);
    }
}
