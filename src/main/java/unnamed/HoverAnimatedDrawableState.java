/*
 * Shared constant state for HwHoverAndPressAnimatedDrawable, holding its display parameters plus a
 * target density. The copy constructor clones pathPoints but shares tintList, and recomputes
 * density from the given Resources. newDrawable(Resources) makes such a copy only when that
 * density differs, and otherwise hands this same state to the new drawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.huawei.uikit.animations.drawable.HwHoverAndPressAnimatedDrawable;

public class HoverAnimatedDrawableState extends Drawable.ConstantState {
    public boolean mutated;
    public int targetDensity;
    public int flags;
    public float opacity;
    public float[] pathPoints;
    public int animationId;
    public int frameId;
    public ColorStateList tintList;
    public int width;
    public int height;

    public HoverAnimatedDrawableState() {
        this.mutated = false;
        // DENSITY_DEFAULT (160 dpi) is the fallback until a Resources supplies a real density.
        this.targetDensity = DisplayMetrics.DENSITY_DEFAULT;
        this.flags = 0;
        this.opacity = 0.0f;
        this.pathPoints = null;
        this.animationId = -1;
        this.frameId = -1;
    }

    public HoverAnimatedDrawableState(HoverAnimatedDrawableState state, Resources resources) {
        this.mutated = false;
        this.targetDensity = DisplayMetrics.DENSITY_DEFAULT;
        this.flags = 0;
        this.opacity = 0.0f;
        this.pathPoints = null;
        this.animationId = -1;
        this.frameId = -1;
        this.flags = state.flags;
        this.opacity = state.opacity;
        if (state.pathPoints != null) {
            // Cloned so changes to one state's points do not reach the other; tintList below is
            // shared by reference.
            this.pathPoints = (float[])state.pathPoints.clone();
        }

        this.tintList = state.tintList;
        this.animationId = state.animationId;
        this.frameId = state.frameId;
        this.width = state.width;
        this.height = state.height;
        this.mutated = state.mutated;
        this.targetDensity = resolveDensity(resources, state.targetDensity);
    }

    /**
     * The access argument is unused; this and the next constructor only delegate.
     */
    public HoverAnimatedDrawableState(HoverAnimatedDrawableState state, Resources resources, HoverDrawableAccess access) {
        this(state, resources);
    }

    public HoverAnimatedDrawableState(HoverDrawableAccess access) {
        this();
    }

    /**
     * Uses the display's densityDpi when resources are given, otherwise keeps the passed density,
     * and maps 0 to DENSITY_DEFAULT; e.g. null resources with density 0 give 160.
     */
    public static int resolveDensity(Resources resources, int density) {
        if (resources != null) {
            density = resources.getDisplayMetrics().densityDpi;
        }

        if (density == 0) {
            density = DisplayMetrics.DENSITY_DEFAULT;
        }

        return density;
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }

    @Override
    public Drawable newDrawable() {
        return new HwHoverAndPressAnimatedDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
        // Same density shares this state with the new drawable; a different density gets a copy
        // carrying the new density.
        return new HwHoverAndPressAnimatedDrawable(resolveDensity(resources, this.targetDensity) != this.targetDensity ? new HoverAnimatedDrawableState(this, resources) : this, null);
    }
}
