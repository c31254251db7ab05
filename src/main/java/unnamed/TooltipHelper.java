/*
 * Sets a view's tooltip text by delegating to View.setTooltipText.
 */
package unnamed;

import android.view.View;

public class TooltipHelper {
    public static void setTooltip(View view, CharSequence charSequence) {
        view.setTooltipText(charSequence);
    }
}
