/*
 * Damped spring animation in which the reported position is the target held in position plus an
 * offset from a solver chosen by createSolver from mass, stiffness, damping and the starting
 * displacement and velocity. updateTarget reads the live solver's offset and velocity, then builds
 * a new solver toward the new target, so motion stays continuous when the target changes. Time
 * arguments are seconds since startTime, and a negative argument means the current elapsedRealtime
 * clock.
 */
package unnamed;

import android.os.SystemClock;

import java.math.BigDecimal;

/**
 * Animation driven by a damped spring (mass, stiffness and damping) that moves
 * from its current position toward a target position.
 */
public class SpringAnimation extends AnimationBase {

    /**
     * Clamp limit for targets, start values and velocities in updateTarget and setStartValue.
     */
    private static final float SPRING_ACCELERATION_MAX = 99999;
    private static final float SPRING_ACCELERATION_MIN = -99999;
    public float mass = 1.0f;
    public float stiffness = 800.0f;
    public float damping = 15f;
    public SpringSolver solver = null;

    static {
        BigDecimal bigDecimal = new BigDecimal("1");
        bigDecimal.divide(new BigDecimal("1000")).floatValue();
    }

    public SpringAnimation(float stiffnessValue, float dampingValue, float threshold) {
        super.setValueThreshold(threshold);
        mass = 1.0F;
        // Stiffness is clamped to 1..999 and damping to 1..99, so stiffness 2000 becomes 999 and
        // damping 0 becomes 1; mass is always 1.
        stiffness = Math.min(Math.max(1.0F, stiffnessValue), 999.0F);
        damping = Math.min(Math.max(1.0F, dampingValue), 99.0F);
        solver = null;
        lastPosition = 0;
        position = 0;
        startTime = 0;
    }

    public static boolean isLessThan(SpringAnimation animation, float value, float target,
            float threshold) {
        return animation.isBelowThreshold(value, target, threshold);
    }

    public static boolean isGreaterThanOrEqual(SpringAnimation animation, float value, float target,
            float threshold) {
        return animation.isAboveThreshold(value, target, threshold);
    }

    public static float getDamping(SpringAnimation animation) {
        return animation.damping;
    }

    public static float getMass(SpringAnimation animation) {
        return animation.mass;
    }

    public static float getStiffness(SpringAnimation animation) {
        return animation.stiffness;
    }

    public final boolean isNearZero(float value,
            float threshold) {
        return isWithinRange(value, 0, threshold);
    }

    /**
     * Returns the solver's settle time, and 0 before any solver exists.
     */
    public float getEndValue() {
        if (solver != null) {
            return solver.getSettleTime();
        }
        return 0;
    }

    @Override
    public float getAcceleration(float elapsed) {
        float time;
        if (elapsed < 0) {
            // Milliseconds since startTime converted to seconds; 250 ms after the start gives
            // 0.25.
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        } else {
            time = elapsed;
        }
        if (solver != null) {
            return solver.getAcceleration(time);
        }
        return 0;
    }

    @Override
    public boolean isAtEquilibrium(float time) {
        if (time < 0) {
            time = (SystemClock.elapsedRealtime() - startTime) / 1000.0f;
        }
        // At rest only when the position is within valueThreshold of the target and the velocity
        // is within the same valueThreshold of zero.
        return (isWithinRange(getPosition(time), position, valueThreshold)) && (isNearZero(
                getVelocity(time), valueThreshold));
    }

    /**
     * Open interval: value must lie strictly between target - threshold and target + threshold, so
     * with target 5 and threshold 0.01 the value 5.01 is outside.
     */
    public final boolean isWithinRange(float value, float target, float threshold) {
        return (value > target - threshold) && (value < target + threshold);
    }

    public final boolean isAboveThreshold(float value, float target, float threshold) {
        return value > target - threshold;
    }

    public final boolean isBelowThreshold(float value, float target, float threshold) {
        return value < target - threshold;
    }

