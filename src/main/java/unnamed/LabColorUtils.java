/*
 * Converts between ARGB colors and L* lightness, going through linearized RGB channels and XYZ
 * values on a 0..100 scale. argbToLstar linearizes each channel, takes the Y row of rgbToXyz and
 * maps Y to L*. lstarToArgb goes back by building an XYZ point from L*, scaling it by whitePoint
 * and passing it to ColorAlphaUtils.argbFromLinrgb. lstarToY and yToLstar convert between the same
 * two scales.
 */
package unnamed;

import android.graphics.Color;

public final class LabColorUtils {
    public static final float[][] rgbToLms = new float[][]{{0.401288f, 0.650173f,
            -0.051461f}, {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] lmsToRgb = new float[][]{{1.8620678f,
            -1.0112547f, 0.14918678f}, {0.38752654f, 0.62144744f,
            -0.00897398f}, {-0.0158415f, -0.03412294f, 1.0499644f}};
    public static final float[] whitePoint = new float[]{95.047f, 100.0f, 108.883f};
    public static final float[][] rgbToXyz = new float[][]{{0.41233894f, 0.35762063f,
            0.18051042f}, {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}};

    public static int lstarToArgb(float lstar) {
        // Below 1 the result is opaque black and above 99 opaque white, with no conversion.
        if (lstar < 1.0f) {
            return -16777216;
        }
        if (lstar > 99.0f) {
            return -1;
        }
        // For L* 50, ft is 66/116 ≈ 0.569, so y and z are ft cubed ≈ 0.184 and x follows z.
        float ft = (lstar + 16.0f) / 116.0f;
        float y = lstar > 8.0f ? ft * ft * ft : lstar / 903.2963f;
        float z = ft * ft * ft;
        // x and z take the cube only when it is above the threshold, otherwise both take the
        // linear branch; y chooses its branch by L* > 8 instead.
        boolean aboveEpsilon = z > 0.008856452f;
        float x = aboveEpsilon ? z : ((ft * 116.0f) - 16.0f) / 903.2963f;
        if (!aboveEpsilon) {
            z = ((ft * 116.0f) - 16.0f) / 903.2963f;
        }
        float[] white = whitePoint;
        return ColorAlphaUtils.argbFromLinrgb(x * white[0], y * white[1], z * white[2]);
    }

    public static float argbToLstar(int argb) {
        return yToLstar(argbToY(argb));
    }

    public static float yToLstar(float y) {
        float yNormalized = y / 100.0f;
        // Linear below the threshold, cube root above: Y 18.42 gives 0.1842, cube root ≈ 0.569, so
        // L* ≈ 50.
        return yNormalized <= 0.008856452f ? yNormalized * 903.2963f : (((float) Math.cbrt(yNormalized)) * 116.0f) - 16.0f;
    }

    public static float lerp(float start, float stop, float amount) {
        // Amount 0 gives start and 1 gives stop; amounts outside 0..1 extrapolate.
        return (amount * (stop - start)) + start;
    }

    public static float linearize(int component) {
        // Channel 255 maps to 100 and 0 to 0; values at or below 0.04045 after dividing by 255
        // take the linear segment.
        float normalized = component / 255.0f;
        return (normalized <= 0.04045f ? normalized / 12.92f : (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4000000953674316d)) * 100.0f;
    }

    public static float[] argbToXyz(int argb) {
        float red = linearize(Color.red(argb));
        float green = linearize(Color.green(argb));
        float blue = linearize(Color.blue(argb));
        float[][] matrix = rgbToXyz;
        // Each output is one row of rgbToXyz applied to the three linear channels.
        return new float[]{(matrix[0][0] * red) + (matrix[0][1] * green) + (matrix[0][2] * blue),
                (matrix[1][0] * red) + (matrix[1][1] * green) + (matrix[1][2] * blue),
                (red * matrix[2][0]) + (green * matrix[2][1]) + (blue * matrix[2][2])};
    }

    public static float argbToY(int argb) {
        float red = linearize(Color.red(argb));
        float green = linearize(Color.green(argb));
        float blue = linearize(Color.blue(argb));
        float[][] matrix = rgbToXyz;
        // Equals the second element of argbToXyz, computed without building the other two.
        return (red * matrix[1][0]) + (green * matrix[1][1]) + (blue * matrix[1][2]);
    }

    public static float lstarToY(float lstar) {
        // Inverse of yToLstar on the 0..100 scale: L* 50 gives about 18.42.
        return (lstar > 8.0f ? (float) Math.pow((lstar + 16.0d) / 116.0d, 3.0d) : lstar / 903.2963f) * 100.0f;
    }
}
