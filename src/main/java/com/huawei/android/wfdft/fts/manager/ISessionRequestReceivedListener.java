/*
 * Callback interface with one method per kind of session request (cancel, create, ready), each
 * handed the SenderInfo for that session.
 */
package com.huawei.android.wfdft.fts.manager;

public interface ISessionRequestReceivedListener {
    public abstract void onCancelSessionRequested(SenderInfo senderInfo);

    public abstract void onCreateSessionRequested(SenderInfo senderInfo);

    public abstract void onReadySessionRequested(SenderInfo senderInfo);
}
