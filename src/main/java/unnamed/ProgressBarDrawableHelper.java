/*
 * Rebuilds a progress bar's drawables from two styled attributes, index 0 for the indeterminate
 * drawable and index 1 for the progress drawable. tileify walks wrappers and layer lists
 * recursively and turns each bitmap into a rounded shape painted with a repeating shader. Layers
 * whose id matches either of two ids get a ClipDrawable. The first bitmap met is kept in
 * tileBitmap. convertAnimation applies the same treatment, with clipping, to every frame of an
 * AnimationDrawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDrawableHelper
{
  public static final int[] ATTRS = { 16843067, 16843068};
  public final ProgressBar progressBar;
  public Bitmap tileBitmap;
  
  public ProgressBarDrawableHelper(ProgressBar progressBar) {
	this.progressBar = progressBar;
  }
  
  public final Shape createCornerShape()
  {
    // Corner radius 5 for each of the eight x/y radii entries, with no inner cut-out.
    Shape localRoundRectShape = new RoundRectShape(new float[] { 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F }, null, null);
    return localRoundRectShape;
  }
  
  public Bitmap getTileBitmap()
  {
    return tileBitmap;
  }
  
  public void applyAttributes(AttributeSet attrs, int defStyleAttr)
  {
    // The typed array is recycled at the end, after both drawables are read.
    TypedArrayWrapper typedArray = TypedArrayWrapper.obtain(progressBar.getContext(), attrs, ATTRS, defStyleAttr, 0);
    Drawable drawable = typedArray.getDrawable(0);
    if (drawable != null) {
      progressBar.setIndeterminateDrawable(convertAnimation(drawable));
    }
    drawable = typedArray.getDrawable(1);
    if (drawable != null) {
      progressBar.setProgressDrawable(tileify(drawable, false));
    }
    typedArray.recycle();
  }
  
  public final Drawable convertAnimation(Drawable pFrameDrawable)
  {
    Drawable outDrawable = pFrameDrawable;
    // Non-animation drawables are returned unchanged; an animation is rebuilt frame by frame, with
    // the same one-shot flag and frame durations.
    if ((pFrameDrawable instanceof AnimationDrawable))
    {
      AnimationDrawable in = (AnimationDrawable)pFrameDrawable;
      int frameCount = in.getNumberOfFrames();
      AnimationDrawable out = new AnimationDrawable();
      
      out.setOneShot(in.isOneShot());
      for (int i = 0; i < frameCount; i++)
      {
        Drawable frame = tileify(in.getFrame(i), true);
        // Each clipped frame and the new animation are set to level 10000.
        frame.setLevel(10000);
        out.addFrame(frame, in.getDuration(i));
      }
      
      out.setLevel(10000);
      outDrawable = out;
    }
    return outDrawable;
  }
  
  /**
   * Returns a drawable with the same structure in which bitmaps are replaced; wrappers are changed
   * in place, while layer lists and bitmaps yield new objects.
   */
  public Drawable tileify(Drawable drawable, boolean clip) {
    Drawable tileifiedDrawable = drawable;
    if ((drawable instanceof DrawableWrapper))
    {
      DrawableWrapper wrapper = (DrawableWrapper)drawable;
      Drawable inner = wrapper.getWrappedDrawable();
      if (inner != null) {
        wrapper.setWrappedDrawable(tileify(inner, clip));
      }
    }
    else
    {
      if ((drawable instanceof LayerDrawable))
      {
        LayerDrawable background = (LayerDrawable)drawable;
        int N = background.getNumberOfLayers();
        Drawable[] outDrawables = new Drawable[N];
        
        for (int i = 0; i < N; i++) {
          int id = background.getId(i);
          // Only layers with one of these two ids are clipped; the other layers pass on no
          // clipping.
          outDrawables[i] = tileify(background.getDrawable(i), (id == 16908301) || (id == 16908303));
        }
          
        LayerDrawable newBg = new LayerDrawable(outDrawables);
        for (int i = 0; i < N; i++)
        {
          newBg.setId(i, background.getId(i));
          // Extra layer attributes are copied only on API 23 and up.
          if (Build.VERSION.SDK_INT >= 23) {
            LayerDrawableUtils.copyLayerAttributes(background, newBg, i);
          }
        }
        
        tileifiedDrawable = newBg;
      }
      else if ((drawable instanceof BitmapDrawable))
      {
        BitmapDrawable bitmap = (BitmapDrawable)drawable;
        final Bitmap sampleTile = bitmap.getBitmap();
        // Only the first bitmap tileified is kept; later ones do not replace it.
        if (tileBitmap == null) {
          tileBitmap = sampleTile;
        }
        
        ShapeDrawable trimmed = new ShapeDrawable(createCornerShape());
        tileifiedDrawable = trimmed;
        
        // Repeats horizontally and clamps vertically, keeping the source paint's color filter.
        BitmapShader bitmapShader = new BitmapShader(sampleTile, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        
        ((ShapeDrawable)tileifiedDrawable).getPaint().setShader(bitmapShader);
        ((ShapeDrawable)tileifiedDrawable).getPaint().setColorFilter(bitmap.getPaint().getColorFilter());

        if (clip)
          tileifiedDrawable = new ClipDrawable(tileifiedDrawable, 3, 1);
      }
    }
    return tileifiedDrawable;
  }
}
