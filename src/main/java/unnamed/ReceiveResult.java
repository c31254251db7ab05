/*
 * Immutable value that holds one session's transfer count, failed count, failure reason and
 * direction. All four are fixed in the constructor and only read through the getters.
 */
package unnamed;

/**
 * One session's counts for the transfercountinfo table.
 */
public class ReceiveResult {
    private final int transferCount;
    private final int failedCount;
    private final int failedReason;
    private final int direction;

    public ReceiveResult(int transferCount, int failedCount, int failedReason, int direction) {
        this.transferCount = transferCount;
        this.failedCount = failedCount;
        this.failedReason = failedReason;
        this.direction = direction;
    }

    public int getTransferCount() {
        return transferCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getFailedReason() {
        return failedReason;
    }

    public int getDirection() {
        return direction;
    }
}
