/*
 * Handles the clear-data broadcast by removing the history activity's managed dialogs 2 and 1, so
 * a later showing recreates them instead of reusing old instances.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.ui.FTSHistoryListActivity;

public class ReceivedHistoryClearReceiver extends BroadcastReceiver
{
  public final FTSHistoryListActivity activity;

  public ReceivedHistoryClearReceiver(FTSHistoryListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Null input is logged and ignored.
    if ((context == null) || (intent == null))
    {
      HwWifiDirectLog.logError("FTSHistoryListActivity", "onReceive: context or intent is null. return.");
      return;
    }
    // Any other action is ignored.
    String action = IntentUtils.getAction(intent);
    if ("android.action.CLEAR_DATA_FROM_DB".equals(action))
    {
      this.activity.removeDialog(2);
      this.activity.removeDialog(1);
    }
  }
}
