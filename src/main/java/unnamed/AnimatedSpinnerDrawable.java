/*
 * A loading spinner drawable built by create(), which turns a shape type and loading parameters
 * into shape data and a cycle time. The constructor builds three ValueAnimators and resets the
 * rotation part to fraction 0. While the spinner is idle, drawable level changes seek the
 * never-started scale animator to a fixed point, and the scale and rotation parts are redrawn from
 * it. start() plays the start animator once and marks the drawable running. stop() cancels the
 * start and loop animators, resets the rotation and clears the running flag.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.DisplayMetrics;

public class AnimatedSpinnerDrawable extends AnimatedDrawableBase {
    /**
     * start() does nothing while this is false, so it gates animation independently of the running
     * state.
     */
    public boolean mCanStart = true;

    /**
     * Set by start() and cleared by stop(). While it is true, onLevelChange ignores levels and
     * start() returns early.
     */
    public boolean mRunning = false;

    /**
     * Never started. setProgress seeks it to a play time and reads its "scale" and "degrees"
     * values.
     */
    public ValueAnimator mScaleAnimator;

    /**
     * Built from a target of 60 and a duration of 480 ms. Its updates go to
     * LoadingAnimUpdateListener, and stop() cancels it.
     */
    public ValueAnimator mLoopAnimator;

    /**
     * Built from 15 to 35. Its updates and lifecycle events go to the two listeners attached in
     * initStartAnimator.
     */
    public ValueAnimator mStartAnimator;

    public AnimatedSpinnerDrawable(ShapeParams shapeAttrib, ShapeLayer shapeAttribList, int cycleTime, float density) {
        super(shapeAttrib, shapeAttribList, cycleTime, density);
        initAnimators();
        // The rotation must start from fraction 0; stop() applies the same reset so a restart
        // begins from the same pose.
        mRotatePart.setFraction(0.0f);
    }

    /**
     * Static accessor that lets code outside the class reach the loop animator of a given
     * drawable.
     */
    public static ValueAnimator getLoopAnimator(AnimatedSpinnerDrawable drawable) {
        return drawable.mLoopAnimator;
    }

    /**
     * A super call can only be made from inside the subclass, so this goes through the private
     * superSetAnimating bridge to reach the base setAnimating.
     */
    public static void setAnimatingOnBase(AnimatedSpinnerDrawable drawable, boolean animating) {
        drawable.superSetAnimating(animating);
    }

    /**
     * Create a instance of AnimatedSpinnerDrawable.
     * 
     * @param shapeType
     *            type of the drawable when loading.
     * @param leParams
     *            parameters for the loading
     * @param dm
     *            display metrics
     * @param cycleTime
     *            animation duration
     * @return an AnimatedSpinnerDrawable instance
     */
    public static AnimatedSpinnerDrawable create(int shapeType, GravitationalLoadingParams leParams, DisplayMetrics dm,
            int cycleTime) {
        // A zero or negative cycle time falls back to 1200. For example, 0 or -5 becomes 1200,
        // while 800 stays 800.
        int cycleTimeReal = cycleTime <= 0 ? 1200 : cycleTime;
        int type = AnimatedDrawableBase.resolveType(shapeType);
        ShapeParams attrib = AnimatedDrawableBase.createShapeParams(type, leParams);
        ShapeLayer attribList = AnimatedDrawableBase.createShapeLayer(type, leParams);

        return new AnimatedSpinnerDrawable(attrib, attribList, cycleTimeReal, dm.density);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean onLevelChange(int level) {
        // while the drawable is running, we don't respond to the level change.
        if (isRunning()) {
            return false;
        }
        // Drawable levels run from 0 to 10000, so level 5000 gives progress 0.5. Returning true
        // reports that the drawable changed, and returning false while running means no redraw is
        // needed.
        setProgress(level / 10000.0f);
        return true;
    }

    /**
     * All three animators must exist before setProgress, start or stop run, because those methods
     * use them without null checks.
     */
    public final void initAnimators() {
        initScaleAnimator();
        initStartAnimator();
        initLoopAnimator();
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }

        if (!mCanStart) {
            return;
        }

        // Because of the two guards above, a second start() call while running does not restart
        // the start animator partway through.
        mStartAnimator.start();
        mRunning = true;
    }

    @Override
    public void stop() {
        // Calling stop() when not running changes nothing, including the base stop().
        if (isRunning()) {
            mStartAnimator.cancel();
            mLoopAnimator.cancel();
            mRotatePart.setFraction(0.0f);
            mRunning = false;
            super.stop();
        }
    }

    public final void initScaleAnimator() {
        mScaleAnimator = AnimatorFactory.createScaleAndDegreesAnimator(-8.0f, 15.0f);
    }

    public final void setProgress(float progress) {
        // The scale animator is scrubbed rather than played. For example, with progress 0.5 and a
        // 1000 ms duration, it seeks to 500 ms and reads the values at that point.
        mScaleAnimator.setCurrentPlayTime((long) (progress * mScaleAnimator.getDuration()));
        // The value is looked up by property name, so the factory animator must define holders
        // named "scale" and "degrees".
        float scale = (float) mScaleAnimator.getAnimatedValue("scale");
        mScalePart.applyValue(scale);

        float degrees = (float) mScaleAnimator.getAnimatedValue("degrees");
        mRotatePart.applyValue(degrees);

        // The scale and rotation parts have changed, so a redraw is requested.
        invalidateSelf();
    }

    public final void initStartAnimator() {
        float fromRadius = 15.0f;
        float toRadius = 35.0f;
        mStartAnimator = AnimatorFactory.createInterpolatedAnimator(fromRadius, toRadius);
        mStartAnimator.addUpdateListener(new LoadingAnimatorUpdateListener(this));
        mStartAnimator.addListener(new StartAnimatorListener(this));
    }

    public final void initLoopAnimator() {
        float toDegrees = 60.0f;
        long durationTime = 480;
        mLoopAnimator = AnimatorFactory.createLinearAnimator(toDegrees, durationTime);
        mLoopAnimator.addUpdateListener(new LoadingAnimUpdateListener(this));
    }

    /**
     * Private bridge that calls the base setAnimating on behalf of setAnimatingOnBase.
     */
    private void superSetAnimating(boolean animating) {
        super.setAnimating(animating);
    }

}
