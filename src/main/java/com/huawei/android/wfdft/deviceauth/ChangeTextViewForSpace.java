package com.huawei.android.wfdft.deviceauth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a code with extra space between its characters, as set by setSpacing.
 */
public class ChangeTextViewForSpace extends TextView {
    public ChangeTextViewForSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The space between characters in pixels; TextView takes it in ems, so it is divided by the
     * text size.
     */
    public void setSpacing(float spacing) {
        setLetterSpacing(getTextSize() > 0 ? spacing / getTextSize() : 0.0F);
    }
}
