/*
 * Manages the tint of a CheckedTextView's check mark and loads the check mark settings from XML
 * attributes. Each tint setter records its value, flags it as set and calls applyCheckMarkTint.
 * That method then builds a mutated, tinted copy of the current check mark and puts it back on the
 * view. loadFromAttributes picks the drawable, preferring checkMarkCompat over android:checkMark,
 * and then applies any tint and tint mode found in the attributes.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextViewHelper {
    public final CheckedTextView view;
    /**
     * The has flags tell "never set" apart from "set to null". setCheckMarkTintList(null) still
     * marks the list as set, so the next apply passes a null tint list.
     */
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = null;
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    /**
     * Read and flipped only by toggleSkipGuard.
     */
    public boolean skipNextApply;

    public CheckedTextViewHelper(CheckedTextView view) {
        this.view = view;
    }

    public ColorStateList getCheckMarkTintList() {
        return this.tintList;
    }

    public void setCheckMarkTintList(ColorStateList tintList) {
        this.tintList = tintList;
        this.hasTintList = true;
        this.applyCheckMarkTint();
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.tintMode;
    }

    public void setCheckMarkTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        this.hasTintMode = true;
        this.applyCheckMarkTint();
    }

    public void applyCheckMarkTint() {
        Drawable drawable = CheckMarkDrawableHelper.getCheckMarkDrawable(this.view);
        // Does nothing without a check mark drawable, or while neither a tint list nor a tint mode
        // has been set.
        if (drawable != null && (this.hasTintList || this.hasTintMode)) {
            // mutate() keeps the tint from reaching other drawables that share the same constant
            // state.
            drawable = DrawableCompatHelper.wrap(drawable).mutate();
            if (this.hasTintList) {
                DrawableCompatHelper.setTintList(drawable, this.tintList);
            }

            if (this.hasTintMode) {
                DrawableCompatHelper.setTintMode(drawable, this.tintMode);
            }

            // Pushes the view's current state so that a stateful tint list shows the color for
            // that state at once.
            if (drawable.isStateful()) {
                drawable.setState(this.view.getDrawableState());
            }

            this.view.setCheckMarkDrawable(drawable);
        }

    }

    /**
     * Alternates between applying the tint and skipping the next call.
     */
    public void toggleSkipGuard() {
        // Starting from false, the first call applies the tint, the second only clears the flag,
        // and the third applies again.
        if (this.skipNextApply) {
            this.skipNextApply = false;
        } else {
            this.skipNextApply = true;
            this.applyCheckMarkTint();
        }
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        int[] styleable = StyleableIds.CheckedTextView;
        // The attribute data is saved on the view before any value is read.
        TypedArrayWrapper typedArray = TypedArrayWrapper.obtainStyledAttributes(context, attrs, styleable, defStyleAttr, 0);
        ViewHelper.saveAttributeData(this.view, this.view.getContext(), styleable, attrs, typedArray.getTypedArray(),
                defStyleAttr, 0);

        try {
            boolean loaded = false;
            int resourceId;
            // A checkMarkCompat id of 0, or one that cannot be resolved, leaves loaded false, so
            // android:checkMark is tried next.
            if (typedArray.hasValue(StyleableIds.CheckedTextView_checkMarkCompat)) {
                resourceId = typedArray.getResourceId(StyleableIds.CheckedTextView_checkMarkCompat, 0);
                if (resourceId != 0) {
                    try {
                        this.view.setCheckMarkDrawable(DrawableResources.getDrawable(this.view.getContext(), resourceId));
                        loaded = true;
                    } catch (Resources.NotFoundException e) {
                        // falls back to android:checkMark below
                    }
                }
            }

            if (!loaded) {
                if (typedArray.hasValue(StyleableIds.CheckedTextView_android_checkMark)) {
                    resourceId = typedArray.getResourceId(StyleableIds.CheckedTextView_android_checkMark, 0);
                    if (resourceId != 0) {
                        this.view.setCheckMarkDrawable(DrawableResources.getDrawable(this.view.getContext(), resourceId));
                    }
                }
            }

            if (typedArray.hasValue(StyleableIds.CheckedTextView_checkMarkTint)) {
                CheckMarkDrawableHelper.setCheckMarkTintList(this.view,
                        typedArray.getColorStateList(StyleableIds.CheckedTextView_checkMarkTint));
            }

            if (typedArray.hasValue(StyleableIds.CheckedTextView_checkMarkTintMode)) {
                CheckMarkDrawableHelper.setCheckMarkTintMode(this.view, TintModeConverter.parseTintMode(
                        typedArray.getInt(StyleableIds.CheckedTextView_checkMarkTintMode, -1), (PorterDuff.Mode) null));
            }

        } finally {
            // Recycled in finally so the typed array is released even when a drawable lookup
            // throws.
            typedArray.recycle();
        }
    }
}
