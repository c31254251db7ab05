/*
 * Reads typed values out of an Android Bundle so that a failed read never throws to the caller.
 * Every getter follows the same order: it rejects a null bundle or empty key, returns the fallback
 * when the key is absent, and otherwise reads the value. If the read throws, it logs a message
 * under the BundleHelper tag and returns the fallback. The fallback is null for object types and
 * the caller's default for getInt, and a missing key is returned quietly without logging.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleUtils {
   public static String getString(Bundle bundle, String key) {
      String result = null;
      if (bundle != null && !TextUtils.isEmpty(key)) {
         // containsKey is checked first so an absent key returns without reaching the logging path
         // below.
         if (!bundle.containsKey(key)) {
            return result;
         }

         // Holds which of the two failure kinds occurred; it is only logged when the read threw,
         // because success returns straight out of the try.
         String message = "";

         try {
            return bundle.getString(key);
         } catch (BadParcelableException | IllegalArgumentException | SecurityException e) {
            // Known unmarshalling, argument and permission failures get a different message from
            // any other exception, so the log tells the two apart.
            message = "Bundle getString error";
         } catch (Exception e) {
            message = "Bundle getString failed";
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return result;
   }

   /**
    * For example, getInt(null, "n", -1) and getInt(bundle, "n", -1) with "n" absent both return
    * -1, and if the read throws, "Bundle getInt error" or "Bundle getInt failed" is logged and -1
    * is still returned.
    */
   public static int getInt(Bundle bundle, String key, int defaultValue) {
      if (bundle != null && !TextUtils.isEmpty(key)) {
         if (!bundle.containsKey(key)) {
            return defaultValue;
         }

         String message = "";

         try {
            return bundle.getInt(key, defaultValue);
         } catch (BadParcelableException | IllegalArgumentException | SecurityException e) {
            message = "Bundle getInt error";
         } catch (Exception e) {
            message = "Bundle getInt failed";
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return defaultValue;
   }

   /**
    * Returns a raw ArrayList, so the element type is whatever the bundle unparcels and is not
    * checked here.
    */
   public static ArrayList getParcelableArrayList(Bundle bundle, String key) {
      ArrayList result = null;
      if (bundle != null && !TextUtils.isEmpty(key)) {
         if (!bundle.containsKey(key)) {
            return result;
         }

         // This getter and the three below preset the generic text, so an exception outside the
         // listed types is logged with it; the listed types overwrite it.
         String message = "getParcelableArrayList get data failed";

         try {
            return bundle.getParcelableArrayList(key);
         } catch (BadParcelableException | IndexOutOfBoundsException | IllegalArgumentException | SecurityException e) {
            message = "getParcelableArrayList error";
         } catch (Exception e) {
            ;
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return result;
   }

   public static Parcelable getParcelable(Bundle bundle, String key) {
      Parcelable result = null;
      if (bundle != null && !TextUtils.isEmpty(key)) {
         if (!bundle.containsKey(key)) {
            return result;
         }

         String message = "getParcelable get data failed";

         try {
            return bundle.getParcelable(key);
         } catch (BadParcelableException | IllegalArgumentException | SecurityException e) {
            message = "getParcelable bad error";
         } catch (Exception e) {
            ;
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return result;
   }

   public static CharSequence getCharSequence(Bundle bundle, String key) {
      CharSequence result = null;
      if (bundle != null && !TextUtils.isEmpty(key)) {
         if (!bundle.containsKey(key)) {
            return result;
         }

         String message = "getCharSequence get data failed";

         try {
            return bundle.getCharSequence(key);
         } catch (BadParcelableException | IllegalArgumentException | SecurityException e) {
            message = "getCharSequence error";
         } catch (Exception e) {
            ;
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return result;
   }

   public static Serializable getSerializable(Bundle bundle, String key) {
      Serializable result = null;
      if (bundle != null && !TextUtils.isEmpty(key)) {
         if (!bundle.containsKey(key)) {
            return result;
         }

         String message = "getSerializable get data failed";

         try {
            return bundle.getSerializable(key);
         } catch (BadParcelableException | IllegalArgumentException | SecurityException e) {
            message = "getSerializable error";
         } catch (Exception e) {
            ;
         }

         HwWifiDirectLog.logError("BundleHelper", message);
      }

      return result;
   }
}
