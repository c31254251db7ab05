/*
 * Copies one layer's gravity, width, height and all six insets (left, right, top, bottom, start,
 * end) from the first LayerDrawable to the same index of the second. Both drawables must have a
 * layer at index n. These LayerDrawable methods need API level 23.
 */
package unnamed;

import android.graphics.drawable.LayerDrawable;

public class LayerDrawableUtils {
    /**
     * Both the source and target are read and written at the same index, so layers are not
     * remapped.
     */
    public static void copyLayerAttributes(LayerDrawable layerDrawable, LayerDrawable layerDrawable2, int n) {
        int n2 = layerDrawable.getLayerGravity(n);
        layerDrawable2.setLayerGravity(n, n2);
        n2 = layerDrawable.getLayerWidth(n);
        layerDrawable2.setLayerWidth(n, n2);
        n2 = layerDrawable.getLayerHeight(n);
        layerDrawable2.setLayerHeight(n, n2);
        n2 = layerDrawable.getLayerInsetLeft(n);
        layerDrawable2.setLayerInsetLeft(n, n2);
        n2 = layerDrawable.getLayerInsetRight(n);
        layerDrawable2.setLayerInsetRight(n, n2);
        n2 = layerDrawable.getLayerInsetTop(n);
        layerDrawable2.setLayerInsetTop(n, n2);
        n2 = layerDrawable.getLayerInsetBottom(n);
        layerDrawable2.setLayerInsetBottom(n, n2);
        n2 = layerDrawable.getLayerInsetStart(n);
        layerDrawable2.setLayerInsetStart(n, n2);
        n2 = layerDrawable.getLayerInsetEnd(n);
        layerDrawable2.setLayerInsetEnd(n, n2);
    }
}
