package unnamed;

/**
 * Result counts of one transfer session, for the result notification and the history screens.
 * The direction is 1 for sending and 2 for receiving.
 */
public class SendResultInfo {
    private final int sessionId;

    private final int successCount;

    private final int failedCount;

    private final int direction;

    private final String deviceName;

    public SendResultInfo(int sessionId, int successCount, int failedCount, int direction,
            String deviceName) {
        this.sessionId = sessionId;
        this.successCount = successCount;
        this.failedCount = failedCount;
        this.direction = direction;
        this.deviceName = deviceName;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getDirection() {
        return direction;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
