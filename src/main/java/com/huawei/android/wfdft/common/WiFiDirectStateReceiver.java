/*
 * Reacts to Wi-Fi, soft-AP and Wi-Fi Direct broadcasts, a device-picker selection, a
 * clear-database request and boot completion. It starts, stops or restarts FTSService and
 * FTCService and updates shared flags in WiFiDirectFTUtils. onReceive picks one handler per
 * action. Every restart calls stopService before startService, and both startService overloads
 * wait 500 ms before sending the start intents. A Wi-Fi Direct connection restarts both services
 * with the wifidirectConnected extra set to true. A network connection with no Wi-Fi Direct link,
 * or a P2P disconnection, restarts them without that extra. Database cleanup runs directly, either
 * for one session ID or, after boot, for all data.
 */
package com.huawei.android.wfdft.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import com.huawei.android.wfdft.ftc.service.FTCService;
import com.huawei.android.wfdft.fts.service.FTSService;

import java.util.Locale;

public class WiFiDirectStateReceiver extends BroadcastReceiver {

    /**
     * Actions are compared in order and only the first match runs; an action that matches none is
     * only logged.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WiFiDirectFTUtils.log("WiFiDirectStateReceiver /onReceive() action = " + action, 2);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            doNetworkStateChangedAction(context, intent);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            doWiFiStateChangedAction(context, intent);
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            doWiFiApStateChangedAction(context, intent);
        } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            doWiFiP2PStateChangedAction(context, intent);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            doWiFiP2pConnectionChangedAction(context, intent);
        } else if ("android.wifidirect.devicepicker.action.DEVICE_SELECTED".equals(action)) {
            doSettingsSelectDeviceAction(context, intent);
        } else if ("android.action.CLEAR_DATA_FROM_DB".equals(action)) {
            // The session ID is taken from the "SessionID" extra and passed unchanged to the
            // delete.
            String sessionId = intent.getStringExtra("SessionID");
            WiFiDirectFTUtils.deleteDataFromDBBySessionId(sessionId);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            WiFiDirectFTUtils.deleteAllDataFromDB();
        }
    }

    // sleep, then start service FTS and FTC.
    private void startService(Context context) {
        try {
            // Blocks the thread that delivered the broadcast for 500 ms. An interrupt only prints
            // the stack trace, and the services are started anyway.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startFTSService(context);
        startFTCService(context);
    }

    // sleep, then start service FTS and FTC with the connection flag.
    private void startService(Context context, boolean wifidirectConnected) {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both services receive the same flag value in their start intents.
        startFTSService(context, wifidirectConnected);
        startFTCService(context, wifidirectConnected);
    }

    // stop service FTS and FTC
    private void stopService(Context context) {
        stopFTSService(context);
        stopFTCService(context);
    }

    private void startFTSService(Context context) {
        // No extra is added, so this start intent carries no wifidirectConnected key.
        Intent intent = new Intent(context, FTSService.class);
        context.startService(intent);
    }

    private void startFTSService(Context context, boolean wifidirectConnected) {
        Intent intent = new Intent(context, FTSService.class);
        intent.putExtra("wifidirectConnected", wifidirectConnected);
        context.startService(intent);
    }

    private void startFTCService(Context context, boolean wifidirectConnected) {
        Intent intent = new Intent(context, FTCService.class);
        intent.putExtra("wifidirectConnected", wifidirectConnected);
        context.startService(intent);
    }

    private void startFTCService(Context context) {
        Intent intent = new Intent(context, FTCService.class);
        context.startService(intent);
    }

    private void stopFTSService(Context context) {
        Intent intent = new Intent(context, FTSService.class);
        context.stopService(intent);
    }

    private void stopFTCService(Context context) {
        Intent intent = new Intent(context, FTCService.class);
        context.stopService(intent);
    }

    private void doNetworkStateChangedAction(Context context, Intent intent) {
        NetworkInfo mNetworkInfo = (NetworkInfo)intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (mNetworkInfo != null) {
            String bssid = intent
                    .getStringExtra(WifiManager.EXTRA_BSSID);
            WiFiDirectFTUtils
                    .log("WiFiDirectStateReceiver" + "/" +
                            "onReceive:" +
                            "===================================" + "\n" +
                            "/onReceive:" + " mNetworkInfo = " +
                            mNetworkInfo.toString() +
                            "\n" + "/onReceive:" + " bssid = " + bssid,
                            2);
            // Restarts only when the network link is up and WiFiDirectFTUtils reports no Wi-Fi
            // Direct connection, so this path leaves the services alone while a P2P link is up.
            if (mNetworkInfo.isConnected()) {
                if (!WiFiDirectFTUtils.isWiFiDirectConnected()) {
                    WiFiDirectFTUtils.log("WiFiDirectStateReceiver" + "/"
                            + "onReceive:" + " AP_MAC Addr =" + bssid, 2);
                    stopService(context);
                    startService(context);
                }
            }
        }
    }

    private void doWiFiStateChangedAction(Context context, Intent intent) {
        // WiFi turned off
        int wifiStateExtra = intent.getIntExtra(
                WifiManager.EXTRA_WIFI_STATE, -1);
        // Only the disabled state acts here; every other Wi-Fi state leaves the services as they
        // are.
        if (WifiManager.WIFI_STATE_DISABLED == wifiStateExtra) {
            stopService(context);
        }

    }

    private void doWiFiApStateChangedAction(Context context, Intent intent) {
        // Reads the AP state from the EXTRA_WIFI_STATE key. Any value other than the two cases
        // below, including -1 when the extra is absent, does nothing.
        final int stateExtra = intent.getIntExtra(
                WifiManager.EXTRA_WIFI_STATE, -1);
        switch (stateExtra)
        {
            // AP enabled
            case 13:
                startService(context);
                break;
            // AP disabled
            case 11:
                stopService(context);
                break;
            default:
                break;
        }
    }

    private void doWiFiP2PStateChangedAction(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        WiFiDirectFTUtils
                .log("WiFiDirectStateReceiver"
                        + "/"
                        + "onReceive:"
                        + " android.net.wifi.p2p.STATE_CHANGED", 2);
        switch (state) {
            case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                WiFiDirectFTUtils.log("WiFiDirectStateReceiver"
                        + "/" + "onReceive:"
                        + " Wi-Fi p2p is disabled", 2);
                WiFiDirectFTUtils.setIsWifiP2pEnabled(false);
                break;

            case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                // Wi-Fi Direct is enabled
                WiFiDirectFTUtils.log("WiFiDirectStateReceiver"
                        + "/" + "onReceive:"
                        + " Wi-Fi p2p is enabled", 2);
                WiFiDirectFTUtils.setIsWifiP2pEnabled(true);
                break;

            default:
                break;
        }
        // Runs after every P2P state broadcast, whether enabled, disabled or another value, so the
        // services are stopped here and not restarted.
        stopService(context);
    }

    private void doWiFiP2pConnectionChangedAction(Context context, Intent intent) {
        // Respond to new connection or disconnections
        NetworkInfo networkInfo = intent
                .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            // The shared connection flag is written before the restart below.
            WiFiDirectFTUtils.setIsWifiP2pConnected(networkInfo.isConnected());
            WiFiDirectFTUtils.log("WiFiDirectStateReceiver----"
                    + networkInfo.isConnected(), 2);
            if (networkInfo.isConnected()) {
                // Notification 101 is cancelled before the connected notification is shown.
                WiFiDirectFTUtils.cancelNotificationById(101);
                WiFiDirectFTUtils.displayReceiveConnectedNotification();
                stopService(context);
                startService(context, true);
            } else {
                // On disconnection the services are restarted without the wifidirectConnected
                // extra.
                stopService(context);
                startService(context);
            }
        }
    }

    private void doSettingsSelectDeviceAction(Context context, Intent intent) {
        String deviceMac = intent
                .getStringExtra("WIFI_DIRECT_UUID");
        // The MAC comes from the "WIFI_DIRECT_UUID" extra, passes through replaceSemicolon and is
        // upper-cased with Locale.US. The stored form therefore does not depend on the device's
        // locale; for example, lower-case hex digits become upper-case.
        WiFiDirectFTApplication.setChosenDeviceMac(WiFiDirectFTUtils
                .replaceSemicolon(deviceMac).toUpperCase(Locale.US));
        WiFiDirectFTUtils.log("WiFiDirectStateReceiver"
                + "/"
                + "onReceive():"
                + "android.wifidirect.devicepicker.action.DEVICE_SELECTED"
                + "deviceMac = " + WiFiDirectFTApplication.getChosenDeviceMac(),
                2);
    }
}
