/*
 * Inflates a custom drawable element. It loads the class named by the element's class attribute,
 * creates it with its no-argument constructor and has it read its own XML.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class DrawableInflater implements InflaterDelegate {
    /**
     * Instantiates the drawable class named by the element's class attribute and inflates it.
     */
    @Override
    public Drawable inflate(Context context, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) {
        String className = attrs.getClassAttribute();

        // Returns null when there is no class attribute. It also returns null after logging any
        // failure, such as an unknown class, a class that is not a Drawable or a missing
        // no-argument constructor.
        if (className != null) {
            try {
                Drawable drawable = (Drawable) DrawableInflater.class.getClassLoader().loadClass(className).asSubclass(Drawable.class).getDeclaredConstructor().newInstance();

                // From API 21 the theme is passed along through DrawableXmlUtils. Older levels
                // call the theme-less Drawable.inflate.
                if (Build.VERSION.SDK_INT >= 21) {
                    DrawableXmlUtils.inflateDrawable(drawable, context.getResources(), parser, attrs, theme);
                } else {
                    drawable.inflate(context.getResources(), parser, attrs);
                }

                return drawable;
            } catch (Exception e) {
                Log.e("DrawableDelegate", "Exception while inflating <drawable>", e);
            }
        }

        return null;
    }
}
