// Stand-in for the vendor SDK's ActivityManagerEx: hands on to the framework's ActivityManager.
package com.huawei.android.app;

import android.app.ActivityManager;

public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
