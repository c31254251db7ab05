/*
 * Builds an animator set that scales a view on both axes from its current scale to one target
 * value.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class ScaleAnimatorFactory {

    /**
     * Each axis starts from its own current value, so unequal X and Y scales converge on the same
     * target over 250 ms with one shared accelerate-decelerate interpolator. Auto-cancel makes a
     * newly started animator on the same property cancel one still running. The set is returned
     * unstarted, so the caller must start it.
     */
    public static Animator createScaleAnimator(View target, float scale) {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        ObjectAnimator xScale = ObjectAnimator.ofFloat(target, "scaleX", target.getScaleX(), scale);
        xScale.setInterpolator(interpolator);
        xScale.setDuration(250);
        xScale.setAutoCancel(true);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(target, "scaleY", target.getScaleY(), scale);
        yScale.setInterpolator(interpolator);
        yScale.setDuration(250);
        yScale.setAutoCancel(true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xScale, yScale);
        return animatorSet;
    }
}
