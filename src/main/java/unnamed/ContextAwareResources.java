/*
 * Resources wrapper whose getDrawable loads the drawable and, while the Context is still
 * reachable, has TintResourceCache tint it by resource id; the Context is held through a
 * WeakReference so this wrapper alone does not keep it alive.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextAwareResources extends DelegatingResources {
    public final WeakReference contextRef;

    public ContextAwareResources(Context context, Resources resources) {
        super(resources);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public Drawable getDrawable(int resId) {
        Drawable drawable = loadDrawable(resId);
        Context context = (Context)contextRef.get();

        // If loading returned null or the Context has been collected, the drawable is returned
        // untinted.
        if (drawable != null && context != null) {
            TintResourceCache.getInstance().tintDrawable(context, resId, drawable);
        }

        return drawable;
    }
}
