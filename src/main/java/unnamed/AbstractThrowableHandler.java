/*
 * Abstract base whose subclasses decide how a thrown error is handled.
 */
package unnamed;

public abstract class AbstractThrowableHandler implements ThrowableCallback {
  public abstract void handleError(Throwable paramThrowable);
}
