// Stand-in for the vendor SDK's WifiManagerEx: hands on to the framework's hidden WifiManager member.
package com.huawei.android.net.wifi;

import android.net.wifi.WifiManager;

public final class WifiManagerEx {
    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager.isWifiApEnabled();
    }
}
