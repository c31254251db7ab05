/*
 * Application subclass that keeps a static Context for code that has none, plus the static MAC
 * address of the device chosen in the device picker. The constructor stores the Application
 * instance itself, so the context is non-null early; onCreate then replaces it with
 * getApplicationContext. WiFiDirectStateReceiver writes the MAC, and other code reads it through
 * the static getter.
 */
package com.huawei.android.wfdft.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class WiFiDirectFTApplication extends Application {
    private static Context mContext;

    /**
     * Empty until a device-selection broadcast sets it. The receiver stores it upper-cased after
     * replaceSemicolon.
     */
    private static String chosenDeviceMac = "";

    public static String getChosenDeviceMac() {
        return chosenDeviceMac;
    }

    public static void setChosenDeviceMac(String chosenDeviceMacAddrs) {
        chosenDeviceMac = chosenDeviceMacAddrs;
    }

    public WiFiDirectFTApplication() {
        setsContext(this);
    }

    public static Context getsContext() {
        return mContext;
    }

    public static void setsContext(Context sContext) {
        WiFiDirectFTApplication.mContext = sContext;
    }

    public void onCreate() {
        super.onCreate();
        setsContext(getApplicationContext());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onLowMemory() {
        super.onLowMemory();
        Log.i("WiFiDirectFTApplication", "onLowMemory() ");
    }

    public void onTerminate() {
        super.onTerminate();
        Log.i("WiFiDirectFTApplication", "onTerminate() ");
    }
}
