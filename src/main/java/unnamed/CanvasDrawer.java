package unnamed;

import android.graphics.Canvas;

/**
 * Draws onto the given canvas.
 */
public interface CanvasDrawer {
    void draw(Canvas canvas);
}
