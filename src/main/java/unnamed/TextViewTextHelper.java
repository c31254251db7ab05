/*
 * Passes autosize minimum and maximum text sizes, together with the wrapped view, to
 * AppCompatTextView's static h and f methods; the view is kept in a second field for that use.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewTextHelper
  extends TextViewClassifierDelegate
{
  public final AppCompatTextView textView2;
  
  public TextViewTextHelper(AppCompatTextView textView)
  {
    super(textView);
    textView2 = textView;
  }
  
  @Override
  public void setAutoSizeMinTextSize(int minTextSize)
  {
	  AppCompatTextView.h(textView2, minTextSize);
  }
  
  @Override
  public void setAutoSizeMaxTextSize(int maxTextSize)
  {
	  AppCompatTextView.f(textView2, maxTextSize);
  }
}
