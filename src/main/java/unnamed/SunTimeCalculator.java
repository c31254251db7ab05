/*
 * Lazily created singleton that computes, for a time and a latitude/longitude, two instants stored
 * in sunriseMillis and sunsetMillis plus an int state; callers read these fields after calculate
 * returns, and each call overwrites them. The time becomes a fractional day count (milliseconds
 * divided by 86400000) from a fixed reference instant, and trigonometric series over that count
 * lead to a cosine ratio. A ratio at or beyond ±1 means no crossing, so both instants are −1.
 * Otherwise state is 0 only when the given time lies strictly between the two instants.
 */
package unnamed;

public class SunTimeCalculator {

    public static SunTimeCalculator instance_;

    public int state;
    public long sunriseMillis;
    public long sunsetMillis;

    public static SunTimeCalculator getInstance() {
        if (instance_ == null) {
            instance_ = new SunTimeCalculator();
        }

        return instance_;
    }

    public void calculate(long timeMillis, double latitude, double longitude) {
        float f9 = (timeMillis - 946728000000L) / 86400000f;
        float f = 0.01720197f * f9 + 6.24006f;
        double d = f;
        double d2 = Math.sin(d) * 0.03341960161924362 + d + Math.sin(2f * f) * 0.00034906598739326
                + Math.sin(f * 3f) * 5.236000106378924e-06 + 1.796593063 + 3.141592653589793;

        double d3 = -longitude / 360.0D;
        double d4 = Math.round(f9 - 0.0009f - d3) + 0.0009f + d3
                + Math.sin(d) * 0.0053D + Math.sin(2d * d2) * -0.0069D;

        double d5 = Math.asin(Math.sin(d2) * Math.sin(0.4092797040939331));
        double d6 = Math.sin(-0.10471975803375244)
                - Math.sin(0.01745329238474369 * latitude) * Math.sin(d5);
        double d7 = Math.cos(0.01745329238474369 * latitude) * Math.cos(d5);
        double cos = d6 / d7;

        // A ratio of 1 or more sets state 1, and −1 or less sets state 0; both store −1 for the
        // instants.
        if (cos >= 1.0D) {
            state = 1;
            sunriseMillis = -1L;
            sunsetMillis = -1L;

            return;
        }
        if (cos <= -1.0D) {
            state = 0;
            sunriseMillis = -1L;
            sunsetMillis = -1L;

            return;
        }

        // d8 is a fraction of a day on each side of d4. Example: a ratio of 0 gives acos = π/2, so
        // d8 = 0.25 and the instants fall 21,600,000 ms before and after d4.
        double d8 = (float) (Math.acos(cos) / 6.2831853071795862D);
        sunsetMillis = 946728000000l + (Math.round(86400000.0d * (d4 + d8)));
        // Because d8 is always positive here, sunriseMillis is the earlier of the two instants.
        sunriseMillis = 946728000000L + (Math.round(86400000.0d * (d4 - d8)));

        if ((sunriseMillis < timeMillis) && (sunsetMillis > timeMillis)) {
            state = 0;
        } else {
            state = 1;
        }

    }

}
