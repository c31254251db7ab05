/*
 * Static helpers that read an Intent's action or extras, or build an activity PendingIntent,
 * without letting an exception escape. Each reader logs an error and returns a fallback (null,
 * false, 0 or the caller's default) when the intent is null, the key is empty, or reading throws.
 * BadParcelableException and SecurityException get one log message, and any other exception gets
 * another.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;
import android.text.TextUtils;

public class IntentUtils {
    /**
     * Returns the action, or null if the intent is null or reading it throws.
     */
    public static String getAction(Intent intent) {
        if (intent == null) {
            HwWifiDirectLog.logError("IntentHelper", "getAction intent is null");
            return null;
        }
        String errorMessage = "getAction get data failed";
        try {
            return intent.getAction();
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getAction get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        }
    }

    /**
     * An absent key, bad arguments and every failure all read as false.
     */
    public static boolean getBooleanExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            HwWifiDirectLog.logError("IntentHelper", "getBooleanExtra key or intent is null");
            return false;
        }
        String errorMessage = "getBooleanExtra get data failed";
        try {
            return intent.getBooleanExtra(key, false);
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getBooleanExtra get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return false;
        }
    }

    /**
     * defaultValue is returned for an absent key and also for a null intent, an empty key or any
     * exception, so callers cannot tell these cases apart.
     */
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            HwWifiDirectLog.logError("IntentHelper", "getIntExtra key or intent is null");
            return defaultValue;
        }
        String errorMessage = "getIntExtra get data failed";
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getIntExtra get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return defaultValue;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return defaultValue;
        }
    }

    /**
     * Returns 0 for an absent key, a null intent, an empty key or any failure.
     */
    public static long getLongExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            HwWifiDirectLog.logError("IntentHelper", "getLongExtra key or intent is null");
            return 0;
        }
        String errorMessage = "getLongExtra get data failed";
        try {
            return intent.getLongExtra(key, 0);
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getLongExtra get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return 0;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return 0;
        }
    }

    /**
     * Returns null on failure; the value comes back as a plain Parcelable for the caller to cast.
     */
    public static Parcelable getParcelableExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            HwWifiDirectLog.logError("IntentHelper", "getParcelableExtra key or intent is null");
            return null;
        }
        String errorMessage = "getParcelableExtra get data failed";
        try {
            return intent.getParcelableExtra(key);
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getParcelableExtra get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        }
    }

    /**
     * No argument checks: every failure is logged and yields null. Only BadParcelableException
     * gets the separate message, and SecurityException falls into the general catch.
     * FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent) {
        String errorMessage = "getActivity get data failed";
        try {
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (BadParcelableException e) {
            errorMessage = "getActivity get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        }
    }

    /**
     * Returns null both when the extra is absent and on any failure.
     */
    public static String getStringExtra(Intent intent, String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            HwWifiDirectLog.logError("IntentHelper", "getStringExtra key or intent is null");
            return null;
        }
        String errorMessage = "getStringExtra get data failed";
        try {
            return intent.getStringExtra(key);
        } catch (BadParcelableException | SecurityException e) {
            errorMessage = "getStringExtra get data error";
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        } catch (Exception e) {
            HwWifiDirectLog.logError("IntentHelper", errorMessage);
            return null;
        }
    }
}
