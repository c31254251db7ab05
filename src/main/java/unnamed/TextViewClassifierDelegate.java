/*
 * Implements TextViewDelegate by forwarding calls to static methods of AppCompatTextView, passing
 * the wrapped text view first and then the caller's arguments unchanged. Each getter returns the
 * result of its forwarded call. setAutoSizeMinTextSize and setAutoSizeMaxTextSize have empty
 * bodies.
 */
package unnamed;

import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewClassifierDelegate implements TextViewDelegate {
    /**
     * Every forwarded call targets this view, which is fixed at construction.
     */
    public final AppCompatTextView textView;

    public TextViewClassifierDelegate(AppCompatTextView textView) {
        this.textView = textView;
    }

    @Override
    public void setAutoSizeTextBounds(int autoSizeMinTextSizeInPx, int autoSizeMaxTextSizeInPx, int autoSizeStepGranularityInPx, int unit) {
        // Arguments keep their order: minimum, maximum, step granularity, unit.
        AppCompatTextView.m(this.textView, autoSizeMinTextSizeInPx, autoSizeMaxTextSizeInPx, autoSizeStepGranularityInPx, unit);
    }

    @Override
    public int getAutoSizeTextType() {
        return AppCompatTextView.k(this.textView);
    }

    @Override
    public void setAutoSizeMinTextSize(int unit) {
    }

    @Override
    public void setAutoSizeMaxTextSize(int unit) {
    }

    @Override
    public void setAutoSizeTextType(int unit) {
        AppCompatTextView.o(this.textView, unit);
    }

    @Override
    public int getAutoSizeMinTextSize() {
        return AppCompatTextView.e(this.textView);
    }

    @Override
    public int getAutoSizeMaxTextSize() {
        return AppCompatTextView.i(this.textView);
    }

    @Override
    public int getAutoSizeStepGranularity() {
        return AppCompatTextView.g(this.textView);
    }

    @Override
    public int[] getAutoSizeTextAvailableSizes() {
        return AppCompatTextView.j(this.textView);
    }

    @Override
    public void setAutoSizePresetSizes(int[] autoSizeMinTextSizeInPx, int unit) {
        // The array and unit are passed through as given.
        AppCompatTextView.n(this.textView, autoSizeMinTextSizeInPx, unit);
    }

    @Override
    public void setTextClassifier(TextClassifier textClassifier) {
        // Paired with getTextClassifier below. Both forward to AppCompatTextView with the same
        // wrapped view.
        AppCompatTextView.p(this.textView, textClassifier);
    }

    @Override
    public TextClassifier getTextClassifier() {
        return AppCompatTextView.l(this.textView);
    }
}
