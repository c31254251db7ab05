/*
 * Reacts to Wi-Fi P2P broadcasts by keeping DeviceInfo in step and starting or stopping FtcService
 * and FtsService. onReceive first drops null input and kills the process when it does not belong
 * to the current foreground user. It then dispatches by action: P2P enabled or disabled, this
 * device's name and address, connection changes, shutdown and connect-state changes. On connect it
 * removes the pending timeout message, records the group owner IP and starts both services after a
 * 500 ms pause, with FtcService carrying the queued file paths. On disconnect it clears the path
 * list, posts a 120-second timeout message to timeoutHandler and stops both services.
 */
package com.huawei.android.wfdft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Parcelable;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.android.wfdft.fts.FtsService;

import java.net.InetAddress;
import java.util.ArrayList;

import unnamed.AppContextHolder;
import unnamed.DeviceInfo;
import unnamed.FileTransferUi;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.WiFiDirectFtUtils;
import unnamed.WiFiDirectTimeoutHandler;

/**
 * WiFi Direct State Receiver
 */
public class WiFiDirectStateReceiver extends BroadcastReceiver {
    private static final String TAG = "WiFiDirectStateReceiver";

    /**
     * Built with this receiver; message 1 is posted with a 120000 ms delay on disconnect and
     * removed on reconnect, so it is delivered only if no connection returns within two minutes.
     */
    public Handler timeoutHandler = new WiFiDirectTimeoutHandler(this);