    /**
     * Use this function to update the target position of the animation. Note that it is
     * up to the caller to start the animation.
     *
     * @param targetPosition target position, will be clamped to +/- {@value SPRING_ACCELERATION_MAX}
     * @param velocity velocity, will be clamped to +/- {@value SPRING_ACCELERATION_MAX}
     * @param time time of update, the current time if not positive
     * @return spring animation instance to for chaining
     */
    public SpringAnimation updateTarget(float targetPosition, float velocity, long time) {
        // Both inputs are clamped to ±99999 first, so a target of 150000 becomes 99999.
        float target = Math.min(SPRING_ACCELERATION_MAX, Math.max(SPRING_ACCELERATION_MIN, targetPosition));
        float currentVelocity = Math.min(SPRING_ACCELERATION_MAX, Math.max(SPRING_ACCELERATION_MIN, velocity));
        if (time <= 0) {
            time = SystemClock.elapsedRealtime();
        }
        // Nothing is rebuilt when the target is unchanged and the given velocity is effectively
        // zero.
        if ((target != position) || (!isNearZero(currentVelocity, valueThreshold))) {
            float startPosition = position;
            if (solver != null) {
                // A near-zero velocity argument means keep the current motion, so the live
                // solver's velocity at this time is used instead.
                if (isNearZero(currentVelocity, valueThreshold)) {
                    currentVelocity = solver.getVelocity((time - startTime) / 1000.0f);
                }
                // Offset from the old target at this moment; adding position, which still holds
                // the old target, gives the absolute start point.
                float offset = solver.getPosition((time - startTime) / 1000.0f);
                if (isNearZero(currentVelocity, valueThreshold)) {
                    currentVelocity = 0;
                }
                if (isNearZero(offset, valueThreshold)) {
                    offset = 0;
                }
                startPosition = offset + position;
                // If the spring already sits at the new target and is not moving, the current
                // solver is kept.
                if ((isNearZero(startPosition - target, valueThreshold)) && (isNearZero(currentVelocity, valueThreshold))) {
                    return this;
                }
            }
            // Order matters: startPosition was measured against the old target before position is
            // overwritten, and the new displacement is measured from the new target; old target 0,
            // offset 20 and new target 100 give start 20 and displacement -80.
            lastPosition = startPosition;
            position = target;
            solver = createSolver(startPosition - target, currentVelocity);
            startTime = time;

        }
        return this;
    }

    public SpringAnimation setStartValue(float endValue) {
        float value = Math.min(SPRING_ACCELERATION_MAX, Math.max(SPRING_ACCELERATION_MIN, endValue));
        startTime = SystemClock.elapsedRealtime();
        lastPosition = 0;
        position = value;
        solver = new RestingSolver(this, null);
        return this;
    }

    /**
     * Picks the closed-form solution of m x'' + c x' + k x = 0 by the sign of c² - 4mk, using
     * displacement and velocity as the starting conditions.
     */
    public SpringSolver createSolver(float displacement, float velocity) {

        float dampingSquared = damping * damping;
        float criticalValue = 4 * mass * stiffness;
        float discriminant = dampingSquared - criticalValue;
        int compare = Float.compare(dampingSquared, criticalValue);
        // Needs exact equality; with mass 1 and stiffness 800 that means damping² = 3200, so the
        // defaults (15² = 225 < 3200) are underdamped.
        if (compare == 0) {
            // critically damped: one repeated root
            float root = -damping / (2 * mass);
            return new CriticallyDampedSolver(this, displacement, velocity - root * displacement, root);
        }
        if (compare > 0) {
            // overdamped: two distinct real roots
            double sqrt = Math.sqrt(discriminant);
            float root1 = (float) ((-damping - sqrt) / (2 * mass));
            float root2 = (float) ((-damping + sqrt) / (2 * mass));
            // For x = A e^(r1 t) + B e^(r2 t), the conditions A + B = displacement and r1 A + r2 B
            // = velocity give B = (velocity - r1 displacement) / (r2 - r1).
            float coefficient = (velocity - root1 * displacement) / (root2 - root1);
            return new OverdampedSolver(this, displacement - coefficient, coefficient, root1, root2);
        }
        // underdamped: oscillates while decaying
        float frequency = (float) (Math.sqrt(criticalValue - dampingSquared) / (2 * mass));
        float decay = -damping / (2 * mass);
        return new DampedOscillator(this, displacement, (velocity - decay * displacement) / frequency,
                frequency, decay);
    }

    @Override
    public float getPosition(float elapsed) {
        float time;
        if (elapsed < 0) {
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        } else {
            time = elapsed;
        }
        if (solver != null) {
            return position + solver.getPosition(time);
        }
        return 0;
    }

    @Override
    public float getVelocity(float elapsed) {
        float time;
        if (elapsed < 0) {
            time = (float) ((SystemClock.elapsedRealtime() - startTime) / 1000.0);
        } else {
            time = elapsed;
        }
        if (solver != null) {
            return solver.getVelocity(time);
        }
        return 0;
    }

    /**
     * Settle duration in milliseconds; 500 when the solver reports -1.
     *
     * @return settle duration
     */
    @Override
    public float getSettleDuration() {
        // Needs a solver; a final value of exactly -1 maps to 500 ms, and any other value is
        // seconds scaled to milliseconds, so 0.35 becomes 350.
        float finalValue = solver.getFinalValue();
        if (Float.compare(finalValue, -1) == 0) {
            return 500;
        }
        return finalValue * 1000;
    }
}
