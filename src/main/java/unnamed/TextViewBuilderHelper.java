/*
 * Reads a TextView's horizontal-scrolling flag by invoking getHorizontallyScrolling through
 * ReflectUtils with a default of false. applyTextDirection leaves the builder unchanged.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public class TextViewBuilderHelper {
    public boolean isHorizontallyScrollable(TextView textView) {
        // Calling internal method uses reflection
        return ((Boolean) ReflectUtils.invokeAndReturnWithDefault(textView,
            "getHorizontallyScrolling", false)).booleanValue();
    }

    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
    }

}
