/*
 * Bridges androidx IconCompat and platform Icon objects. On API 28 and above, the resource and URI
 * getters delegate to IconCompatApi28. Below that, they call same-named public methods by
 * reflection and fall back to 0 or null after logging. toPlatformIcon switches on the compat
 * icon's type tag to build an Icon and then applies any tint list or non-default tint mode. A
 * wrapped platform icon (type -1) is returned as is, without tinting.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IconCompatHelper {
  /**
   * Returns 0 when the reflective lookup or call fails with any of the three caught exceptions.
   */
  public static int getResId(Object paramObject) {
    if (Build.VERSION.SDK_INT >= 28)
      return IconCompatApi28.getResId(paramObject); 
    try {
      // Looks up a public no-argument method named getResId on the object's runtime class.
      Method method = paramObject.getClass().getMethod("getResId", new Class[0]);
      return ((Integer)method.invoke(paramObject, new Object[0])).intValue();
    } catch (IllegalAccessException illegalAccessException) {
      Log.e("IconCompat", "Unable to get icon resource", illegalAccessException);
    } catch (InvocationTargetException invocationTargetException) {
      Log.e("IconCompat", "Unable to get icon resource", invocationTargetException);
    } catch (NoSuchMethodException noSuchMethodException) {
      Log.e("IconCompat", "Unable to get icon resource", noSuchMethodException);
    } 
    return 0;
  }
  
  /**
   * Same approach as getResId, but returns null instead of 0 when the call fails.
   */
  public static String getResPackage(Object paramObject) {
    if (Build.VERSION.SDK_INT >= 28)
      return IconCompatApi28.getResPackage(paramObject); 
    try {
      Method method = paramObject.getClass().getMethod("getResPackage", new Class[0]);
      return (String)method.invoke(paramObject, new Object[0]);
    } catch (IllegalAccessException illegalAccessException) {
      Log.e("IconCompat", "Unable to get icon package", illegalAccessException);
    } catch (InvocationTargetException invocationTargetException) {
      Log.e("IconCompat", "Unable to get icon package", invocationTargetException);
    } catch (NoSuchMethodException noSuchMethodException) {
      Log.e("IconCompat", "Unable to get icon package", noSuchMethodException);
    } 
    return null;
  }
  
  /**
   * Same approach again for the URI, with null as the failure result.
   */
  public static Uri getUri(Object paramObject) {
    if (Build.VERSION.SDK_INT >= 28)
      return IconCompatApi28.getUri(paramObject); 
    try {
      Method method = paramObject.getClass().getMethod("getUri", new Class[0]);
      return (Uri)method.invoke(paramObject, new Object[0]);
    } catch (IllegalAccessException illegalAccessException) {
      Log.e("IconCompat", "Unable to get icon uri", illegalAccessException);
    } catch (InvocationTargetException invocationTargetException) {
      Log.e("IconCompat", "Unable to get icon uri", invocationTargetException);
    } catch (NoSuchMethodException noSuchMethodException) {
      Log.e("IconCompat", "Unable to get icon uri", noSuchMethodException);
    } 
    return null;
  }
  
  public static Drawable loadDrawable(Icon paramIcon, Context paramContext) {
    return paramIcon.loadDrawable(paramContext);
  }
  
  /**
   * Any type tag not listed in the switch throws IllegalArgumentException, so new types need a
   * case here.
   */
  public static Icon toPlatformIcon(IconCompat paramIconCompat, Context paramContext) {
    Icon icon;
    Bitmap bitmap;
    int i = Build.VERSION.SDK_INT;
    switch (paramIconCompat.mType) {
      default:
        throw new IllegalArgumentException("Unknown type");
      // Type 6 is an adaptive icon loaded from a URI. API 30 and above build it straight from the
      // URI, and older levels decode the bitmap themselves.
      case 6:
        if (i >= 30) {
          icon = IconHelper.createAdaptiveIcon(paramIconCompat.getUri());
          break;
        } 
        // Below API 30 a context is required to open the URI, and a null stream is reported as
        // IllegalStateException.
        if (paramContext == null)
          throw new IllegalArgumentException("Context is required to resolve the file uri of the icon: " + paramIconCompat.getUri()); 
        InputStream inputStream = paramIconCompat.getUriInputStream(paramContext);
        if (inputStream == null)
          throw new IllegalStateException("Cannot load adaptive icon from uri: " + paramIconCompat.getUri()); 
        // The finally block closes the stream even if decoding throws, and it ignores any error
        // from close.
        try {
          bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
          try {
            inputStream.close();
          } catch (IOException ignored) {
          }
        }
        // API 26 and above keep the bitmap adaptive. Older levels flatten it into a legacy icon
        // first.
        if (i >= 26) {
          icon = IconCompatApi26.createWithAdaptiveBitmap(bitmap);
        } else {
          bitmap = IconCompat.createLegacyIconFromAdaptiveIcon(bitmap, false);
          icon = Icon.createWithBitmap(bitmap);
        } 
        break;
      // Type 5 holds the adaptive bitmap directly in mObj1 and follows the same API 26 split.
      case 5:
        if (i >= 26) {
          icon = IconCompatApi26.createWithAdaptiveBitmap((Bitmap)paramIconCompat.mObj1);
        } else {
          bitmap = IconCompat.createLegacyIconFromAdaptiveIcon((Bitmap)paramIconCompat.mObj1, false);
          icon = Icon.createWithBitmap(bitmap);
        } 
        break;
      case 4:
        // Type 4 stores the content URI as a String in mObj1.
        icon = Icon.createWithContentUri((String)paramIconCompat.mObj1);
        break;
      case 3:
        // Type 3 holds raw image bytes, with mInt1 as the offset and mInt2 as the length into that
        // array.
        icon = Icon.createWithData((byte[])paramIconCompat.mObj1, paramIconCompat.mInt1, paramIconCompat.mInt2);
        break;
      case 2:
        // Type 2 pairs the resource package with the resource id stored in mInt1.
        icon = Icon.createWithResource(paramIconCompat.getResPackage(), paramIconCompat.mInt1);
        break;
      case 1:
        icon = Icon.createWithBitmap((Bitmap)paramIconCompat.mObj1);
        break;
      // Returning here skips the tint handling below, so a wrapped platform icon keeps its own
      // tint.
      case -1:
        return (Icon)paramIconCompat.mObj1;
    } 
    // Tinting is applied only to icons built in this method, and only when a tint list is set.
    ColorStateList colorStateList = paramIconCompat.mTintList;
    if (colorStateList != null)
      icon.setTintList(colorStateList); 
    PorterDuff.Mode mode = paramIconCompat.mTintMode;
    // The tint mode is copied only when it differs from IconCompat's default.
    if (mode != IconCompat.DEFAULT_TINT_MODE)
      icon.setTintMode(mode); 
    return icon;
  }
}
