/*
 * Static pass-throughs that parse a comma-separated language-tag string into a LocaleList and
 * apply a LocaleList to a TextView.
 */
package unnamed;

import android.os.LocaleList;
import android.widget.TextView;

public class LocaleHelper {
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }

    public static void setTextLocales(TextView view, LocaleList locales) {
        view.setTextLocales(locales);
    }
}
