package unnamed;

import android.widget.Toast;

/**
 * Shows a short toast with the given text, or with the text set before when it is null.
 */
public class ToastHelper {
    private static String message;

    public static void setMessage(String text) {
        message = text;
    }

    public static void show(String text) {
        String shown = text == null ? message : text;
        if (shown != null) {
            Toast.makeText(AppContextHolder.getContext(), shown, Toast.LENGTH_SHORT).show();
        }
    }
}
