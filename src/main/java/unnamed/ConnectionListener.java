/*
 * Listener interface for start, stop, integer progress, cancel, finish and boolean state-change
 * events.
 */
package unnamed;

public interface ConnectionListener {

    void onStart();

    void onStop();

    void onProgress(int result);

    void onCancel();

    void onFinish();

    void onStateChanged(boolean result);
}
