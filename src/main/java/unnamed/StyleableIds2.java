/*
 * Attribute-id arrays for three styleables, each followed by constants giving positions within
 * that array. The position constants are used as indices into a TypedArray obtained with the
 * matching array, so each constant has to match its entry's order in the array.
 */
package unnamed;

public final class StyleableIds2 {
  /**
   * Seven entries, read with the HwClickEffect_ indices 0..6. For example,
   * HwClickEffect_hwClickEffectColor = 2 reads the third entry.
   */
  public static final int[] HwClickEffect = new int[] { 
      2130968756, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776 };
  
  public static final int HwClickEffect_hwBlurEffectEnable = 0;
  
  public static final int HwClickEffect_hwClickEffectAlpha = 1;
  
  public static final int HwClickEffect_hwClickEffectColor = 2;
  
  public static final int HwClickEffect_hwClickEffectCornerRadius = 3;
  
  public static final int HwClickEffect_hwClickEffectForceDoScaleAnim = 4;
  
  public static final int HwClickEffect_hwClickEffectMaxRecScale = 5;
  
  public static final int HwClickEffect_hwClickEffectMinRecScale = 6;
  
  /**
   * Eight entries, matching the HwFocusGradientLinearLayout_ indices 0..7.
   */
  public static final int[] HwFocusGradientLinearLayout = new int[] { 
      2130968784, 2130968785, 2130968787, 2130968789, 2130968790, 2130968791, 2130968792, 2130968794 };
  
  public static final int HwFocusGradientLinearLayout_hwFocusGradientFocusedElevation = 0;
  
  public static final int HwFocusGradientLinearLayout_hwFocusGradientFocusedMaxScale = 1;
  
  public static final int HwFocusGradientLinearLayout_hwFocusGradientNormalElevation = 2;
  
  public static final int HwFocusGradientLinearLayout_hwFocusedElevationEnabled = 3;
  
  public static final int HwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled = 4;
  
  public static final int HwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled = 5;
  
  public static final int HwFocusGradientLinearLayout_hwFocusedPathColor = 6;
  
  public static final int HwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled = 7;
  
  /**
   * Four entries: the from-X and from-Y deltas at 0 and 1, and the to-X and to-Y deltas at 2 and
   * 3.
   */
  public static final int[] HwTranslateAnimation = new int[] { 2130968796, 2130968797, 2130968830, 2130968831 };
  
  public static final int HwTranslateAnimation_hwFromXDelta = 0;
  
  public static final int HwTranslateAnimation_hwFromYDelta = 1;
  
  public static final int HwTranslateAnimation_hwToXDelta = 2;
  
  public static final int HwTranslateAnimation_hwToYDelta = 3;
}
