/*
 * Continuation guarded by an atomic decision field. resume forwards to resumeWithValue, which asks
 * tryResume first. If the field was 0, it becomes 2 and nothing is dispatched. If it was 1, the
 * value is turned into a state and dispatched to the intercepted delegate.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SingleResumeContinuation extends ResumeBase {
    /**
     * The updater changes _decision atomically without an AtomicInteger object per instance.
     */
    public static final AtomicIntegerFieldUpdater DECISION_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_decision");
    private volatile int _decision;

    @Override
    public void resumeWithValue(Object value) {
        if (tryResume()) return;
        DispatchedResumes.resumeCancellableWithDefaults(ContinuationIntrinsics.intercepted(delegate),
                CompletionStates.toState(value, delegate), null, 2, null);
    }

    /**
     * Moves the decision from 0 to 2 and returns true; returns false if it is already 1.
     */
    public final boolean tryResume() {
        // The loop retries when the compare-and-set loses a race; any value other than 0 or 1
        // throws.
        while (true) {
            int value = this._decision;
            if (value == 0) {
                if (DECISION_UPDATER.compareAndSet(this, 0, 2))
                    return true;
            } else if (value == 1) {
                return false;
            } else {
                throw new IllegalStateException("Already resumed");
            }
        }
    }

    @Override
    public void resume(Object obj) {
        resumeWithValue(obj);
    }
}
