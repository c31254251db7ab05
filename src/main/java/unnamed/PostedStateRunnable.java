/*
 * Defers DropDownView.drawableStateChanged to the view's message queue. post schedules it, run
 * clears the view's postedStateRunnable field before the call, and cancel clears that field and
 * unschedules the runnable.
 */
package unnamed;

public class PostedStateRunnable implements Runnable {
    public final DropDownView view;

    public PostedStateRunnable(DropDownView view) {
        this.view = view;
    }

    public void cancel() {
        view.postedStateRunnable = null;
        view.removeCallbacks(this);
    }

    public void post() {
        view.post(this);
    }

    @Override
    public void run() {
        this.view.postedStateRunnable = null;
        this.view.drawableStateChanged();
    }
}
