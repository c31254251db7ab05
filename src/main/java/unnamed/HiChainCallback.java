/*
 * One authentication session calls these six methods. Each receives bytes, an operation code or
 * nothing.
 */
package unnamed;

/**
 * Events of one device-authentication session.
 */
public interface HiChainCallback {
    void onSessionKeyReturned(byte[] sessionKey);

    void onDataTransmit(byte[] data);

    void onAuthReady();

    void onAuthSuccess();

    void onUnBindFinish(int operationCode);

    void onAuthFailed();
}
