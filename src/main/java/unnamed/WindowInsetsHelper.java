/*
 * Singleton that forwards insets to an OnApplyWindowInsetsListener with Kotlin-style null checks.
 * Each argument is checked to be non-null before the call, and the listener's result is checked to
 * be non-null before it is returned.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
   public static final WindowInsetsHelper instance = new WindowInsetsHelper();

   public final WindowInsets dispatchApplyWindowInsets(View.OnApplyWindowInsetsListener onApplyWindowInsetsListener, View view, WindowInsets windowInsets) {
      KotlinIntrinsics.checkNotNullParameter(onApplyWindowInsetsListener, "onApplyWindowInsetsListener");
      KotlinIntrinsics.checkNotNullParameter(view, "v");
      KotlinIntrinsics.checkNotNullParameter(windowInsets, "insets");
      WindowInsets result = onApplyWindowInsetsListener.onApplyWindowInsets(view, windowInsets);
      KotlinIntrinsics.checkNotNullExpressionValue(result, "onApplyWindowInsetsListe…lyWindowInsets(v, insets)");
      return result;
   }
}
