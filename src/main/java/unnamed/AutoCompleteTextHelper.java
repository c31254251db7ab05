/*
 * Calls three hidden AutoCompleteTextView methods through reflection, and only on API levels below
 * 29. The constructor looks each method up once and makes it accessible. A lookup that fails
 * leaves its field null, and the matching call method then does nothing. Every entry point, the
 * constructor included, first runs checkApiLevel, so on API 29 or later it throws
 * UnsupportedClassVersionError instead. Exceptions raised by the invoked method are swallowed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.AutoCompleteTextView;

import java.lang.reflect.Method;

public class AutoCompleteTextHelper {
    public static void checkApiLevel() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    public Method doBeforeTextChangedMethod = null;
    public Method doAfterTextChangedMethod = null;
    public Method ensureImeVisibleMethod = null;

    @SuppressLint({"DiscouragedPrivateApi", "SoonBlockedPrivateApi"})
    public AutoCompleteTextHelper() {
        checkApiLevel();
        try {
            // getDeclaredMethod searches only methods declared on AutoCompleteTextView itself,
            // whatever their visibility.
            doBeforeTextChangedMethod = AutoCompleteTextView.class.getDeclaredMethod("doBeforeTextChanged");
            doBeforeTextChangedMethod.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
        }
        try {
            doAfterTextChangedMethod = AutoCompleteTextView.class.getDeclaredMethod("doAfterTextChanged");
            doAfterTextChangedMethod.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
        }
        try {
            // getMethod, unlike the two lookups above, finds only public methods, inherited ones
            // included.
            ensureImeVisibleMethod = AutoCompleteTextView.class.getMethod("ensureImeVisible", boolean.class);
            ensureImeVisibleMethod.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
        }
    }

    public void callBeforeTextChanged(AutoCompleteTextView view) {
        checkApiLevel();
        if (doBeforeTextChangedMethod != null) {
            try {
                doBeforeTextChangedMethod.invoke(view);
            } catch (Exception ignored) {
            }
        }
    }

    public void callAfterTextChanged(AutoCompleteTextView view) {
        checkApiLevel();
        if (doAfterTextChangedMethod != null) {
            try {
                doAfterTextChangedMethod.invoke(view);
            } catch (Exception ignored) {
            }
        }
    }

    public void showIme(AutoCompleteTextView view) {
        checkApiLevel();
        if (ensureImeVisibleMethod != null) {
            try {
                // Passes true as the single boolean argument of the reflected method.
                ensureImeVisibleMethod.invoke(view, true);
            } catch (Exception ignored) {
            }
        }
    }
}
