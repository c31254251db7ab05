/*
 * Builds preconfigured ValueAnimators without starting them: a two-property animator, a linear
 * animator from 0 with a caller-given duration, and an eased animator that always lasts 100 ms.
 */
package unnamed;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class AnimatorFactory {

    public static ValueAnimator createScaleAndDegreesAnimator(float scale, float degree) {
        // The "scale" property always runs from 0.5 to 1, while "degrees" runs from the scale
        // argument to the degree argument.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scale", 0.5f, 1f),
                PropertyValuesHolder.ofFloat("degrees", scale, degree));
    }

    public static ValueAnimator createLinearAnimator(float value, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, value);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ValueAnimator createInterpolatedAnimator(float start, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new PathInterpolator(0.6f, 0.2f, 1.0f, 1.0f));
        animator.setDuration(100);
        return animator;
    }
}
