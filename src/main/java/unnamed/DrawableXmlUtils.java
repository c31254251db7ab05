/*
 * Static pass-throughs used when building drawables from XML: createFromXmlInner builds a drawable
 * from the parser's current element, inflateDrawable fills an existing drawable, and
 * getChangingConfigurations reports which configuration changes affect a TypedArray's values.
 * Parser and I/O exceptions reach the caller unchanged.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableXmlUtils {
   public static Drawable createFromXmlInner(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
      return Drawable.createFromXmlInner(resources, xmlPullParser, attributeSet, theme);
   }

   public static int getChangingConfigurations(TypedArray typedArray) {
      return typedArray.getChangingConfigurations();
   }

   public static void inflateDrawable(Drawable drawable, Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
      drawable.inflate(resources, xmlPullParser, attributeSet, theme);
   }
}
