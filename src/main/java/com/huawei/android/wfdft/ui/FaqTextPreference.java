/*
 * Preference row whose text comes from a format string with a phrase inserted, and that phrase is
 * shown with a colored link span. onBindView finds the text view in the row layout and passes it
 * to applyFaqText, which finds the phrase and either spans it or falls back to plain text. The key
 * is kept in this class's own field instead of in the base Preference.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.wfdft.R;

import java.util.Locale;

import unnamed.ColorLinkSpan;

public class FaqTextPreference extends Preference {
    public Context mContext;

    public int mLayoutResId;

    public String mKey;

    public FaqTextPreference(Context context, int layoutResId) {
        super(context, null, 0);
        mLayoutResId = layoutResId;
        mContext = context;
        setLayoutResource(mLayoutResId);
        // The row itself cannot be selected; only the link span reacts to touches.
        setSelectable(false);
        setOnPreferenceClickListener(null);
    }

    @Override
    public void onBindView(View view) {
        if (view == null) {
            return;
        }
        super.onBindView(view);
        applyFaqText(view.findViewById(R.id.not_find_out_destinative_device), R.string.not_find_out_destinative_device);
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public void setKey(String key) {
        mKey = key;
    }

    public final void applyFaqText(final TextView view, final int resId) {
        if (view == null) {
            return;
        }

        String findOutCauses = mContext.getString(R.string.find_out_causes);
        // The trailing space lets a phrase at the very end pass the endPos check. With text "%s"
        // and a phrase of 8 characters, faqText has length 9, startPos 0 and endPos 8, so the span
        // is applied.
        String faqText = String.format(mContext.getString(resId), findOutCauses, Locale.ROOT) + " ";
        int startPos = faqText.lastIndexOf(findOutCauses);
        int endPos = startPos + findOutCauses.length();
        ColorLinkSpan linkGreen = new ColorLinkSpan(R.color.green, mContext);
        // Falls back to plain text when the phrase is absent (startPos is -1) or empty (startPos
        // equals endPos).
        if (startPos < 0 || startPos >= endPos || endPos >= faqText.length()) {
            view.setText(faqText);
            return;
        }
        SpannableString spannable = new SpannableString(faqText);
        spannable.setSpan(linkGreen, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // LinkMovementMethod is needed for the span's click to be delivered.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setFocusable(false);
        view.setClickable(false);
        view.setLongClickable(false);
    }
}
