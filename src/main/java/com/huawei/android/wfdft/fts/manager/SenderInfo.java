package com.huawei.android.wfdft.fts.manager;

/**
 * Details of one incoming session. Download size and count start at zero and change only through
 * their setters.
 */
public class SenderInfo {

    private String  mTransportDescription;

    private String  mFriendlyName;

    private int     mTotalCount;

    private long    mTotalSize;

    private String  mSessionID;

    private String  mMessage;

    private long    mDownloadSize = 0L;

    private int     mDownloadCount = 0;

    public int getmDownloadCount() {
        return mDownloadCount;
    }

    public void setmDownloadCount(int mDownloadCount) {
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

    public String getMessage() {
        return this.mMessage;
    }

    public String getFriendlyName() {
        return this.mFriendlyName;
    }

    public int getTotalCount() {
        return this.mTotalCount;
    }

    public long getTotalSize() {
        return this.mTotalSize;
    }

    public String getTransportDescription() {
        return this.mTransportDescription;
    }

    /**
     * Never returns null: a missing session ID comes back as an empty string.
     */
    public String getSenderSessionID() {
        return this.mSessionID == null ? "" : this.mSessionID;
    }
    
    public long getDownloadSize() {
        return mDownloadSize;
    }
    
    public void setDownloadSize(long downloadSize) {
        this.mDownloadSize = downloadSize;
    }
}
