// Stand-in for the vendor SDK's ImmersionStyle: 1 (light) for a dark bar colour, 0 otherwise.
package com.huawei.android.immersion;

import android.graphics.Color;

public final class ImmersionStyle {
    private ImmersionStyle() {
    }

    public static int getSuggestionForgroundColorStyle(int color) {
        return Color.luminance(color) < 0.5f ? 1 : 0;
    }
}
