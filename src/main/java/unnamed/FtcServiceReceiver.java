/*
 * Routes broadcasts to the FtcService it was built with. It rejects a null context or intent, logs
 * the action, and then switches on the action string. Each known action calls one static
 * FtcService helper, passing the service and, where needed, the intent. A null or unknown action
 * does nothing beyond the log line.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;

public class FtcServiceReceiver extends BroadcastReceiver {
    public final FtcService service;

    public FtcServiceReceiver(FtcService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both are needed below, so a missing one ends handling after an error log.
        if (context == null || intent == null) {
            HwWifiDirectLog.logError("FtcService", "onReceive: context or intent is null.");
            return;
        }
        String action = IntentUtils.getAction(intent);
        HwWifiDirectLog.logInfo("FtcService", "onReceive action = " + action);
        // Switching on a null String throws NullPointerException, so a null action has to return
        // before the switch.
        if (action == null) {
            return;
        }
        switch (action) {
            case "android.intent.action.USER_SWITCHED":
                FtcService.displayResultFor(service);
                return;
            case "android.intent.action.FTC_SESSION_FINISHED":
                HwWifiDirectLog.logInfo("FtcService", "onReceive FTC_SESSION_FINISHED ");
                FtcService.handleSessionResult(service, intent);
                return;
            case "com.huawei.wfdft.action.SEND_CANCEL_HI_CHAIN_CHECK":
                FtcService.handleAuthFailed(service, intent);
                return;
            case "android.action.CLEAR_DATA_FROM_DB":
                HwWifiDirectLog.logInfo("FtcService", "onReceive CLEAR_DATA_ACTION ");
                FtcService.forceStopForeground(service);
                return;
            case "android.intent.action.RECEIVE_IMPORT_VCARD":
                HwWifiDirectLog.logInfo("FtcService", "onReceive RECEIVE_IMPORT_VCARD ");
                // A vCard import notice removes only the pending transfer timeout runnable from
                // the transfer handler; other work queued on that handler stays.
                FtcService.getTransferHandler(service).removeCallbacks(FtcService.getTransferTimeoutTask(service));
                return;
            case "android.intent.action.AGREE_IMPORT":
                // The device is looked up by the UUID extra. When no device matches, no import
                // request is sent and the broadcast is dropped.
                String uuid = IntentUtils.getStringExtra(intent, "DeviceUUID");
                Device item = FtcService.findDeviceById(service, uuid);
                if (item != null) {
                    FtcService.sendImportRequestFor(service, new DeviceItemParcelable(item));
                    return;
                }
                return;
            case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                FtcService.handleConnectionChanged(service, intent);
                return;
            // Any other action is ignored.
            default:
                return;
        }
    }
}
