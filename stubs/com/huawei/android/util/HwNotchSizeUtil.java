// Stand-in for the vendor SDK's HwNotchSizeUtil: the screens here have no notch.
package com.huawei.android.util;

public final class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    public static boolean hasNotchInScreen() {
        return false;
    }

    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }
}
