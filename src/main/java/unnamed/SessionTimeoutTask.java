package unnamed;

/**
 * Ends a session that got no status or progress in time. The sweep of the peer's other sessions is
 * scheduled first, because onTerminated removes this session and with it the peer's UDN.
 */
public class SessionTimeoutTask implements Runnable {
    public final FileTransferManager manager;
    public final String sessionId;

    public SessionTimeoutTask(FileTransferManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        FileTransferManager.callScheduleUdnTimeout(manager, sessionId, 30000L);
        manager.onTerminated(sessionId);
    }
}
