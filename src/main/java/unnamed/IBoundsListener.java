package unnamed;

/**
 * Receives the loading area's edges in left, top, right, bottom order.
 */
public interface IBoundsListener {

    /**
     * Set the loading bounds.
     * 
     * @param left
     *            left position
     * @param top
     *            top position
     * @param right
     *            right position
     * @param bottom
     *            bottom position
     */
    void setBounds(float left, float top, float right, float bottom);
}
