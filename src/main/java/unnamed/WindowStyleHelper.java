package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Sets the status bar icons to contrast with the status bar colour.
 */
public class WindowStyleHelper {
    private final Activity activity;

    public WindowStyleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Style 1 picks the icon colour from the status bar colour; other styles change nothing.
     */
    public void applyStyle(int style) {
        if (style != 1 || activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (com.huawei.android.immersion.ImmersionStyle.getSuggestionForgroundColorStyle(
                activity.getWindow().getStatusBarColor()) == 1) {
            decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
