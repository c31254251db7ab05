package com.huawei.android.wfdft.common;

import com.huawei.android.wfdft.fts.manager.SenderInfo;

public class FTSSessionInfo {

    private String mSessionID;

    private String mStatus;

    private SenderInfo mSender;

    private int mCurrFileIndex;

    public FTSSessionInfo(String id, String status, SenderInfo sender) {
        setFTSSessionID(id);
        setTransferStatus(status);
        setSender(sender);
        mCurrFileIndex = 0;
    }

    public void setSender(SenderInfo sender) {
        mSender = sender;
    }

    public SenderInfo getSender() {
        return mSender;
    }

    public int getCurrFileIndex() {
        return mCurrFileIndex;
    }

    public void setCurrFileIndex(int currentFileIndex) {
        mCurrFileIndex = currentFileIndex;
    }

    public void setFTSSessionID(String sessionID) {
        this.mSessionID = sessionID;
    }

    public String getFTSSessionID() {
        return mSessionID;
    }

    public void setTransferStatus(String transferStatus) {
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
