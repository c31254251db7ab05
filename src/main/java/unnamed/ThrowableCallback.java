package unnamed;

/**
 * Receives a throwable to handle.
 */
public interface ThrowableCallback {
    void handleError(Throwable throwable);
}
