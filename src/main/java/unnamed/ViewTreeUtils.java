/*
 * Static helper that removes the given global-layout listener from a ViewTreeObserver.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class ViewTreeUtils {
    public static void removeGlobalLayoutListener(ViewTreeObserver observer,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        observer.removeOnGlobalLayoutListener(victim);
    }

}
