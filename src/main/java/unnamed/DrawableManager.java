/*
 * Process-wide singleton facade that forwards drawable, tint-list and cache calls to
 * TintResourceCache. createInstance builds the single instance and installs a DrawableTintDelegate
 * on the shared cache the first time only, and getInstance calls it lazily. Static methods lock on
 * the class, while instance methods lock on the DrawableManager object, so the two groups use
 * different locks. The static color-filter and tint helpers need no instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class DrawableManager {

    /**
     * Default tint blend mode, returned by getTintMode.
     */
    public static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    public static DrawableManager instance;

    public TintResourceCache delegate;

    public static PorterDuff.Mode getTintMode() {
        return tintMode;
    }

    public static synchronized DrawableManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public static synchronized PorterDuffColorFilter getColorFilter(int paramInt, PorterDuff.Mode paramMode) {
        return TintResourceCache.getColorFilter(paramInt, paramMode);
    }

    public static synchronized void createInstance() {
        // The null check inside the class lock keeps repeat calls from replacing the instance or
        // its delegate.
        if (instance == null) {
            instance = new DrawableManager();
            instance.delegate = TintResourceCache.getInstance();
            instance.delegate.setDelegate(new DrawableTintDelegate());
        }
    }

    public static void applyTint(Drawable paramDrawable, TintInfo paramTintInfo, int[] paramArrayOfInt) {
        TintResourceCache.applyTint(paramDrawable, paramTintInfo, paramArrayOfInt);
    }

    public synchronized Drawable getDrawable(Context paramContext, int paramInt) {
        return delegate.getDrawable(paramContext, paramInt);
    }

    public synchronized Drawable getDrawableWithFlag(Context paramContext, int paramInt, boolean paramBoolean) {
        return delegate.getDrawableWithFlag(paramContext, paramInt, paramBoolean);
    }

    public synchronized ColorStateList getColorStateList(Context paramContext, int paramInt) {
        return delegate.getTintList(paramContext, paramInt);
    }

    public synchronized void clearCache(Context paramContext) {
        delegate.clearCache(paramContext);
    }
}
