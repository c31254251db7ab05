// Stand-in for the vendor file-protection service: there are no security labels here, so none is set (-1).
package com.huawei.fileprotect;

import android.content.Context;

public final class HwSfpPolicyManager {
    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    public int setLabel(Context context, String path, String labelName, String labelValue, int flag) {
        return -1;
    }
}
