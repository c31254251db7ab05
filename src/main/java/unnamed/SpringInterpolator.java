/*
 * Interpolator backed by a spring model that starts at zero, mapping animation progress to the
 * spring's position as a fraction of the travelled distance.
 */
package unnamed;

import android.util.Log;

public class SpringInterpolator extends SpringAnimator {
    public SpringInterpolator(float f, float f2, float f3, float f4, float f5) {
        this(new StartValue(0.0f), f, f2, f3, f4, f5);
    }

    public SpringInterpolator(StartValue startValue, float f, float f2, float f3, float f4, float f5) {
        super(startValue, null);
        SpringPhysicsModel springModel = new SpringPhysicsModel(f, f2, f5 * 0.75f);
        springModel.setStartValue(0.0f);
        springModel.updateTarget(f3, f4, -1L);
        setSpring(springModel);
    }

    @Override
    public float getInterpolation(float f) {
        super.getInterpolation(f);
        // Progress of exactly 1 returns 1, so the animation ends on its target whatever the
        // spring's position.
        if (Float.compare(f, 1.0f) == 0) {
            return 1.0f;
        }
        // Progress times duration, divided by 1000: for example, progress 0.5 of duration 400
        // gives 0.2.
        float duration = (f * ((float) getDuration())) / 1000.0f;
        float position = getAnimation().getPosition(duration);
        if (getAnimation().isDone(duration)) {
            Log.i("SpringInterpolator", "done at" + duration);
        }
        // Normalize the position against the travelled distance.
        float finalValue = getAnimation().getFinalValue() - getAnimation().getStartValue();
        float abs = finalValue + (getAnimation() instanceof SpringPhysicsModel ? Math.abs(((SpringPhysicsModel) getAnimation()).getEndValue()) : 0.0f);
        // When the start and final values nearly coincide, dividing by their difference would blow
        // up, so the offset abs is used instead.
        if (FloatUtils.isNearZero(finalValue)) {
            return (position + abs) / abs;
        }
        return position / finalValue;
    }
}
