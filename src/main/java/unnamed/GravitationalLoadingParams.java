/*
 * Bundles the stroke, color and shape settings, plus optional animation settings, for a
 * gravitational loading view. Both factories read one TypedArray from the same styleable set, and
 * each group's create method pulls its own values from it. The array is recycled only after every
 * group has read from it. Static accessors return the stored groups, and animationParams is null
 * unless the instance came from the animated factory or the five-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class GravitationalLoadingParams {
  
  public final StrokeParams strokeParams;
  
  public final ColorParams colorParams;
  
  public final ShapeParams shapeParams;
  
  /**
   * True for createWithAnimation, false for createWithoutAnimation, and whatever the caller passes
   * to a constructor.
   */
  public final boolean animated;
  
  public final AnimationParams animationParams;
  
  public GravitationalLoadingParams(StrokeParams paramStrokeParams, ColorParams paramColorParams, ShapeParams paramShapeParams, AnimationParams paramAnimationParams, boolean paramBoolean) {
    this.strokeParams = paramStrokeParams;
    this.colorParams = paramColorParams;
    this.shapeParams = paramShapeParams;
    this.animated = paramBoolean;
    this.animationParams = paramAnimationParams;
  }
  
  /**
   * Leaves animationParams null, so getAnimationParams returns null for instances built this way.
   */
  public GravitationalLoadingParams(StrokeParams paramStrokeParams, ColorParams paramColorParams, ShapeParams paramShapeParams, boolean paramBoolean) {
    this(paramStrokeParams, paramColorParams, paramShapeParams, null, paramBoolean);
  }
  
  public static AnimationParams getAnimationParams(GravitationalLoadingParams paramParams) {
    return paramParams.animationParams;
  }
  
  public static StrokeParams getStrokeParams(GravitationalLoadingParams paramParams) {
    return paramParams.strokeParams;
  }
  
  public static ColorParams getColorParams(GravitationalLoadingParams paramParams) {
    return paramParams.colorParams;
  }
  
  public static ShapeParams getShapeParams(GravitationalLoadingParams paramParams) {
    return paramParams.shapeParams;
  }
  
  public static boolean isAnimated(GravitationalLoadingParams paramParams) {
    return paramParams.animated;
  }
  
  /**
   * The two ints are passed to obtainStyledAttributes as the default style attribute and the
   * default style resource.
   */
  public static GravitationalLoadingParams createWithoutAnimation(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
    TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, StyleableIds3.HwGravitationalLoadingAnimation, paramInt1, paramInt2);
    StrokeParams strokeParams = StrokeParams.create(paramContext, typedArray);
    ColorParams colorParams = ColorParams.create(paramContext, typedArray);
    ShapeParams shapeParams = ShapeParams.create(typedArray);
    // Recycling has to follow all the create calls, because a recycled TypedArray can no longer be
    // read.
    typedArray.recycle();
    return new GravitationalLoadingParams(strokeParams, colorParams, shapeParams, false);
  }
  
  /**
   * Matches the non-animated factory but also reads AnimationParams from the same array before it
   * is recycled.
   */
  public static GravitationalLoadingParams createWithAnimation(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
    TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, StyleableIds3.HwGravitationalLoadingAnimation, paramInt1, paramInt2);
    StrokeParams strokeParams = StrokeParams.create(paramContext, typedArray);
    AnimationParams animationParams = AnimationParams.create(paramContext, typedArray);
    ColorParams colorParams = ColorParams.create(paramContext, typedArray);
    ShapeParams shapeParams = ShapeParams.create(typedArray);
    typedArray.recycle();
    return new GravitationalLoadingParams(strokeParams, colorParams, shapeParams, animationParams, true);
  }
}
