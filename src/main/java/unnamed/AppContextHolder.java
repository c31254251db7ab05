package unnamed;

import android.content.Context;

/**
 * Holds the application context that WiFiDirectFtApplication sets at start, for code that has
 * none of its own.
 */
public final class AppContextHolder {
    private static Context sContext;

    private AppContextHolder() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext == null ? null : sContext.getApplicationContext();
    }
}
