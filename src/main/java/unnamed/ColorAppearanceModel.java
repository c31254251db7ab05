/*
 * Derives the viewing-condition constants used by a color appearance model. It starts from a white
 * point, a background level, a surround level and a flag that forces full adaptation. The white
 * point is mapped through the shared rgbToLms matrix into three channel responses. Those responses
 * drive the per-channel adaptation factors, the luminance-adaptation factor and the achromatic
 * response of white. The immutable result stores every derived value, and the getters expose them
 * unchanged.
 */
package unnamed;

public final class ColorAppearanceModel {
  /**
   * Shared preset built from the shared white point, a background lightness of 50, surround 2 and
   * no forced adaptation. With surround 2 the surround factor becomes 2/10 + 0.8 = 1.0.
   */
  public static final ColorAppearanceModel DEFAULT = fromViewingConditions(LabColorUtils.whitePoint, (float)(LabColorUtils.lstarToY(50.0F) * 63.66197723675813D / 100.0D), 50.0F, 2.0F, false);
  
  public final float achromaticResponse;
  
  public final float fl;
  
  public final float flRoot;
  
  public final float impact;
  
  public final float luminance;
  
  public final float nbb;
  
  public final float ncb;
  
  /**
   * Per-channel adaptation multipliers, one for each of the three channel responses of the white
   * point.
   */
  public final float[] rgbFactors;
  
  public final float surround;
  
  public final float z;
  
  public ColorAppearanceModel(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float[] paramArrayOffloat, float paramFloat7, float paramFloat8, float paramFloat9) {
    this.luminance = paramFloat1;
    this.achromaticResponse = paramFloat2;
    this.nbb = paramFloat3;
    this.ncb = paramFloat4;
    this.impact = paramFloat5;
    this.surround = paramFloat6;
    this.rgbFactors = paramArrayOffloat;
    this.fl = paramFloat7;
    this.flRoot = paramFloat8;
    this.z = paramFloat9;
  }
  
