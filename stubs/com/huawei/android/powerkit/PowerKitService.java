// Stand-in for the vendor power-kit service: this host has none, so it never connects.
package com.huawei.android.powerkit;

import android.content.Context;

/**
 * The power-kit service connection. No such service runs here: connect reports nothing and
 * returns null, so the app keeps its power features off.
 */
public class PowerKitService {
    public static PowerKitService connect(Context context, Runnable onConnected) {
        return null;
    }

    public void applyResourceUse(String packageName, int type, long timeout, String reason) {
    }

    public void releaseResourceUse(String packageName, int type) {
    }
}
