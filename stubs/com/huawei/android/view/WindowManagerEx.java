// Stand-in for the vendor SDK's WindowManagerEx: display side modes do not exist here, so setting one does nothing.
package com.huawei.android.view;

import android.view.WindowManager;

public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static final class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public void setDisplaySideMode(int mode) {
        }
    }
}
