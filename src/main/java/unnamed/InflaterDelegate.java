package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates one drawable element of an XML resource.
 */
public interface InflaterDelegate {
    /**
     * Returns the inflated drawable, or null when it cannot be inflated.
     */
    Drawable inflate(Context context, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme);
}
