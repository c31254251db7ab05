/*
 * Dialog click listener that finishes the held activity whenever any button is clicked, ignoring
 * the dialog and which button it was.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class FinishOnClickListener implements android.content.DialogInterface.OnClickListener
{
    public final FtcDeviceListActivity activity;

    public FinishOnClickListener(FtcDeviceListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        activity.finish();
    }
}
