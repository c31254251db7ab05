/*
 * Adds emoji handling to one EditText by forwarding to a single EmojiInputHelper built for that
 * view. Key listener wrapping, input connection wrapping and the enabled flag all go through that
 * one helper. initEmojiEnabled reads the flag from the view's styled attributes and passes it to
 * setEnabled.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EmojiEditTextHelper2 {
    public final EditText editText;
    public final EmojiInputHelper helper;

    public EmojiEditTextHelper2(EditText editText) {
        this.editText = editText;
        // Built once and kept for the helper's life, so every method below talks to the same
        // helper instance.
        this.helper = new EmojiInputHelper(editText, false);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        // Number key listeners come back unchanged; any other listener, null included, is wrapped
        // by the helper.
        if (shouldWrapKeyListener(keyListener)) {
            return helper.getKeyListener(keyListener);
        }
        return keyListener;
    }

    public boolean shouldWrapKeyListener(KeyListener keyListener) {
        return !(keyListener instanceof NumberKeyListener);
    }

    public void initEmojiEnabled(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = editText.getContext().obtainStyledAttributes(attrs, StyleableIds.AppCompatTextView, defStyleAttr, 0);
        boolean enabled;
        try {
            int i = StyleableIds.AppCompatTextView_emojiCompatEnabled;
            // A missing attribute enables emoji support; when the attribute is present, its
            // boolean value decides.
            enabled = a.hasValue(i) ? a.getBoolean(i, true) : true;
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws. Only the
            // copied boolean is used after this point.
            a.recycle();
        }
        setEnabled(enabled);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        return helper.onCreateInputConnection(inputConnection, outAttrs);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }
}
