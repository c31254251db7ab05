/*
 * Returns the text classifier for a TextView's context, falling back to the no-op classifier when
 * the service lookup returns null.
 */
package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

public final class TextClassifierHelper {
    public static TextClassifier classifierFor(TextView textView) {
        final TextClassificationManager tcm = textView.getContext().getSystemService(TextClassificationManager.class);
        // NO_OP means callers never get null back.
        return tcm != null ? tcm.getTextClassifier() : TextClassifier.NO_OP;
    }
}
