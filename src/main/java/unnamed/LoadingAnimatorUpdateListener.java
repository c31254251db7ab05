/*
 * On each animator tick, the animated float is copied into the spinner drawable's animation state
 * and the drawable is invalidated, so it redraws with the new progress.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.Log;

public class LoadingAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedSpinnerDrawable drawable;

    public LoadingAnimatorUpdateListener(AnimatedSpinnerDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A null animator is logged and ignored instead of throwing.
        if (valueAnimator == null) {
            Log.e("HwSeekableLoadingAnim", "onAnimationUpdate: null animator");
            return;
        }
        // The cast assumes the animator yields Float values; any other type throws
        // ClassCastException.
        this.drawable.animationState.setProgress((Float) valueAnimator.getAnimatedValue());
        this.drawable.invalidateSelf();
    }
}
