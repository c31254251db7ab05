/*
 * Sets a themed spinner adapter's drop-down theme only when it differs from the given one, so an
 * equal theme is not reapplied.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.ThemedSpinnerAdapter;

public final class SpinnerThemeUtils {
    public static void applyDropDownTheme(ThemedSpinnerAdapter themedSpinnerAdapter, Resources.Theme theme) {
        if (!ObjectsUtils.areEqual(themedSpinnerAdapter.getDropDownViewTheme(), theme)) {
            themedSpinnerAdapter.setDropDownViewTheme(theme);
        }
    }
}
