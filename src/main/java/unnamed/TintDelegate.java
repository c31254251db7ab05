/*
 * Per-resource-id tinting contract: build a drawable, give a tint mode or tint list, or tint a
 * plain or layered drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public interface TintDelegate {
    Drawable createDrawable(TintResourceCache tintResourceCache, Context context, int resId);

    PorterDuff.Mode getTintMode(int resId);

    ColorStateList getTintList(Context context, int resId);

    /**
     * The implementation returns false when it does not handle the id.
     */
    boolean tintDrawable(Context context, int resId, Drawable drawable);

    boolean tintLayeredDrawable(Context context, int resId, Drawable drawable);
}
