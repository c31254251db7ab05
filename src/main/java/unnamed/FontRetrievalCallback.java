/*
 * Receives an asynchronously retrieved typeface and passes it, with the weakly held target, to
 * TypefaceManager.applyTypeface. On API 28 and up, a weight other than -1 rebuilds the typeface
 * with that weight and the style's italic bit. A failed retrieval applies nothing.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;

import java.lang.ref.WeakReference;

public class FontRetrievalCallback extends TypefaceCallback {
    public final TypefaceManager resultHandler;
    public final WeakReference targetView;
    public final int weight;
    public final int style;

    public FontRetrievalCallback(TypefaceManager resultHandler, int weight, int style, WeakReference targetView) {
        this.resultHandler = resultHandler;
        this.weight = weight;
        this.style = style;
        this.targetView = targetView;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28) {
            // -1 means no weight was requested, so the typeface is used as retrieved.
            int weight = this.weight;
            if (weight != -1) {
                // bit 2 of the style marks italic
                typeface = TypefaceStyleHelper.create(typeface, weight, (this.style & 2) != 0);
            }
        }

        this.resultHandler.applyTypeface(this.targetView, typeface);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
    }
}
