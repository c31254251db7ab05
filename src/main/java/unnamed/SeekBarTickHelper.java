/*
 * Adds tick marks to a SeekBar on top of ProgressBarDrawableHelper. applyAttributes reads the
 * thumb, tick mark, tick tint list and tint mode from the AppCompatSeekBar styleable, then
 * applyTickTint wraps and tints the tick drawable. drawTickMarks paints max + 1 evenly spaced
 * ticks across the padded width at the vertical center, while refreshDrawableState,
 * jumpToCurrentState and setTickMark keep the drawable's state, callback and layout direction in
 * step with the SeekBar.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarTickHelper extends ProgressBarDrawableHelper {
    public Drawable tickMarkDrawable;

    public ColorStateList tickTintList = null;

    public PorterDuff.Mode tickTintMode = null;

    public boolean hasTickTint = false;

    public boolean hasTickTintMode = false;

    public final SeekBar seekBar;

    public SeekBarTickHelper(SeekBar view) {
        super(view);
        this.seekBar = view;
    }

    @Override
    public void applyAttributes(AttributeSet attributeSet, int defStyleAttr) {
        super.applyAttributes(attributeSet, defStyleAttr);
        Context context = this.seekBar.getContext();
        int[] styleable = StyleableIds.AppCompatSeekBar;
        TypedArrayWrapper attributes = TypedArrayWrapper.obtain(context, attributeSet, styleable, defStyleAttr, 0);
        SeekBar view = this.seekBar;
        ViewCompatUtils.saveAttributeDataForStyleable(view, view.getContext(), styleable, attributeSet, attributes.getWrappedTypedArray(), defStyleAttr, 0);
        Drawable thumb = attributes.getDrawableIfKnown(StyleableIds.AppCompatSeekBar_android_thumb);
        if (thumb != null) {
            this.seekBar.setThumb(thumb);
        }
        // setTickMark applies tint with the flags as they stand now; the applyTickTint call at the
        // end reapplies once the tint attributes have been read.
        setTickMark(attributes.getDrawable(StyleableIds.AppCompatSeekBar_tickMark));
        int tintModeIndex = StyleableIds.AppCompatSeekBar_tickMarkTintMode;
        if (attributes.hasValue(tintModeIndex)) {
            this.tickTintMode = TintModeConverter.parseTintMode(attributes.getInt(tintModeIndex, -1), this.tickTintMode);
            this.hasTickTintMode = true;
        }
        int tintIndex = StyleableIds.AppCompatSeekBar_tickMarkTint;
        if (attributes.hasValue(tintIndex)) {
            this.tickTintList = attributes.getColorStateList(tintIndex);
            this.hasTickTint = true;
        }
        // Nothing is read from attributes after this point, so the TypedArray can be recycled
        // here.
        attributes.recycle();
        applyTickTint();
    }

    public final void applyTickTint() {
        Drawable drawable = this.tickMarkDrawable;
        if (drawable != null && (this.hasTickTint || this.hasTickTintMode)) {
            // mutate() gives the drawable its own state so tinting does not alter other drawables
            // from the same resource; the wrapped result replaces the field.
            Drawable mutate = DrawableCompatHelper.wrap(drawable.mutate());
            this.tickMarkDrawable = mutate;
            if (this.hasTickTint) {
                DrawableCompatHelper.setTintList(mutate, this.tickTintList);
            }
            if (this.hasTickTintMode) {
                DrawableCompatHelper.setTintMode(this.tickMarkDrawable, this.tickTintMode);
            }
            if (this.tickMarkDrawable.isStateful()) {
                // Syncs the newly wrapped drawable with the SeekBar's current state so the tint
                // resolves to the right color.
                this.tickMarkDrawable.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        int max;
        // Nothing is drawn without a drawable or when max is 1 or less.
        if (this.tickMarkDrawable == null || (max = this.seekBar.getMax()) <= 1) {
            return;
        }
        int intrinsicWidth = this.tickMarkDrawable.getIntrinsicWidth();
        int intrinsicHeight = this.tickMarkDrawable.getIntrinsicHeight();
        int halfHeight = 1;
        // A negative intrinsic size (no intrinsic size) falls back to a half-extent of 1, keeping
        // the bounds centered on the origin.
        int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
        if (intrinsicHeight >= 0) {
            halfHeight = intrinsicHeight / 2;
        }
        this.tickMarkDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        // Example: width 220, padding 10 on each side and max 4 give spacing 50, so ticks land at
        // x = 10, 60, 110, 160, 210.
        float spacing = (float) (this.seekBar.getWidth() - this.seekBar.getPaddingLeft() - this.seekBar.getPaddingRight()) / max;
        // The loop's translations accumulate, so the saved count is restored afterwards.
        int save = canvas.save();
        canvas.translate((float) this.seekBar.getPaddingLeft(), (float) (this.seekBar.getHeight() / 2));
        for (int index = 0; index <= max; index++) {
            this.tickMarkDrawable.draw(canvas);
            canvas.translate(spacing, 0.0f);
        }
        canvas.restoreToCount(save);
    }

    public void refreshDrawableState() {
        Drawable drawable = this.tickMarkDrawable;
        // Invalidates only when setState reports that the drawable's appearance changed.
        if (drawable != null && drawable.isStateful() && drawable.setState(this.seekBar.getDrawableState())) {
            this.seekBar.invalidateDrawable(drawable);
        }
    }

    public void jumpToCurrentState() {
        Drawable drawable = this.tickMarkDrawable;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    public void setTickMark(Drawable drawable) {
        Drawable previous = this.tickMarkDrawable;
        if (previous != null) {
            // Detaches the old drawable's callback so it no longer invalidates the SeekBar.
            previous.setCallback(null);
        }
        this.tickMarkDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this.seekBar);
            DrawableCompatHelper.setLayoutDirection(drawable, ViewCompatUtils.getLayoutDirection(this.seekBar));
            if (drawable.isStateful()) {
                drawable.setState(this.seekBar.getDrawableState());
            }
            applyTickTint();
        }
        this.seekBar.invalidate();
    }
}
