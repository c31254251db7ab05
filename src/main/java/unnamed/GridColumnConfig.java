/*
 * Mutable holder for four grid-column layout integers (margin, gutter, column count and maximum
 * column count), with plain getters and setters and a debug string.
 */
package unnamed;

public class GridColumnConfig {
    public int columnCount;
    public int gutter;
    public int margin;
    public int maxColumnCount;

    public GridColumnConfig() {
        // The default instance has all four values at zero.
        this(0, 0, 0, 0);
    }

    /**
     * Arguments come in margin, gutter, column count, maximum column count order, which differs
     * from the field declaration order; no range checks are made, so negative values are stored as
     * given.
     */
    public GridColumnConfig(int margin, int gutter, int columnCount, int maxColumnCount) {
        this.margin = margin;
        this.gutter = gutter;
        this.columnCount = columnCount;
        this.maxColumnCount = maxColumnCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getGutter() {
        return this.gutter;
    }

    public void setGutter(int gutter) {
        this.gutter = gutter;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getMaxColumnCount() {
        return this.maxColumnCount;
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    @Override
    public String toString() {
        // The labels in the output carry an m prefix and differ from the field names.
        return "HwColumn{mMargin=" + this.margin + ", mGutter=" + this.gutter + ", mColumnCount=" + this.columnCount + ", mMaxColumnCount=" + this.maxColumnCount + '}';
    }
}
