/*
 * One-shot global layout listener for an AppCompatSpinner: after a layout pass it calls
 * spinner.b() unless the internal popup's b() returns true, then unregisters itself.
 */
package unnamed;

import android.os.Build;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppCompatSpinner spinner;

    public SpinnerLayoutListener(AppCompatSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onGlobalLayout() {
        if (!spinner.getInternalPopup().b()) {
            spinner.b();
        }

        ViewTreeObserver vto = spinner.getViewTreeObserver();
        if (vto != null) {
            // From API 16 the removal goes through ViewTreeUtils; older releases use the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeUtils.removeGlobalLayoutListener(vto, this);
            } else {
                vto.removeGlobalOnLayoutListener(this);
            }
        }
    }
}