  public static ColorAppearanceModel fromViewingConditions(float[] paramArrayOffloat, float paramFloat1, float paramFloat2, float paramFloat3, boolean paramBoolean) {
    float[][] matrix = LabColorUtils.rgbToLms;
    // Each channel response is one row of rgbToLms dotted with the white point. The three are
    // reused for the adaptation factors and for the adapted responses further down.
    float f2 = paramArrayOffloat[0] * matrix[0][0] + paramArrayOffloat[1] * matrix[0][1] + paramArrayOffloat[2] * matrix[0][2];
    float f5 = paramArrayOffloat[0] * matrix[1][0] + paramArrayOffloat[1] * matrix[1][1] + paramArrayOffloat[2] * matrix[1][2];
    float f4 = paramArrayOffloat[0] * matrix[2][0] + paramArrayOffloat[1] * matrix[2][1] + paramArrayOffloat[2] * matrix[2][2];
    // Maps the surround input onto a factor: surround 0 gives 0.8, and surround 2 gives 1.0.
    float f1 = paramFloat3 / 10.0F + 0.8F;
    float impact;
    // Factors of 0.9 or more interpolate between 0.59 and 0.69, and lower ones between 0.525 and
    // 0.59. For a factor of 1.0, t is (1.0 - 0.9) * 10 = 1.0.
    if (f1 >= 0.9D) {
      impact = LabColorUtils.lerp(0.59F, 0.69F, (f1 - 0.9F) * 10.0F);
    } else {
      impact = LabColorUtils.lerp(0.525F, 0.59F, (f1 - 0.8F) * 10.0F);
    } 
    float f3;
    // When the flag is set, adaptation is full at 1. Otherwise the adaptation degree falls off
    // exponentially with the adapting luminance and is scaled by the surround factor.
    if (paramBoolean) {
      f3 = 1.0F;
    } else {
      f3 = (1.0F - (float)Math.exp((-paramFloat1 - 42.0F) / 92.0F) * 0.2777778F) * f1;
    } 
    // Keeps the adaptation degree inside 0..1 so that each factor below stays a blend between full
    // and no adaptation.
    if (f3 > 1.0D) {
      f3 = 1.0F;
    } else if (f3 < 0.0D) {
      f3 = 0.0F;
    } 
    float[] arrayOfFloat = new float[3];
    // Each factor is 100 / response * f3 + 1 - f3. With f3 = 1 this is 100 / response, and with f3
    // = 0 it is 1, which means no change.
    arrayOfFloat[0] = 100.0F / f2 * f3 + 1.0F - f3;
    arrayOfFloat[1] = 100.0F / f5 * f3 + 1.0F - f3;
    arrayOfFloat[2] = 100.0F / f4 * f3 + 1.0F - f3;
    // The luminance-adaptation factor blends the adapting luminance itself, weighted by k to the
    // fourth power, with a cube-root term weighted by (1 - k^4)^2. A larger luminance shrinks k
    // and favours the cube-root term.
    float k = 1.0F / (5.0F * paramFloat1 + 1.0F);
    float k4 = k * k * k * k;
    float k4F = 1.0F - k4;
    float fl = k4 * paramFloat1 + 0.1F * k4F * k4F * (float)Math.cbrt(paramFloat1 * 5.0D);
    // n is the background's Y, taken from its L*, divided by the white point's Y. A white Y of
    // zero would make n infinite and spoil every value derived from it.
    float n = LabColorUtils.lstarToY(paramFloat2) / paramArrayOffloat[1];
    float zValue = (float)Math.sqrt(n) + 1.48F;
    float nbb = 0.725F / (float)Math.pow(n, 0.2D);
    float[] arrayOfFloat1 = new float[3];
    // Adapted channel responses are scaled by the luminance factor and then raised to the 0.42
    // power.
    arrayOfFloat1[0] = (float)Math.pow(arrayOfFloat[0] * fl * f2 / 100.0D, 0.42D);
    arrayOfFloat1[1] = (float)Math.pow(arrayOfFloat[1] * fl * f5 / 100.0D, 0.42D);
    arrayOfFloat1[2] = (float)Math.pow(arrayOfFloat[2] * fl * f4 / 100.0D, 0.42D);
    float[] arrayOffloat2 = new float[3];
    // Compresses each response as 400 * x / (x + 27.13). The result approaches 400 as x grows and
    // is 0 at x = 0.
    arrayOffloat2[0] = arrayOfFloat1[0] * 400.0F / (arrayOfFloat1[0] + 27.13F);
    arrayOffloat2[1] = arrayOfFloat1[1] * 400.0F / (arrayOfFloat1[1] + 27.13F);
    arrayOffloat2[2] = arrayOfFloat1[2] * 400.0F / (arrayOfFloat1[2] + 27.13F);
    // The achromatic response of white weights the compressed channels 2 : 1 : 0.05 and then
    // scales the sum by nbb.
    float aw = (arrayOffloat2[0] * 2.0F + arrayOffloat2[1] + arrayOffloat2[2] * 0.05F) * nbb;
    // By constructor position, n lands in the field named luminance, nbb fills both nbb and ncb,
    // and the surround factor lands in surround.
    return new ColorAppearanceModel(n, aw, nbb, nbb, impact, f1, arrayOfFloat, fl, (float)Math.pow(fl, 0.25D), zValue);
  }
  
  public float getAchromaticResponse() {
    return this.achromaticResponse;
  }
  
  public float getImpact() {
    return this.impact;
  }
  
  public float getFl() {
    return this.fl;
  }
  
  public float getFlRoot() {
    return this.flRoot;
  }
  
  public float getLuminance() {
    return this.luminance;
  }
  
  public float getNbb() {
    return this.nbb;
  }
  
  public float getSurround() {
    return this.surround;
  }
  
  public float getNcb() {
    return this.ncb;
  }
  
  public float[] getRgbFactors() {
    return this.rgbFactors;
  }
  
  public float getZ() {
    return this.z;
  }
}
