/*
 * Accessibility delegate that runs the default node setup and then marks the view's accessibility
 * node as able to open a popup.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.ActivityChooserView;

public class AccessibilityDelegateImpl extends View.AccessibilityDelegate {

    public AccessibilityDelegateImpl(ActivityChooserView activityChooserView) {}

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        // The default setup runs first, so the popup flag is added on top of the standard node
        // fields.
        super.onInitializeAccessibilityNodeInfo(view, info);
        NodeInfoCompat.wrap(info).setCanOpenPopup(true);
    }
}
