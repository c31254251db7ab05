package com.huawei.android.wfdft.common;

import java.io.Serializable;

/**
 * One row of a history list, shared by the sent-files and received-files screens and their
 * adapters. Each meaning has one field; the screens and adapters reach it under the names they
 * use (for example name, fileName and title are the same text).
 */
public class TransferFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    /**
     * Number of failed files of a failed summary row.
     */
    private int count;

    /**
     * File name, or the summary text of a failed row.
     */
    private String name;

    /**
     * The peer device's friendly name.
     */
    private String subtitle;

    /**
     * Status text: the result with the size, or the failure reason.
     */
    private String description;

    /**
     * Completion time as "yyyy-MM-dd HH:mm"; null when the row has none.
     */
    private String time;

    private int iconRes;

    private String path;

    private int reason;

    private String sessionId;

    private String deviceId;

    /**
     * Size already formatted for display.
     */
    private String fileSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String fileName) {
        this.name = fileName;
    }

    public String getTitle() {
        return name;
    }

    public String getTransferTitle() {
        return name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDeviceName() {
        return subtitle;
    }

    public void setDeviceName(String deviceName) {
        this.subtitle = deviceName;
    }

    public String getTargetDevice() {
        return subtitle;
    }

    public String getFriendlyName() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatusText(String statusText) {
        this.description = statusText;
    }

    public String getCompleteText() {
        return description;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * A row without a time gives "", which the adapter shows as no date.
     */
    public String getCompleteDate() {
        return time == null ? "" : time;
    }

    public String getCompleteTime() {
        return time;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }

    public void setIconResId(int iconResId) {
        this.iconRes = iconResId;
    }

    public int getImageViewId() {
        return iconRes;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReasonType() {
        return reason;
    }

    public void setReasonType(int reasonType) {
        this.reason = reasonType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
