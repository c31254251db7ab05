package unnamed;

public class SuppressedExceptionStrategy extends ExceptionStrategy {
  public void suppress(Throwable paramThrowable1, Throwable paramThrowable2) {
    ParameterChecks.checkNotNullParameter(paramThrowable1, "cause");
    ParameterChecks.checkNotNullParameter(paramThrowable2, "exception");
    // Both must be non-null, and a throwable cannot suppress itself.
    paramThrowable1.addSuppressed(paramThrowable2);
  }
}
