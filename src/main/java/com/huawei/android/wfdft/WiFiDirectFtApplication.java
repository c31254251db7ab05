/*
 * Application class that sets up process-wide state at startup and tears it down on terminate.
 * onCreate registers a WiFiDirectStateReceiver for all users. In the main wfdft process it also
 * removes a leftover vCard file. It then runs a cleanup if the shutdown_record preference shows a
 * prior shutdown. The constructor first stores this object in AppContextHolder, and the end of
 * onCreate replaces it with a themed wrapper. onTerminate repeats the file removal and undoes the
 * receiver registration.
 */
package com.huawei.android.wfdft;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;

import java.util.List;

import unnamed.AppContextHolder;
import unnamed.HwWifiDirectLog;
import unnamed.WifiDirectDbManager;
import unnamed.WiFiDirectFtUtils;

public class WiFiDirectFtApplication extends Application {
    private static final String TAG = "WiFiDirectFtApplication";

    private static final String PROCESS_NAME_STRING = "com.huawei.android.wfdft";

    private static final String VCARDFILE = "android.vcf";

    public boolean receiverRegistered = false;

    public WiFiDirectStateReceiver stateReceiver = null;

    public WiFiDirectFtApplication() {
        // Set before onCreate so code reaching AppContextHolder during early startup gets a
        // non-null context; onCreate later replaces it.
        AppContextHolder.setContext(this);
    }

    /**
     * Finds the running-process entry whose pid matches this process and returns true only if its
     * name equals the package process name exactly, so a secondary process such as
     * "com.huawei.android.wfdft:remote" yields false; a missing ActivityManager, a null list or no
     * matching pid also yield false.
     */
    public final boolean isWfdftProcess(Context context) {
        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(object instanceof ActivityManager)) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> pids = ((ActivityManager) object).getRunningAppProcesses();
        if (pids == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
            if (procInfo == null) {
                continue;
            }

            if (procInfo.pid == android.os.Process.myPid()) {
                return PROCESS_NAME_STRING.equals(procInfo.processName);
            }
        }

        return false;
    }

    public final void handleUserShutdown() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("shutdown_record", MODE_PRIVATE);
            // WiFiDirectStateReceiver writes this flag as true on ACTION_SHUTDOWN; here the
            // database and expired temp files are wiped and only then is the flag cleared, so if a
            // delete throws the flag stays true and the cleanup runs again on the next start.
            if (sharedPreferences.getBoolean("user_had_shutdown", false)) {
                WifiDirectDbManager.deleteAll();
                WiFiDirectFtUtils.deleteExpiredTempFiles(true);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("user_had_shutdown", false);
                    if (!editor.commit()) {
                        return;
                    }
                }
            }
        } catch (IllegalStateException e) {
            HwWifiDirectLog.logError(TAG, "IllegalStateException: failed to process");
        } catch (Exception e) {
            HwWifiDirectLog.logInfo(TAG, "Exception: failed to process");
        }
    }

    public final void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new WiFiDirectStateReceiver();
        }
        // Both CONNECT_STATE_CHANGE and CONNECTION_STATE_CHANGE are listed; the receiver handles
        // each in its own branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        filter.addAction("android.net.wifi.p2p.CONNECT_STATE_CHANGE");
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        try {
            // Registered for every user; a failure is only logged and the receiver then gets none
            // of these broadcasts.
            ContextEx.registerReceiverAsUser(this, stateReceiver, UserHandleEx.ALL, filter, null, null);
        } catch (IllegalStateException | NoExtAPIException e) {
            HwWifiDirectLog.logError(TAG, "registerWiFiDirectStateReceiver registerReceiverAsUser failed");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag makes a repeated onCreate on the same instance register once, and onTerminate
        // reads it to decide whether to unregister.
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerStateReceiver();
        }
        if (isWfdftProcess(this)) {
            HwWifiDirectLog.logInfo(TAG, "start wfdft and delete temp file");
            deleteFile(VCARDFILE);
        }
        handleUserShutdown();

        // getIdentifier returns 0 when the style name is not found.
        int style = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        Context context = new ContextThemeWrapper(getApplicationContext(), style);
        // Replaces the plain application context stored by the constructor, so later users of
        // AppContextHolder get the themed context.
        AppContextHolder.setContext(context);
        HwWifiDirectLog.logInfo(TAG, "onCreate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        HwWifiDirectLog.logInfo(TAG, "onLowMemory()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (isWfdftProcess(this)) {
            HwWifiDirectLog.logInfo(TAG, "onTerminate delete temp file");
            deleteFile(VCARDFILE);
        }
        // Unregisters only when onCreate registered, and resets the flag so a second call does
        // nothing.
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        HwWifiDirectLog.logInfo(TAG, "onTerminate() ");
    }
}
