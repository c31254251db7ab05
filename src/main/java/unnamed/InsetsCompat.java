/*
 * Immutable left, top, right and bottom inset values, with conversions to and from the platform
 * Insets and Rect types. The factory of returns the shared NONE instance for all-zero input, so
 * creation through of avoids extra zero objects. union takes the larger value on each side. equals
 * and hashCode compare all four sides, so NONE still equals a zero instance made by the
 * constructor.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;

public final class InsetsCompat {
    public static final InsetsCompat NONE = new InsetsCompat(0, 0, 0, 0);
    public final int left;

    public final int top;

    public final int right;

    public final int bottom;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Per-side maximum: (4,0,2,0) and (1,3,2,0) give (4,3,2,0), and two NONE inputs give NONE back
     * through of.
     */
    public static InsetsCompat union(InsetsCompat a, InsetsCompat b) {
        return InsetsCompat.of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom)
        );
    }

    public static InsetsCompat of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    /**
     * The rect's edge coordinates are read directly as inset amounts; no width or height is
     * computed.
     */
    public static InsetsCompat fromRect(Rect rect) {
        return InsetsCompat.of(rect.left, rect.top, rect.right, rect.bottom);
    }

    public static InsetsCompat fromInsets(Insets insets) {
        return InsetsCompat.of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Converts back to the platform type, so fromInsets followed by this yields equal values.
     */
    public Insets toPlatformInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InsetsCompat insets = (InsetsCompat) o;
        return bottom == insets.bottom
                && left == insets.left
                && right == insets.right
                && top == insets.top;
    }

    @Override
    public int hashCode() {
        // Folds the sides in left, top, right, bottom order with multiplier 31, so values that are
        // equal under equals hash the same.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" + "left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + '}';
    }
}
