/*
 * Closed-form spring solver: position is e^(dampingRatio·t)·(initialPosition·cos ωt +
 * initialVelocity·sin ωt) with ω = angularFrequency, and velocity and acceleration are its first
 * and second time derivatives. The constructor stores these coefficients, then initialize uses the
 * SpringModel's damping, mass and stiffness to step forward in half periods until velocity falls
 * below the spring threshold, and passes a window to searchEndTime whose result is kept in
 * finalValue. Each evaluate method also stores its result in the inherited position, velocity or
 * acceleration field.
 */
package unnamed;

public class DampedOscillator extends SpringSolver {
    public final SpringModel spring;

    public float initialPosition;

    public float initialVelocity;

    public float angularFrequency;

    public float dampingRatio;

    public DampedOscillator(SpringModel spring, float initialPosition, float initialVelocity, float angularFrequency, float dampingRatio) {
        super(spring);
        this.spring = spring;
        this.initialPosition = initialPosition;
        this.initialVelocity = initialVelocity;
        this.angularFrequency = angularFrequency;
        this.dampingRatio = dampingRatio;
        // initialize reads every coefficient field and calls getVelocity, so it must run after the
        // assignments above.
        initialize();
    }

    @Override
    public float getFinalValue() {
        return this.finalValue;
    }

    @Override
    public float getAcceleration(float time) {
        float exp = (float) Math.pow(2.718281828459045, this.dampingRatio * time);
        float cos = (float) Math.cos(this.angularFrequency * time);
        float sin = (float) Math.sin(this.angularFrequency * time);
        float decay = this.dampingRatio;
        float sinCoef = this.initialVelocity;
        float frequency = this.angularFrequency;
        float cosCoef = this.initialPosition;
        // The first and last terms are equal and together form the doubled decay cross term of the
        // product rule; the middle term is −ω² times the oscillation, and decay²·exp·(…) is the
        // exponential's own second derivative.
        return this.acceleration = decay * exp * (sinCoef * frequency * cos - cosCoef * frequency * sin)
                + (-sinCoef * frequency * frequency * sin - cosCoef * frequency * frequency * cos) * exp
                + decay * decay * exp * (sinCoef * sin + cosCoef * cos)
                + decay * exp * (sinCoef * frequency * cos - cosCoef * frequency * sin);
    }

    @Override
    public float getSettleTime() {
        // Returns 0 when damping, mass, stiffness or initialPosition is zero, which also keeps the
        // ratio and the atan division below away from a zero divisor.
        if (SpringModel.getDamping(spring) != 0.0F && SpringModel.getMass(spring) != 0.0F
                && SpringModel.getStiffness(spring) != 0.0F && initialPosition != 0.0F) {
            float ratio = (float) Math.sqrt(SpringModel.getDamping(spring) * SpringModel.getDamping(spring)
                    / (SpringModel.getMass(spring) * 4.0F * SpringModel.getStiffness(spring)));
            float naturalFrequency = (float) Math.sqrt(SpringModel.getStiffness(spring) / SpringModel.getMass(spring));
            float dampedFrequency = (float) (naturalFrequency * Math.sqrt(1.0F - ratio * ratio));
            float phase = (float) Math.atan(initialVelocity / initialPosition);
            float frequencyPhase = (float) Math.atan(dampedFrequency / (ratio * naturalFrequency));
            if (dampedFrequency == 0.0F) {
                return 0.0F;
            }
            // Math.acos(0.0) is π/2; the summed angle is reduced modulo π (keeping its sign) and
            // divided by the damped frequency, and the position at that time is returned. Example:
            // mass 1, stiffness 4, damping 2 give ratio 0.5, natural frequency 2, damped frequency
            // about 1.732.
            return getPosition((float) ((Math.acos(0.0) + frequencyPhase + phase) % 3.141592653589793 / dampedFrequency));
        }
        return 0.0F;
    }

    @Override
    public float getPosition(float time) {
        return this.position = (float) Math.pow(2.718281828459045, this.dampingRatio * time)
                * (this.initialPosition * (float) Math.cos(this.angularFrequency * time)
                + this.initialVelocity * (float) Math.sin(this.angularFrequency * time));
    }

    @Override
    public float getVelocity(float time) {
        float exp = (float) Math.pow(2.718281828459045, this.dampingRatio * time);
        float cos = (float) Math.cos(this.angularFrequency * time);
        float sin = (float) Math.sin(this.angularFrequency * time);
        float sinCoef = this.initialVelocity;
        float frequency = this.angularFrequency;
        float cosCoef = this.initialPosition;
        return this.velocity = (sinCoef * frequency * cos - frequency * cosCoef * sin) * exp
                + this.dampingRatio * exp * (sinCoef * sin + cosCoef * cos);
    }

    public final void initialize() {
        float ratio = (float) Math.sqrt(SpringModel.getDamping(spring) * SpringModel.getDamping(spring)
                / (SpringModel.getMass(spring) * 4.0F * SpringModel.getStiffness(spring)));
        float naturalFrequency = (float) Math.sqrt(SpringModel.getStiffness(spring) / SpringModel.getMass(spring));
        float dampedFrequency = (float) Math.sqrt(1.0F - ratio * ratio) * naturalFrequency;
        // Half of the damped period 2π/dampedFrequency; with mass 1, stiffness 4, damping 2 this
        // is about 1.814.
        float halfPeriod = 6.2831855F / dampedFrequency / 2.0F;
        float phase = (float) Math.atan(this.initialVelocity / this.initialPosition);
        // The atan argument is 0/0, hence NaN, when initialPosition and initialVelocity are both
        // 0; finalValue is then 0.
        if (Float.isNaN(phase)) {
            this.finalValue = 0.0F;
            return;
        }
        // First candidate time, divided by angularFrequency; the loop below moves it forward by
        // halfPeriod each step.
        float peakTime = ((float) Math.acos(0.0) + phase) % 3.1415927F / this.angularFrequency;
        float currentVelocity = getVelocity(peakTime);
        float frequencyPhase = (float) Math.atan(dampedFrequency / (ratio * naturalFrequency));
        float crossingTime = ((float) Math.acos(0.0) + frequencyPhase + phase) % 3.1415927F / dampedFrequency;
        int iterations = 0;
        float elapsed = 0.0F;
        // Step half periods ahead while the velocity is still above the threshold
        while (SpringModel.isGreaterThanOrEqual(spring, Math.abs(currentVelocity), spring.threshold, 0.0F)) {
            // Caps the stepping at 999 iterations; reaching the cap makes finalValue -1 below.
            if (iterations >= 999.0F) {
                iterations++;
                break;
            }
            peakTime += halfPeriod;
            currentVelocity = getVelocity(peakTime);
            elapsed += halfPeriod;
            crossingTime += halfPeriod;
            iterations++;
        }
        float result = -1.0F;
        if (iterations >= 999.0F) {
            this.finalValue = -1.0F;
            return;
        }
        // Window for searchEndTime: one half period after crossingTime when it lies in [elapsed,
        // peakTime) or elapsed equals peakTime, one half period before it (clamped at 0) when
        // peakTime lies between elapsed and crossingTime; otherwise result stays -1.
        if (elapsed <= crossingTime && crossingTime < peakTime || elapsed == peakTime) {
            result = searchEndTime(crossingTime, halfPeriod + crossingTime);
        } else if (elapsed < peakTime && peakTime < crossingTime) {
            result = searchEndTime(Math.max(0.0F, crossingTime - halfPeriod), crossingTime);
        }
        this.finalValue = result;
    }
}
