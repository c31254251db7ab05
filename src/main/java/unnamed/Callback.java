package unnamed;

/**
 * Told the outcome of a session command (CloseSession or CancelSession) once it was posted.
 */
public interface Callback {
    void onCompleted(boolean result);
}
