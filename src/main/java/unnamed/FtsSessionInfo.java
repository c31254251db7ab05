/*
 * Tracks one receiving session: its ID, a status string, the SenderInfo describing the sender, and
 * an index into the sender's files that starts at 0. isAllFileDownloaded compares that index with
 * the sender's total count, so the sender must be set before it is called.
 */
package unnamed;

public class FtsSessionInfo {

    private String mSessionID;

    private String mStatus;

    private SenderInfo mSender;

    private int mCurrFileIndex;

    public FtsSessionInfo(String id, String status, SenderInfo sender) {
        setFTSSessionID(id);
        setStatus(status);
        setSender(sender);
        mCurrFileIndex = 0;
    }

    public void setSender(SenderInfo sender) {
        mSender = sender;
    }

    public SenderInfo getSenderInfo() {
        return mSender;
    }

    public int getCurrentIndex() {
        return mCurrFileIndex;
    }

    public void setCurrentIndex(int currentFileIndex) {
        mCurrFileIndex = currentFileIndex;
    }

    public void setFTSSessionID(String sessionID) {
        this.mSessionID = sessionID;
    }

    public String getSessionId() {
        return mSessionID;
    }

    public void setStatus(String transferStatus) {
        this.mStatus = transferStatus;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean isAllFileDownloaded() {
        // the current index points one past the last downloaded file
        if (mCurrFileIndex - 1 == mSender.getTotalCount()) {
            return true;
        } else {
            return false;
        }
    }
}
