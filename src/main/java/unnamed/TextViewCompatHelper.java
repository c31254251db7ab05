/*
 * Static pass-throughs to TextView for relative start/end compound drawables and for the text
 * locale. Each one calls the matching platform method directly.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.Locale;

public class TextViewCompatHelper {
    public static Drawable[] getRelativeCompoundDrawables(TextView textView) {
        return textView.getCompoundDrawablesRelative();
    }

    public static void setRelativeCompoundDrawables(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Each drawable is sized to its own intrinsic bounds. A null leaves that side empty.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void setTextLocale(TextView textView, Locale locale) {
        textView.setTextLocale(locale);
    }
}
