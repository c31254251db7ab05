/*
 * Reports a session's start, progress, finished size and termination, each by session ID.
 */
package unnamed;

public interface TransferCallback {
    public void onStarted(String sessionID);
    public void onProgress(String sessionId, long progress);
    public void onFinished(String sessionID, long size);
    public void onTerminated(String sessionID);
}
