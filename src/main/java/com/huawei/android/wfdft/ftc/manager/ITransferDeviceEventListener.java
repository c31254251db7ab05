package com.huawei.android.wfdft.ftc.manager;

/**
 * Receives TransportStatus event values; deviceName is given the event's uuid.
 */
interface ITransferDeviceEventListener {
    public void onTransportStatusChanged(String deviceName, String transportStatus);
}
