package unnamed;

import com.huawei.android.wfdft.fts.TransferService$TimeoutType;

import org.cybergarage.upnp.StateVariable;

/**
 * Fires when a session (or a device check) has waited too long. While the service publishes a
 * transport status, the matching timeout broadcast is sent and the session is marked CANCELED.
 */
public class TransferTimeoutRunnable implements Runnable {
    private final TransferService service;

    private final String sessionId;

    private final TransferService$TimeoutType timeoutType;

    public TransferTimeoutRunnable(TransferService service, String sessionId, TransferService$TimeoutType timeoutType) {
        this.service = service;
        this.sessionId = sessionId;
        this.timeoutType = timeoutType;
    }

    public static TransferService$TimeoutType timeoutTypeOf(TransferTimeoutRunnable runnable) {
        return runnable.timeoutType;
    }

    public TransferService$TimeoutType getTimeoutType() {
        return timeoutType;
    }

    @Override
    public void run() {
        StateVariable transportStatus = TransferService.getTransportStatus(service);
        if (transportStatus == null) {
            return;
        }
        HwWifiDirectLog.logInfo("TransferService", "TimeoutRunnable: finalStatus is " + transportStatus.getValue()
                + " timeoutType is " + timeoutType);
        // A device check that times out closes the receiver's PIN dialog, as CancelCheckDevice does.
        if (timeoutType == TransferService$TimeoutType.CHECK_DEVICE_TIMEOUT) {
            TransferService.forwardSendBroadcast("com.huawei.wfdft.action.CANCEL_CHECK");
        }
        TransferService.forwardSendTimeoutBroadcast(service, sessionId, timeoutType);
        service.setServiceTransferStatus(sessionId, "CANCELED");
    }
}