    public final void handleP2pStateChanged(Context context, Intent intent) {
        // A missing extra gives -1, which matches neither case, so nothing changes.
        int state = IntentUtils.getIntExtra(intent, "wifi_p2p_state", -1);
        HwWifiDirectLog.logInfo(TAG, "doWiFiP2pStateChangedAction state = " + state);
        switch (state) {
            case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                HwWifiDirectLog.logInfo(TAG, "onReceive: Wi-Fi p2p is enabled");
                DeviceInfo.setWifiP2pEnabled(true);
                break;
            // Disabling P2P also stops both transfer services; enabling only records the flag and
            // starts nothing.
            case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                HwWifiDirectLog.logInfo(TAG, "onReceive: Wi-Fi p2p is disabled");
                DeviceInfo.setWifiP2pEnabled(false);

                stopServices(context);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a NetworkInfo extra; if it is missing or of another type, the method only logs. The
     * WifiP2pInfo extra is optional and only supplies the group owner address.
     */
    public final void handleP2pConnectionChanged(Context context, Intent intent) {
        HwWifiDirectLog.logInfo(TAG, "doWiFiP2pConnectionChangedAction.");

        NetworkInfo networkInfo = null;
        WifiP2pInfo wifiP2pInfo = null;
        Parcelable networkInfoParce = IntentUtils.getParcelableExtra(intent, "networkInfo");
        Parcelable wifiP2pInfoParce = IntentUtils.getParcelableExtra(intent, "wifiP2pInfo");

        if (networkInfoParce instanceof NetworkInfo) {
            networkInfo = (NetworkInfo) networkInfoParce;
        }
        if (wifiP2pInfoParce instanceof WifiP2pInfo) {
            wifiP2pInfo = (WifiP2pInfo) wifiP2pInfoParce;
        }

        if (networkInfo != null) {
            // This holds the state recorded before this broadcast and is only logged; the branch
            // below follows networkInfo instead.
            boolean isConnected = DeviceInfo.isWiFiDirectConnected();
            HwWifiDirectLog.logInfo(TAG, "WiFi P2P Connected ? :" + networkInfo.isConnected());
            HwWifiDirectLog.logInfo(TAG, "isConnected = " + isConnected);
            if (networkInfo.isConnected()) {
                // stop Timeout Timer
                timeoutHandler.removeMessages(1);

                // Marked connected before the services start, so anything reading DeviceInfo
                // during their startup sees the new state.
                DeviceInfo.setWiFiDirectConnected(true);
                // get ip and start services.
                if (wifiP2pInfo != null) {
                    InetAddress groupOwnerAddress = wifiP2pInfo.groupOwnerAddress;
                    // With a null address the previously stored group owner IP is kept and passed
                    // to FtcService unchanged.
                    if (groupOwnerAddress != null) {
                        String ipAddress = groupOwnerAddress.getHostAddress();
                        HwWifiDirectLog.logInfo(TAG, "doWiFiP2pConnectionChangedAction it is GC.");
                        DeviceInfo.setGroupOwnerIp(ipAddress);
                    }
                }
                HwWifiDirectLog.logInfo(TAG, "doWiFiP2pConnectionChangedAction stop service before start service.");

                // Services are started with the AppContextHolder context rather than the
                // receiver's context, and with the device name last set from THIS_DEVICE_CHANGED.
                final String localDeviceName = DeviceInfo.getDeviceName();
                // start FTCservice
                startServices(
                        AppContextHolder.getContext(), true, DeviceInfo.getGroupOwnerIp(), localDeviceName);
            } else {
                // clear FilePathList
                WiFiDirectFtUtils.setFilePathListEnabled(true);
                HwWifiDirectLog.logInfo(
                        TAG, "doWiFiP2pConnectionChangedAction wifi p2p disconnect, so clearFilePathList()");
                // The path list is enabled and then emptied, so the next startFtcService hands
                // over only paths added after this point.
                WiFiDirectFtUtils.clearFilePathList();

                // start Timeout Timer
                timeoutHandler.sendMessageDelayed(
                        timeoutHandler.obtainMessage(1),
                        120000L);
                // cancel notification
                FileTransferUi.cancelNotification(101);
                HwWifiDirectLog.logInfo(
                        TAG, "doWiFiP2pConnectionChangedAction CONNECT_ID 101");
                // The connected flag is cleared only after the timer is armed and the notification
                // cancelled; stopping the services comes last.
                DeviceInfo.setWiFiDirectConnected(false);
                stopServices(AppContextHolder.getContext());
            }
        }
    }

    /**
     * Packs the connection flag, group owner IP, local and peer names, the searching state and the
     * queued file paths into the start intent; getFilePathList must return an ArrayList here, or
     * the cast throws ClassCastException.
     */
    public final void startFtcService(Context context, boolean bWifiDirectConnected, String iphead,
            String localDeviceName) {
        Intent intentFTC = new Intent(context, FtcService.class);
        intentFTC.putExtra("wifidirectConnected", bWifiDirectConnected);
        intentFTC.putExtra("iphead", iphead);
        intentFTC.putExtra("local_device", localDeviceName);

        String sendName = DeviceInfo.getPeerDeviceName();
        // The peer name is optional; when it is null the send_device extra is left out.
        if (sendName != null) {
            intentFTC.putExtra("send_device", sendName);
        }
        intentFTC.putExtra("SearchTimeout", DeviceInfo.isSearching());
        intentFTC.putStringArrayListExtra("filepath",
                (ArrayList<String>) WiFiDirectFtUtils.getFilePathList());
        // The list is re-enabled before the hand-off and emptied after the start request, so each
        // queued path goes into one start intent only.
        WiFiDirectFtUtils.setFilePathListEnabled(true);
        try {
            // A start refused with IllegalStateException is only logged; the path list is still
            // cleared below.
            ContextEx.startServiceAsUser(context, intentFTC, UserHandleEx.getUserHandle(-2));
        } catch (IllegalStateException e) {
            HwWifiDirectLog.logError(TAG, "startFtsService occur Exception");
        }
        HwWifiDirectLog.logInfo(TAG, "startFtcService After StartService, FilePathList clear");
        WiFiDirectFtUtils.getFilePathList().clear();
    }

    public final void startFtsService(Context context, boolean bWifiDirectConnected, String localDeviceName) {
        Intent intentFTS = new Intent(context, FtsService.class);
        intentFTS.putExtra("wifidirectConnected", bWifiDirectConnected);
        intentFTS.putExtra("local_device", localDeviceName);
        try {
            ContextEx.startServiceAsUser(context, intentFTS, UserHandleEx.getUserHandle(-2));
        } catch (IllegalStateException e) {
            HwWifiDirectLog.logError(TAG, "startFtcService occur Exception");
        }
    }

    /**
     * Sleeps 500 ms on the calling thread, which is the receiver's onReceive path; an interrupt
     * cuts the wait short and is logged, and both services still start, FtsService first.
     */
    public final void startServices(Context context, boolean bWifiDirectConnected, String iphead,
            String localDeviceName) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            HwWifiDirectLog.logError(TAG, "InterruptedException: start FtcService and FtsService.");
        }
        // start two services
        HwWifiDirectLog.logInfo(TAG, "startService start FtcService and FtsService.");
        startFtsService(context, bWifiDirectConnected, localDeviceName);
        startFtcService(context, bWifiDirectConnected, iphead, localDeviceName);
    }

