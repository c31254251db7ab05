package unnamed;

import java.util.LinkedList;

/**
 * Starts confirmed sessions one at a time: it waits until a session is queued and none is running,
 * then makes the first queued session current and marks it READY_FOR_TRANSPORT. The dummy session
 * with a null id, queued by stopSessionQueueManager, only wakes it to stop.
 */
public class SessionQueueManager extends Thread {
    private final TransferService service;

    private volatile boolean isRunning = true;

    public SessionQueueManager(TransferService service) {
        this.service = service;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void run() {
        Object lock = TransferService.getConfirmedLock(service);
        LinkedList queue = TransferService.getConfirmedQueue(service);
        try {
            while (isRunning) {
                FtsSessionInfo session;
                synchronized (lock) {
                    while (queue.isEmpty() || TransferService.isCurrentSessionRunning(service)) {
                        lock.wait();
                    }
                    if (!isRunning) {
                        break;
                    }
                    service.setCurrentSessionRunning(true);
                    session = (FtsSessionInfo) queue.removeFirst();
                    TransferService.setCurrentSession(service, session);
                }
                if (session != null && session.getSessionId() != null) {
                    service.setServiceTransferStatus(session.getSessionId(), "READY_FOR_TRANSPORT");
                }
            }
        } catch (InterruptedException e) {
            HwWifiDirectLog.logError("TransferService", "SessionQueueManager interrupted");
        }
    }
}
