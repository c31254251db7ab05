package com.huawei.android.wfdft.common;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.preference.Preference;
import android.text.TextUtils;

/**
 * One P2P device in a device list, shown by its name (its address when it has none).
 */
public class WifiP2pPeer extends Preference {
    private final WifiP2pDevice device;

    public WifiP2pPeer(Context context, WifiP2pDevice device) {
        super(context);
        this.device = device;
        setTitle(TextUtils.isEmpty(device.deviceName) ? device.deviceAddress : device.deviceName);
    }

    public WifiP2pDevice getDevice() {
        return device;
    }
}
