/*
 * Static pass-throughs to TextView's uniform auto-size, step granularity and font variation calls.
 * Each forwards its arguments unchanged and returns what the framework returns, keeping no state
 * of its own.
 */
package unnamed;

import android.widget.TextView;

public class AutoSizeTextCompat {

    public static int getAutoSizeStepGranularity(TextView view) {
        return view.getAutoSizeStepGranularity();
    }

    public static void setAutoSizeUniformConfig(TextView view, int min, int max, int step, int unit) {
        view.setAutoSizeTextTypeUniformWithConfiguration(min, max, step, unit);
    }

    public static void setAutoSizePresetSizes(TextView view, int[] sizes, int unit) {
        view.setAutoSizeTextTypeUniformWithPresetSizes(sizes, unit);
    }

    public static boolean setFontVariation(TextView view, String variation) {
        return view.setFontVariationSettings(variation);
    }
}
