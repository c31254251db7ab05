/*
 * Builds an adaptive bitmap icon whose content is loaded from the given URI.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public class IconHelper {
    public static Icon createAdaptiveIcon(Uri wallpaperUri) {
        return Icon.createWithAdaptiveBitmapContentUri(wallpaperUri);
    }
}
