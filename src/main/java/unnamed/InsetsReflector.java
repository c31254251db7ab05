/*
 * Reads a drawable's optical insets through reflection and returns them as a Rect. The static
 * block resolves the method and the four int fields once, when the class loads. getOpticalInsets
 * uses them only below API 29 and only when the lookup succeeded. In every other case, including a
 * null result or a failed call, it returns an empty Rect.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InsetsReflector {
  public static Method opticalInsetsMethod;
  
  public static Field leftField;
  
  public static Field topField;
  
  public static Field rightField;
  
  public static Field bottomField;
  
  /**
   * True only when the method and all four fields were found. getOpticalInsets checks it before
   * touching any of the cached reflection objects.
   */
  public static boolean available;
  
  // Resolves Drawable#getOpticalInsets and the Insets fields; all or none are kept.
  static {
    boolean bool;
    Method method = null;
    Field field1 = null;
    Field field2 = null;
    Field field3 = null;
    Field field4 = null;
    try {
      Class<?> clazz = Class.forName("android.graphics.Insets");
      method = Drawable.class.getMethod("getOpticalInsets");
      field1 = clazz.getField("left");
      field2 = clazz.getField("top");
      field3 = clazz.getField("right");
      field4 = clazz.getField("bottom");
      bool = true;
    } catch (NoSuchMethodException noSuchMethodException) {
      bool = false;
    } catch (ClassNotFoundException classNotFoundException) {
      bool = false;
    } catch (NoSuchFieldException noSuchFieldException) {
      bool = false;
    } 
    if (bool) {
      opticalInsetsMethod = method;
      leftField = field1;
      topField = field2;
      rightField = field3;
      bottomField = field4;
      available = true;
    } else {
      opticalInsetsMethod = null;
      leftField = null;
      topField = null;
      rightField = null;
      bottomField = null;
      available = false;
    } 
  }
  
  public static Rect getOpticalInsets(Drawable paramDrawable) {
    // A new empty rect stands for "no insets".
    Rect rect = new Rect();
    // On API 29 and above this path is never taken, so callers always receive the empty rect
    // there.
    if (Build.VERSION.SDK_INT < 29 && available)
      try {
        Object object = opticalInsetsMethod.invoke(paramDrawable);
        // A null result from the reflective call falls through to the empty rect.
        if (object != null)
          return new Rect(leftField.getInt(object), topField.getInt(object), rightField.getInt(object), bottomField.getInt(object)); 
      } catch (IllegalAccessException illegalAccessException) {
      
      } catch (InvocationTargetException invocationTargetException) {} 
    // Reached on API 29 and above, when the lookup failed, when the call returned null, and after
    // an access or invocation exception.
    return rect;
  }
}
