/*
 * Feeds each frame of a value animator into a loading drawable: it reads three named animated
 * values, stores them in the drawable's loading state, then asks the drawable to redraw.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.Log;

public class LoadingAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final AnimatedDrawableBase loadingDrawable;

    public LoadingAnimationUpdater(AnimatedDrawableBase animatedDrawableBase) {
        this.loadingDrawable = animatedDrawableBase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            Log.e("HwLoadingAnim", "onAnimationUpdate: null animator");
            return;
        }
        // The animator must define degrees, alpha and scale with Float, Integer and Float values;
        // a missing property fails on unboxing, and another type fails the cast.
        float floatValue = ((Float) valueAnimator.getAnimatedValue("degrees")).floatValue();
        int intValue = ((Integer) valueAnimator.getAnimatedValue("alpha")).intValue();
        float floatValue2 = ((Float) valueAnimator.getAnimatedValue("scale")).floatValue();
        AnimatedDrawableBase animatedDrawableBase = this.loadingDrawable;
        // The state is updated before invalidateSelf, so the redraw sees the new values.
        animatedDrawableBase.loadingState.update(floatValue, intValue, floatValue2);
        animatedDrawableBase.invalidateSelf();
    }
}
