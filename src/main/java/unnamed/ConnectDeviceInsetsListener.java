/*
 * Returns whatever the view's own onApplyWindowInsets gives, so the insets are handled as if no
 * listener were set; the activity argument is not kept.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;

/**
 * Lets the connected-peers toolbar apply the window insets itself.
 */
public class ConnectDeviceInsetsListener implements View.OnApplyWindowInsetsListener {
    public ConnectDeviceInsetsListener(FtcConnectDeviceListActivity activity) {
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }
}
