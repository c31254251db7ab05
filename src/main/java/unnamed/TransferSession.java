/*
 * Mutable holder for one file-transfer session. sendItems is a list of path strings that nextFile
 * walks using currentIndex, and isFinished uses the same end test, so the two agree on when the
 * list is used up. Title, tag, total size, status, error text, peer device, start time and
 * transfer type are stored through plain setters and getters. The constructor sets currentIndex to
 * −1, status to 0 and errorMessage to null.
 */
package unnamed;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

import java.io.File;
import java.util.ArrayList;

public class TransferSession {
    private static final String TAG = "SessionInfo";

    public int currentIndex;
    /**
     * Elements are read as String paths in nextFile.
     */
    public ArrayList sendItems;
    /**
     * Last file handed out by nextFile, or the value set by setCurrentFile.
     */
    public File currentFile;
    public String sessionTitle;
    public String sessionTag;
    public long totalSize;
    public int status;
    public String errorMessage;
    public DeviceItemParcelable peerDevice;
    public long startTime;
    public int transferType;

    public TransferSession() {
        this.currentIndex = -1;
        this.errorMessage = null;
        this.status = 0;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }
    public File getCurrentFile() {
        return this.currentFile;
    }

    /**
     * Get next file and move index forward
     *
     * @return the file at the current index, or null if none is left
     */
    public File nextFile() {
        if (this.sendItems == null) {
            HwWifiDirectLog.warn(TAG, "mSendItemList is null");
            return null;
        }

        int listSize = this.sendItems.size();
        // Past the last position, this returns null without moving the index. Example: 3 items at
        // index 3 gives 3 > 2, so null; an empty list at index 0 gives 0 > −1, so null.
        if (currentIndex > listSize - 1) {
            return null;
        }

        // The file at the current index is returned, and the index then advances, so currentIndex
        // always names the next file to hand out. Example: 3 items at index 2 returns item 2 and
        // leaves the index at 3.
        this.currentFile = new File((String) this.sendItems.get(currentIndex));
        this.currentIndex += 1;
        return this.currentFile;
    }

    public ArrayList getSendItems() {
        // Returns the stored list itself, so changes made through it affect nextFile.
        return this.sendItems;
    }

    public String getSessionTitle() {
        return this.sessionTitle;
    }

    public String getSessionTag() {
        return this.sessionTag;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getStatus() {
        return this.status;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public DeviceItemParcelable getPeerDevice() {
        return this.peerDevice;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getTransferType() {
        return this.transferType;
    }

    public boolean isFinished() {
        // A missing list counts as finished, matching the null that nextFile returns.
        if (this.sendItems == null) {
            HwWifiDirectLog.warn(TAG, "mSendItemList is null");
            return true;
        }
        return (currentIndex > sendItems.size() - 1);
    }

    public void setCurrentIndex(int paramInt) {
        this.currentIndex = paramInt;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public void setSendItems(ArrayList sendItems) {
        this.sendItems = sendItems;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPeerDevice(DeviceItemParcelable peerDevice) {
        this.peerDevice = peerDevice;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }
}
