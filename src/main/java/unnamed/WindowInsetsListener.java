package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Lets the toolbar apply the window insets itself.
 */
public class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }
}
