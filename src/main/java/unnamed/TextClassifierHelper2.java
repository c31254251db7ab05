/*
 * Holds an AppCompatEditText and exposes TextClassifier get and set methods that delegate to
 * static methods on AppCompatEditText, passing the held field.
 */
package unnamed;

import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.AppCompatEditText;

public class TextClassifierHelper2 {
    public final AppCompatEditText editText;

    public TextClassifierHelper2(AppCompatEditText editText) {
        this.editText = editText;
    }

    public TextClassifier getTextClassifier() {
        return AppCompatEditText.b(this.editText);
    }

    public void setTextClassifier(TextClassifier classifier) {
        AppCompatEditText.c(this.editText, classifier);
    }
}
