/*
 * Secures fine-location permission and then closes itself. onCreate finishes at once if the
 * permission is already granted; otherwise requestLocationPermission shows the system prompt.
 * onRequestPermissionsResult logs the user's answer and finishes in every case. The result is only
 * logged, so the grant outcome changes nothing else in this activity.
 */
package com.huawei.android.wfdft.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.android.wfdft.R;

import unnamed.HwWifiDirectLog;
import unnamed.WiFiDirectFtUtils;

public class EmptyActivity extends Activity {
    private static final String TAG = "EmptyActivity";

    /**
     * Lets onRequestPermissionsResult recognise the answer to this activity's own request.
     */
    private static final int LOCATION_PERMISSION_REQ_CODE = 200;

    /**
     * Checks the permission again on the given activity. When it is already granted, this activity
     * is finished rather than the argument; the two are the same in the only call shown.
     */
    public final void requestLocationPermission(Activity activity) {
        // 判断权限申请是否通过
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予权限，就去提示用户请求
            activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQ_CODE);
        } else {
            HwWifiDirectLog.logInfo(TAG, "ACCESS_FINE_LOCATION is granted.");
            WiFiDirectFtUtils.finishActivitySafely(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state inside super.onCreate can throw on a bad parcel. The activity then
        // finishes, and the return skips setContentView and the permission check.
        try {
            HwWifiDirectLog.setUiModuleTag(HwWifiDirectLog.getVersionName(this));
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            HwWifiDirectLog.logError(TAG, "onCreate Exception");
            finish();
            return;
        }
        setContentView(R.layout.activity_empty);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 判断权限申请是否通过
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            HwWifiDirectLog.logInfo(TAG, "the location permission is granted");
            WiFiDirectFtUtils.finishActivitySafely(this);
        } else {
            requestLocationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQ_CODE) {
            // An empty result array is what Android delivers when the permission request is
            // cancelled, so it is logged as a refusal.
            if (grantResults == null || grantResults.length == 0) {
                HwWifiDirectLog.logError(TAG, "user refused grant ACCESS_FINE_LOCATION permission.");
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog.logInfo(TAG, "user refused grant ACCESS_FINE_LOCATION permission.");
            } else {
                HwWifiDirectLog.logInfo(TAG, "user granted ACCESS_FINE_LOCATION permission.");
            }
        }
        // Finishes whatever the request code or answer, so the activity never stays open after the
        // prompt.
        WiFiDirectFtUtils.finishActivitySafely(this);
    }
}
