/*
 * Makes host.v visible when an animation starts and applies the target visibility at the end,
 * unless the animation was cancelled in between.
 */
package unnamed;

import android.view.View;

public class VisibilityAnimatorListener extends BaseAnimatorListener {
    public final ViewHost host;
    public final int visibility;
    public boolean cancelled = false;

    public VisibilityAnimatorListener(ViewHost viewHost, int visibility) {
        super();
        this.host = viewHost;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(View v) {
        // After a cancel the view stays visible as set at start, and the flag stays set for this
        // instance.
        if (!cancelled) {
            host.v.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationStart(View v) {
        host.v.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationCancel(View v) {
        cancelled = true;
    }
}
