/*
 * Names three timeout states a transfer can be in; the constants carry no fields or behavior.
 */
package com.huawei.android.wfdft.fts;

public enum TransferService$TimeoutType {
    /**
     * 接收方超时状态
     */
    RECEIVE_ACCEPT_TIMEOUT,

    /**
     * 传输中超时状态
     */
    TRANSPORT_TIMEOUT,

    /**
     * 传输中检测设备超时状态
     */
    CHECK_DEVICE_TIMEOUT
}
