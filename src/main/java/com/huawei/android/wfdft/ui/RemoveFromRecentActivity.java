/*
 * Creates an activity that logs its creation and then immediately passes itself to
 * finishActivitySafely, so it only briefly exists; onDestroy just logs.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.os.BadParcelableException;
import android.os.Bundle;

import unnamed.HwWifiDirectLog;
import unnamed.WiFiDirectFtUtils;

public class RemoveFromRecentActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state in super.onCreate can throw on a bad or foreign parcel; the
        // activity then logs, finishes and returns before the normal path runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            HwWifiDirectLog.logError("RemoveFromRecentActivity", "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e2) {
            HwWifiDirectLog.logError("RemoveFromRecentActivity", "onCreate Exception");
            finish();
            return;
        }
        HwWifiDirectLog.logInfo("RemoveFromRecentActivity", "onCreate");
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwWifiDirectLog.logInfo("RemoveFromRecentActivity", "onDestroy");
    }
}
