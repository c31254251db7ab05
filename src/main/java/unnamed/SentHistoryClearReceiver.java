/*
 * Broadcast receiver that, on the clear-data action, empties the history activity's list and shows
 * its empty view instead of the list and the clear button. Null input is logged and ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

public class SentHistoryClearReceiver extends BroadcastReceiver {
  public final FTCHistoryListActivity activity;
  
  public SentHistoryClearReceiver(FTCHistoryListActivity activity)
  {
    this.activity = activity;
  }
  
@Override
public void onReceive(Context context, Intent recIntent)
  {
    if ((context == null) || (recIntent == null))
    {
      HwWifiDirectLog.logError("FTCHistoryListActivity", "onReceive: context or intent is null. return.");
      return;
    }
    // Any other action, including a null action, is ignored.
    String action = IntentUtils.getAction(recIntent);
    if ("android.action.CLEAR_DATA_FROM_DB".equals(action))
    {
      activity.clearAllHistory();
      
      FTCHistoryListActivity.getEmptyView(activity).setVisibility(View.VISIBLE);
      FTCHistoryListActivity.getListView(activity).setVisibility(View.GONE);
      FTCHistoryListActivity.getClearButton(activity).setVisibility(View.GONE);
    }
  }
}
