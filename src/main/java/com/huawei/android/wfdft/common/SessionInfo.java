/*
 * Holds the state of one outgoing file-sharing session: the target device, the sender name and
 * description, the session ID, progress counters and the list of file paths to send. A caller sets
 * the path list and a starting index, then calls getFileAndMoveNext repeatedly. Each call turns
 * the path at the cursor into a File, records it as the current item and advances the cursor.
 * isAllFileTransfered reads the same cursor to tell when the list is used up. Byte and count
 * totals are plain values the caller keeps up to date; nothing here derives them from the list.
 */
package com.huawei.android.wfdft.common;

import java.io.File;
import java.util.ArrayList;

public class SessionInfo {
    /**
     * Cursor into mSendItemList. It starts at -1, so the caller must set a valid position before
     * getFileAndMoveNext reads from it.
     */
    private int mCurrentFileIndex = -1;

    private DeviceItemParcelable mTargetFileShareDevice;

    private String mSenderName;

    private String mSenderDescription;

    private String mSessionID = null;

    private File mCurrentSendingItem;

    private ArrayList<String> mSendItemList;

    private int mTransferStatus = -1;

    private long mSentByteSize;

    private long mTotalByteSize;

    private int mTotalCount;

    private int mSentCount = 0;

    public void setCurrentFileIndex(int index) {
        mCurrentFileIndex = index;
    }

    public int getCurrentFileIndex() {
        return mCurrentFileIndex;
    }

    public void setCurrentSendingItem(File currentItem) {
        mCurrentSendingItem = currentItem;
    }

    public File getCurrentSendingItem() {
        return mCurrentSendingItem;
    }

    public void setSendItemList(ArrayList<String> itemList) {
        mSendItemList = itemList;
    }

    public ArrayList<String> getSendItemList() {
        return mSendItemList;
    }

    public void setSenderDescription(String senderDescription) {
        this.mSenderDescription = senderDescription;
    }

    public String getSenderDescription() {
        return mSenderDescription;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSentByteSize(long sentByteSize) {
        this.mSentByteSize = sentByteSize;
    }

    public long getSentByteSize() {
        return mSentByteSize;
    }

    public void setID(String iD) {
        this.mSessionID = iD;
    }

    public String getID() {
        return mSessionID;
    }

    public void setTargetFileShareDevice(DeviceItemParcelable targetFileShareDevice) {
        mTargetFileShareDevice = targetFileShareDevice;
    }

    public DeviceItemParcelable getTargetFileShareDevice() {
        return mTargetFileShareDevice;
    }

    public void setTotalByteSize(long totalByteSize) {
        this.mTotalByteSize = totalByteSize;
    }

    public long getTotalByteSize() {
        return mTotalByteSize;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Returns null once the cursor is past the last position; otherwise it reads the path at the
     * cursor and then increments the cursor. For example, with three paths and the cursor at 2, it
     * returns the third file and leaves the cursor at 3, so the next call returns null.
     */
    public File getFileAndMoveNext() {
        String filePath;
        int totLen = mSendItemList.size();
        if (mCurrentFileIndex > (totLen - 1)) {
            return null;
        } else {
            filePath = mSendItemList.get(mCurrentFileIndex);
            mCurrentSendingItem = new File(filePath);
            mCurrentFileIndex++;
            return mCurrentSendingItem;
        }
    }

    /**
     * Uses the same bound as getFileAndMoveNext, so it is true exactly when the next call there
     * would return null; with three paths it becomes true at cursor 3.
     */
    public boolean isAllFileTransfered() {
        return mCurrentFileIndex > (mSendItemList.size() - 1);
    }

    public void setSentCount(int sentCount) {
        this.mSentCount = sentCount;
    }

    public int getSentCount() {
        return mSentCount;
    }
}
