package unnamed;

/**
 * Publishes one "sessionId:STATUS" value on the service's handler thread. READY_FOR_TRANSPORT and
 * FINISHED go through the current-session check; other statuses end the session first.
 */
public class TransferStatusTask implements Runnable {
    private final TransferService service;

    private final String sessionId;

    private final String finalStatus;

    public TransferStatusTask(TransferService service, String sessionId, String finalStatus) {
        this.service = service;
        this.sessionId = sessionId;
        this.finalStatus = finalStatus;
    }

    @Override
    public void run() {
        if (finalStatus.endsWith("READY_FOR_TRANSPORT") || finalStatus.endsWith("FINISHED")) {
            TransferService.forwardReadyOrFinishedStatus(service, sessionId, finalStatus);
        } else {
            TransferService.forwardOtherStatus(service, sessionId, finalStatus);
        }
    }
}
