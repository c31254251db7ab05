/*
 * Callback contract notified with a SenderInfo on connect, disconnect, start and stop.
 */
package unnamed;

public interface ConnectionStateListener {
    void onConnected(SenderInfo senderInfo);

    void onDisconnected(SenderInfo senderInfo);

    void onStarted(SenderInfo senderInfo);

    void onStopped(SenderInfo senderInfo);
}
