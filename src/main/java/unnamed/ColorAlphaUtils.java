package unnamed;

import android.graphics.Color;

public final class ColorAlphaUtils {
    /**
     * Inverse of LabColorUtils.rgbToXyz: CIE XYZ (D65) to linear sRGB.
     */
    public static final float[][] xyzToRgb = new float[][]{{3.2413774f, -1.5376652f, -0.49885366f},
            {-0.96914525f, 1.8758853f, 0.041565856f},
            {0.055620937f, -0.20395525f, 1.0571799f}};

    private ColorAlphaUtils() {
    }

    /**
     * Opaque sRGB colour of the CIE XYZ (D65) values x, y, z, scaled so that white has y 100;
     * the channels are converted to linear sRGB, gamma-encoded and clamped to 0..255.
     */
    public static int argbFromLinrgb(float x, float y, float z) {
        float[][] matrix = xyzToRgb;
        int red = delinearize((matrix[0][0] * x) + (matrix[0][1] * y) + (matrix[0][2] * z));
        int green = delinearize((matrix[1][0] * x) + (matrix[1][1] * y) + (matrix[1][2] * z));
        int blue = delinearize((matrix[2][0] * x) + (matrix[2][1] * y) + (matrix[2][2] * z));
        return Color.rgb(red, green, blue);
    }

    /**
     * Inverse of LabColorUtils.linearize: a linear channel of 0..100 to an sRGB component.
     */
    public static int delinearize(float linear) {
        float normalized = linear / 100.0f;
        float encoded = normalized <= 0.0031308f ? normalized * 12.92f
                : (1.055f * (float) Math.pow(normalized, 1.0d / 2.4d)) - 0.055f;
        return Math.max(0, Math.min(255, Math.round(encoded * 255.0f)));
    }
}
