/*
 * Routes the toolbar's up click to the activity's back handling, so up and the back key behave the
 * same.
 */
package unnamed;

import android.view.View;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

/**
 * The toolbar's up button acts as back.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final FtcDeviceListActivity activity;

    public NavigationClickListener(FtcDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
