/*
 * Maps a progress value along two straight segments through three points, start to middle and
 * middle to end, and holds the end y values outside that range. The constructor requires strictly
 * increasing x values, a non-negative start x and non-negative y values.
 */
package unnamed;

import android.graphics.PointF;

public class PiecewiseInterpolator {
    public final PointF mStart;
    public final PointF mMiddle;
    public final PointF mEnd;

    public PiecewiseInterpolator(PointF start, PointF middle, PointF end) {
        requireNonNegative(start.x, "start.x");
        requireNonNegative(start.y, "start.y");
        requireNonNegative(middle.y, "middle.y");
        requireNonNegative(end.y, "end.y");

        // Float.compare also rejects equal x values, which would otherwise divide by zero in
        // interpolate.
        if (Float.compare(start.x, middle.x) >= 0) {
            throw new IllegalArgumentException("start.x >= middle.x");
        }
        if (Float.compare(middle.x, end.x) >= 0) {
            throw new IllegalArgumentException("middle.x >= end.x");
        }

        mStart = start;
        mMiddle = middle;
        mEnd = end;
    }

    public float interpolate(float progress) {
        if (Float.compare(progress, mStart.x) <= 0) {
            return mStart.y;
        }
        if (Float.compare(progress, mEnd.x) >= 0) {
            return mEnd.y;
        }
        // With start (0,0), middle (0.5,1) and end (1,0.2), progress 0.25 gives 0.5 and 0.75 gives
        // 1 + 0.5 × (0.2 − 1) = 0.6.
        if (Float.compare(progress, mStart.x) > 0 && Float.compare(progress, mMiddle.x) <= 0) {
            float lerpdist = (progress - mStart.x) / (mMiddle.x - mStart.x);
            return lerp(lerpdist, mStart.y, mMiddle.y);
        }

        float lerpdist = (progress - mMiddle.x) / (mEnd.x - mMiddle.x);
        return lerp(lerpdist, mMiddle.y, mEnd.y);
    }

    public final float lerp(float t, float y0, float y1) {
        return y0 + t * (y1 - y0);
    }

    public static void requireNonNegative(float input, String argument) {
        if (input < 0) {
            throw new IllegalArgumentException(argument + " is negative");
        }
    }
}
