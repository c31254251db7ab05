/*
 * Passes the boolean unchanged to ObjectAnimator.setAutoCancel on the given animator.
 */
package unnamed;

import android.animation.ObjectAnimator;

public class ObjectAnimatorCompat {
    public static void applyAutoCancel(ObjectAnimator objectAnimator, boolean normalizeValues) {
        objectAnimator.setAutoCancel(normalizeValues);
    }
}
