/*
 * View animation listener whose bind call records a callback on the owner and a pending position.
 * It applies start visibility when the animation starts and, unless the run was cancelled, applies
 * end visibility for the pending position when it ends.
 */
package unnamed;

import android.view.View;

public class SheetAnimatorListener implements ViewPropertyAnimatorListener {

    public final AnimatedViewController owner;

    public int pendingPosition;

    public boolean canceled;

    public SheetAnimatorListener(AnimatedViewController owner) {
        this.owner = owner;
        canceled = false;
    }

    @Override
    public void onAnimationStart(View view) {
        // The cancel flag is reset at each start, so a listener reused for a new run is not left
        // marked cancelled from the previous run.
        AnimatedViewController.applyStartVisibility(owner, 0);
        canceled = false;
    }

    @Override
    public void onAnimationEnd(View view) {
        // a cancelled animation does not apply its pending visibility
        if (canceled) {
            return;
        }
        // Cleared only on a normal end; a cancelled run leaves the callback set by bind in place
        // on the owner.
        owner.visibilityAnimation = null;
        AnimatedViewController.applyEndVisibility(owner, pendingPosition);
    }

    @Override
    public void onAnimationCancel(View view) {
        canceled = true;
    }

    /**
     * Returns this so the call can be chained.
     */
    public SheetAnimatorListener bind(final StatusCallback statusCallback, int pendingPosition) {
        owner.visibilityAnimation = statusCallback;
        this.pendingPosition = pendingPosition;
        return this;
    }
}
