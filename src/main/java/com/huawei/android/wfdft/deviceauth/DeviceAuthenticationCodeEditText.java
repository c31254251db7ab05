/*
 * Wraps an EditText so that one registered InputResultCallback hears every edit. The TextWatcher
 * is installed in the constructor and reads the listener field at each change, so a callback set
 * later still receives events.
 */
package com.huawei.android.wfdft.deviceauth;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.InputResultCallback;

/**
 * Field for the six-digit authentication code. After each change the listener hears the text and
 * whether all six digits are in.
 */
public class DeviceAuthenticationCodeEditText extends EditText {
    /**
     * Only the length of the whole text is compared with 6, so "12345" reports false and "123456"
     * reports true.
     */
    private static final int CODE_LENGTH = 6;

    private InputResultCallback listener;

    public DeviceAuthenticationCodeEditText(Context context) {
        this(context, null);
    }

    public DeviceAuthenticationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before setOnTextChangeListener, or after it is given null, reach
                // nobody.
                if (listener != null) {
                    listener.onInputResult(s.toString(), s.length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setOnTextChangeListener(InputResultCallback callback) {
        this.listener = callback;
    }
}
