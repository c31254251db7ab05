/*
 * Delivers an already loaded typeface to its callback on whatever thread runs this task.
 */
package unnamed;

import android.graphics.Typeface;

public class TypefaceRunnable implements Runnable {
    public final TypefaceCallback callback;
    public final Typeface typeface;

    public TypefaceRunnable(TypefaceRequest typefaceRequest, TypefaceCallback callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        // The callback receives the stored typeface, even if that is null.
        callback.onTypefaceRetrieved(typeface);
    }
}
