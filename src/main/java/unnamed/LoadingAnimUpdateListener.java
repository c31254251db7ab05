/*
 * Copies each animation frame's value into the spinner drawable's state and invalidates the
 * drawable so it redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.Log;

public class LoadingAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedSpinnerDrawable drawable;

    public LoadingAnimUpdateListener(AnimatedSpinnerDrawable spinnerDrawable) {
        drawable = spinnerDrawable;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            Log.e("HwSeekableLoadingAnim", "onAnimationUpdate:null animator");
        } else {
            // The cast requires the animator to produce Float values; the redraw is requested only
            // after the state holds the new value.
            drawable.spinnerState.setValue((Float) valueAnimator.getAnimatedValue());
            drawable.invalidateSelf();
        }
    }

}
