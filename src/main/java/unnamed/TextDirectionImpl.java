package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * This text direction implementation class.
 */
public class TextDirectionImpl extends TextViewBuilderHelper {

    /**
     * deal the textView.
     */
    @Override
    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
        // Uses the view's own direction heuristic so the layout orders bidirectional text the same
        // way the view does.
        builder.setTextDirection(textView.getTextDirectionHeuristic());
    }

    /**
     * For text view.
     */
    @Override
    public boolean isHorizontallyScrollable(TextView textView) {
        return textView.isHorizontallyScrollable();
    }
}
