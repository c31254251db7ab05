/*
 * Attaches emoji handling to an EditText. The constructor registers an EmojiTextWatcher and
 * installs the shared emoji editable factory. The wrap methods wrap the field's key listener and
 * input connection, and each returns its argument unchanged if it already is the emoji type, so
 * repeated calls do not stack wrappers.
 */
package unnamed;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EmojiEditTextHelper extends AppCompatEmojiHelper {
    public final EditText editText;
    public final EmojiTextWatcher textWatcher;

    public EmojiEditTextHelper(EditText editText, boolean z) {
        this.editText = editText;
        this.textWatcher = new EmojiTextWatcher(editText, z);
        editText.addTextChangedListener(this.textWatcher);
        editText.setEditableFactory(EmojiEditableFactory.getInstance());
    }

    @Override
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (keyListener instanceof EmojiKeyListener) {
            return keyListener;
        }
        // A null listener stays null and a NumberKeyListener is returned unwrapped; only other
        // listeners get an EmojiKeyListener.
        return keyListener == null ? null : keyListener instanceof NumberKeyListener ? keyListener : new EmojiKeyListener(keyListener);
    }

    @Override
    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        return inputConnection instanceof EmojiInputConnection ? inputConnection : new EmojiInputConnection(this.editText, inputConnection, editorInfo);
    }

    @Override
    public void setEnabled(boolean z) {
        // Only the text watcher is toggled; the key listener and input connection wrappers stay in
        // place.
        this.textWatcher.setEnabled(z);
    }
}
