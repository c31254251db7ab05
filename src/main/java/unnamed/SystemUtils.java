/*
 * Static pass-throughs that report whether the PowerManager is in power-save mode and turn a
 * Locale into a BCP 47 language tag.
 */
package unnamed;

import android.os.PowerManager;

import java.util.Locale;

public class SystemUtils {
   public static boolean isPowerSaveMode(PowerManager powerManager) {
      return powerManager.isPowerSaveMode();
   }

   public static String toLanguageTag(Locale locale) {
      return locale.toLanguageTag();
   }
}
