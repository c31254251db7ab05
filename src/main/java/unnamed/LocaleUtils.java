/*
 * Turns an IETF language tag string into a Locale through Locale.forLanguageTag.
 */
package unnamed;

import java.util.Locale;

public class LocaleUtils {

    public static Locale parseLocale(String str) {
        return Locale.forLanguageTag(str);
    }

}
