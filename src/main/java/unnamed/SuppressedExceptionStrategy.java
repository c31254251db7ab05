/*
 * Attaches the second throwable to the first as a suppressed exception, after null checks on both.
 */
package unnamed;

public class SuppressedExceptionStrategy extends ExceptionStrategy {
  public void suppress(Throwable paramThrowable1, Throwable paramThrowable2) {
    KotlinIntrinsics.checkNotNullParameter(paramThrowable1, "cause");
    KotlinIntrinsics.checkNotNullParameter(paramThrowable2, "exception");
    paramThrowable1.addSuppressed(paramThrowable2);
  }
}