    public final void stopFtcService(Context context) {
        Intent intentFTC = new Intent(context, FtcService.class);
        boolean result = context.stopService(intentFTC);
        HwWifiDirectLog.logInfo(TAG, "stopFtcService stopFTC = " + result);
    }

    public final void stopFtsService(Context context) {
        Intent intentFTS = new Intent(context, FtsService.class);
        boolean result = context.stopService(intentFTS);
        HwWifiDirectLog.logInfo(TAG, "stopFtsService stopFTS = " + result);
    }

    /**
     * Stops FtsService then FtcService, the same order startServices uses to start them; each stop
     * logs whether a running service was found.
     */
    public final void stopServices(Context context) {
        HwWifiDirectLog.logInfo(TAG, "stopService stop FtcService and FtsService.");
        stopFtsService(context);
        stopFtcService(context);
    }

    /**
     * kill W-F Direct process for switch multi-user.
     *
     * @param context context
     */
    public final void killWfdftProcess(Context context) {
        HwWifiDirectLog.logInfo(TAG, "stopWfdftProcess for switch multi-user.");
        context.stopService(new Intent(context, FtcService.class));
        context.stopService(new Intent(context, FtsService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The user check runs before the action is read, so a broadcast arriving for another user is
     * neither logged by action nor handled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            HwWifiDirectLog.logError(TAG, "onReceive intent or context is null.");
            return;
        }

        // When the foreground user differs from this process's user, both services are stopped and
        // the process is killed.
        if (ActivityManagerEx.getCurrentUser() != UserHandleEx.myUserId()) {
            HwWifiDirectLog.logWarn(TAG, "The callingApp Uid is not the current system Uid.");
            killWfdftProcess(context);
            return;
        }

        String action = IntentUtils.getAction(intent);
        HwWifiDirectLog.logInfo(TAG, "onReceive() action = " + action);

        if ("android.net.wifi.p2p.STATE_CHANGED".equals(action)) {
            handleP2pStateChanged(context, intent);
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
            // Respond to this device's wifi state changing
            WifiP2pDevice wifiP2pDevice = null;
            // A missing or wrongly typed device extra leaves the stored name and MAC address
            // unchanged.
            Parcelable wifiP2pDeviceParcel = IntentUtils.getParcelableExtra(intent, "wifiP2pDevice");
            if (wifiP2pDeviceParcel instanceof WifiP2pDevice) {
                wifiP2pDevice = (WifiP2pDevice) wifiP2pDeviceParcel;
            }

            if (wifiP2pDevice != null) {
                DeviceInfo.setDeviceName(wifiP2pDevice.deviceName);
                DeviceInfo.setMacAddress(wifiP2pDevice.deviceAddress);
            }
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
            handleP2pConnectionChanged(context, intent);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // Records the shutdown so WiFiDirectFtApplication.handleUserShutdown wipes the
            // database and temp files on the next start; a failed commit only ends handling early.
            SharedPreferences sharedPreferences = context.getSharedPreferences("shutdown_record", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("user_had_shutdown", true);
            if (!editor.commit()) {
                return;
            }
        } else if ("android.net.wifi.p2p.CONNECT_STATE_CHANGE".equals(action)) {
            // A missing extra defaults to 0. Only state 3 acts: it enables and empties the path
            // list, and cancels notification 101 only while DeviceInfo reports searching.
            int state = IntentUtils.getIntExtra(intent, "extraState", 0);
            HwWifiDirectLog.logInfo(TAG, "WIFI_P2P_CONNECT_STATE_CHANGED_ACTION state = " + state);
            if (state == 3) {
                WiFiDirectFtUtils.setFilePathListEnabled(true);
                WiFiDirectFtUtils.clearFilePathList();

                if (DeviceInfo.isSearching()) {
                    FileTransferUi.cancelNotification(101);
                }
            }
        } else {
            // Reached for any other action, including ones the application's registration filter
            // does not list.
            HwWifiDirectLog.logError(TAG, "this action is not enable");
        }
    }
}
