package unnamed;

/**
 * How one throwable is recorded as suppressed by another.
 */
public abstract class ExceptionStrategy {
    /**
     * Records exception as suppressed by cause.
     */
    public abstract void suppress(Throwable cause, Throwable exception);
}
