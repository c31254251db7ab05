/*
 * Service that only logs its start and stop, after setting the log module tag from the app's
 * version name in onCreate.
 */
package com.huawei.android.wfdft;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.HwWifiDirectLog;

public class EmptyService extends Service {
    private static final String TAG = "EmptyService";

    @Override
    public void onCreate() {
        super.onCreate();
        HwWifiDirectLog.setFtcModuleTag(HwWifiDirectLog.getVersionName(this));
        HwWifiDirectLog.logInfo(TAG, "start EmptyService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwWifiDirectLog.logInfo(TAG, "stop EmptyService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }
}
