package unnamed;

/**
 * Base class for item states.
 */
public abstract class ItemStateBase {
    /**
     * mValueA comes from onPageScrolled. B to E come from GridColumnConfig as page, column count,
     * gap and gravity. F comes from updateFromSource's argument.
     */
    public int mValueA;

    public int mValueB;

    public int mValueC;

    public int mValueD;

    public int mValueE;

    public int mValueF;

    public boolean mFlag;

    public float mScale;

    public int mOffset;

    /** Implemented by subclasses. */
    public abstract int getCurrent();

    /** Implemented by subclasses. */
    public abstract int getStart();

    /** Implemented by subclasses. */
    public abstract int getTarget();

    /**
     * Updates the first value and the flag.
     *
     * @param valueA
     *            The new first value.
     * @param valueB
     *            Not used here.
     * @param scale
     *            Not used here.
     * @param flag
     *            The new value of flag.
     */
    public void onPageScrolled(int valueA, int valueB, float scale, boolean flag) {
        mValueA = valueA;
        mFlag = flag;
    }

    /**
     * Reloads the values from the given config and resets the state.
     *
     * @param params
     *            The config to read from.
     * @param valueF
     *            The new value of mValueF.
     * @param flag
     *            The new value of flag.
     */
    public void updateFromSource(GridColumnConfig params, int valueF, boolean flag) {
        mFlag = flag;
        mValueB = params.getPage();
        mValueC = params.getColumnCount();
        mValueD = params.getGap();
        mValueE = params.getGravity();
        mValueF = valueF;
        // Runs last, so subclasses reset using the newly loaded values and flag.
        onReset();
    }

    /** Reset data. */
    public abstract void onReset();

    /**
     * Set the offset.
     * 
     * @param offset
     *            The new offset.
     */
    public void setOffset(int offset) {
        // Only stored here, and nothing in this class reads it.
        mOffset = offset;
    }
}
