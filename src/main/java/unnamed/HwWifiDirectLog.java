/*
 * Static logging helper that writes every line under one fixed log tag, with a module prefix and
 * the caller's tag. Error and warning lines are always written. Info lines depend on an info
 * switch, and debug lines depend on a detail switch; both switches are set once in the static
 * initializer from vendor fields on android.util.Log. The module prefix is a shared static, so the
 * last setter called wins across the process. A few lookups for the version name, calling package
 * and app label fall back to fixed strings instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

public final class HwWifiDirectLog {
    private static final String DEVICE_NAME = "HwWiFiDirectFT";
    private static final String HW_TAG = "HwLog";
    public static boolean HW_MODULE_DEBUG_ENABLED;
    public static String mModuleTags = "";
    public static boolean sIsHwDetailLog = false;
    /**
     * Defaults used when the vendor fields are absent: info lines on, detail lines off.
     */
    public static boolean sIsHwInfoLog = true;

    // Reads the vendor log switches exposed as static fields on android.util.Log.
    static {
        try {
            Class<Log> logClass = Log.class;
            // All three fields are looked up before any is read, so a missing field leaves every
            // switch at its default.
            Field hwLog = logClass.getField("HWLog");
            Field hwModuleDebug = logClass.getField("HWModuleLog");
            Field hwInfo = logClass.getField("HWINFO");
            sIsHwDetailLog = hwLog.getBoolean(null);
            sIsHwInfoLog = hwInfo.getBoolean(null);
            boolean isHwModuleLog = hwModuleDebug.getBoolean(null);
            HW_MODULE_DEBUG_ENABLED = isHwModuleLog;
            // Info is on if HWINFO is true. Otherwise it is on only if the module log is on and
            // the HwLog tag is loggable at INFO. Detail is then set to the same value, replacing
            // the HWLog value read above. Example: HWINFO false, module log true, tag not loggable
            // gives both switches off.
            boolean isInfoLogEnabled = !sIsHwInfoLog ? isHwModuleLog ? Log.isLoggable(HW_TAG, Log.INFO) : false : true;
            sIsHwInfoLog = isInfoLogEnabled;
            sIsHwDetailLog = isInfoLogEnabled;
            Log.i(DEVICE_NAME, "sIsHwDetailLog:" + sIsHwDetailLog + " HwModuleDebug:" + isHwModuleLog);
        } catch (IllegalAccessException e) {
            logError(HW_TAG, "error:get Log Field");
        } catch (IllegalArgumentException e) {
            logError(HW_TAG, "error:get Log Field");
        } catch (NoSuchFieldException e) {
            logError(HW_TAG, "error:get Log Field");
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(DEVICE_NAME, mModuleTags + tag + " error: " + msg);
    }

    public static void setFtcModuleTag(String tag) {
        // The prefix is fixed. The argument only appears in the log line.
        mModuleTags = "FtcService_";
        logInfo(HW_TAG, "mModuleTags: " + tag);
    }

    public static void setFtsModuleTag(String tag) {
        mModuleTags = "FtsService_";
        logInfo(HW_TAG, "mModuleTags: " + tag);
    }

    public static void setUiModuleTag(String tag) {
        mModuleTags = "UI_";
        logInfo(HW_TAG, "mModuleTags: " + tag);
    }

    public static void logInfo(String tag, String msg) {
        if (sIsHwInfoLog) {
            Log.i(DEVICE_NAME, mModuleTags + tag + " info: " + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(DEVICE_NAME, mModuleTags + tag + " warn: " + msg);
    }

    /**
     * These short-named methods delegate directly to the long-named ones.
     */
    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    /**
     * Debug and detail lines are written only while detail logging is on.
     */
    public static void logDebug(String tag, String msg) {
        if (sIsHwDetailLog) {
            Log.d(DEVICE_NAME, mModuleTags + tag + " debug: " + msg);
        }
    }

    public static void hwDetailLog(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static boolean isDetailLogEnabled() {
        return sIsHwDetailLog;
    }

    /**
     * Returns "Wfdft" plus the package's version name, or plain "Wfdft" for a null context, an
     * unknown package or a null PackageInfo.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "Wfdft";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return "Wfdft" + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logError(HW_TAG, "getVersionName error NameNotFoundException");
        }
        return "Wfdft";
    }

    /**
     * Uses the Binder calling uid. A uid with exactly one package returns that package. Otherwise
     * it returns the uid's name from getNameForUid, and otherwise the uid as a string. A null
     * context gives an empty string.
     */
    public static String getCallingPackageName(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        int uid = Binder.getCallingUid();
        if (packageManager == null) {
            return String.valueOf(uid);
        }
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages != null && packages.length == 1) {
            return packages[0];
        }
        String name = packageManager.getNameForUid(uid);
        if (name != null) {
            return name;
        }
        return String.valueOf(uid);
    }

    /**
     * Returns an empty string for a null context, an empty package name, an unknown package, or a
     * label that is not a plain String.
     */
    public static String getAppLabel(Context context, String pkgName) {
        ApplicationInfo info = null;
        String label = "";
        if (context != null) {
            if (TextUtils.isEmpty(pkgName)) {
                return label;
            }
            PackageManager pm = context.getPackageManager();
            try {
                info = pm.getApplicationInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                logError(HW_TAG, "getApplicationInfo failed for exception");
            }
            if (info != null) {
                CharSequence appName = pm.getApplicationLabel(info);
                if (appName instanceof String) {
                    return (String) appName;
                }
                label = "";
            }
        }
        return label;
    }

    /**
     * Depends on the info switch but builds its own log tag instead of using the fixed one.
     */
    public static void logCtaifs(String tag, String info, String msg, String detail) {
        if (sIsHwInfoLog) {
            Log.i("ctaifs<" + tag + ">[" + info + "][" + info + "]", "[" + msg + "] " + detail);
        }
    }
}
