/*
 * Forwards a touch hotspot position to the view's drawableHotspotChanged callback.
 */
package unnamed;

import android.view.View;

public class DrawableHotspotHelper {
    public static void setHotspot(View view, float x, float y) {
        view.drawableHotspotChanged(x, y);
    }
}
