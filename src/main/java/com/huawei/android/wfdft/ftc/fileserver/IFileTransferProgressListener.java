package com.huawei.android.wfdft.ftc.fileserver;

/**
 * Per-session transfer callbacks; onProgress and onFinished receive bytes counted since the
 * previous report.
 */
public interface IFileTransferProgressListener {
    public void onStarted(String sessionID);
    public void onProgress(String sessionId, long progress);
    public void onFinished(String sessionID, long size);
    public void onTerminated(String sessionID);
}
