/*
 * Holds the data for one transfer session: its ID, the sender's friendly name, a message, a
 * transport description, the expected totals and the running progress counters. The constructor
 * fixes the descriptive strings, while totals and progress stay mutable through setters. No field
 * is validated or synchronized, so keeping the counts consistent with each other, such as success
 * count against finished count, is left to the code that updates them.
 */
package unnamed;

public class SenderInfo {

    private String  mTransportDescription;

    private String  mFriendlyName;

    /**
     * Expected totals; mTotalSize is read and written through getTotalBytes and setTotalBytes.
     */
    private int     mTotalCount;

    private long    mTotalSize;

    private String  mSessionID;

    private String  mMessage;

    /**
     * Progress counters start at zero. mDownloadCount is exposed only as the finished count.
     */
    private long    mDownloadSize = 0L;

    private int     mDownloadCount = 0;

    private int     mSuccessCount = 0;

    public int getFinishedCount() {
        return mDownloadCount;
    }

    public void setFinishedCount(int mDownloadCount) {
        this.mDownloadCount = mDownloadCount;
    }

    public SenderInfo(String sessionID, String friendlyName, String msg,
            String transport, int totalCount, long totalSize) {
        this.mSessionID = sessionID;
        this.mFriendlyName = friendlyName;
        this.mMessage = msg;
        this.mTransportDescription = transport;
        this.mTotalCount = totalCount;
        this.mTotalSize = totalSize;
    }

    /**
     * The totals start at zero and are set through setTotalCount and setTotalBytes.
     */
    public SenderInfo(String sessionID, String friendlyName, String msg, String transport) {
        this(sessionID, friendlyName, msg, transport, 0, 0L);
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public void setTotalBytes(long totalBytes) {
        this.mTotalSize = totalBytes;
    }

    /**
     * Items downloaded completely; unlike the finished count, failed items are not counted.
     */
    public int getSuccessCount() {
        return mSuccessCount;
    }

    public void setSuccessCount(int successCount) {
        this.mSuccessCount = successCount;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public String getSenderName() {
        return this.mFriendlyName;
    }

    public int getTotalCount() {
        return this.mTotalCount;
    }

    public long getTotalBytes() {
        return this.mTotalSize;
    }

    public String getDescription() {
        return this.mTransportDescription;
    }

    /**
     * Never returns null: a null session ID comes back as an empty string, so callers can compare
     * it without a null check.
     */
    public String getSessionId() {
        return this.mSessionID == null ? "" : this.mSessionID;
    }
    
    public long getDownloadBytes() {
        return mDownloadSize;
    }
    
    public void setDownloadBytes(long downloadSize) {
        this.mDownloadSize = downloadSize;
    }
}
