/*
 * Compares each broadcast action with fixed strings and hands it to FtsService. The two agree
 * actions are handled inline through the service's transfer-device manager, and the rest go to
 * FtsService static helpers with the service and the intent. An action that matches no branch is
 * logged and otherwise ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.wfdft.fts.FtsService;

/**
 * FtsService's receiver for the dialogs' answers, the timeouts, finished sessions and the P2P and
 * user-switch broadcasts.
 */
public class ActionReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch acts on this service.
     */
    public final FtsService service;

    public ActionReceiver(FtsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both are needed because the branches read the intent and the user-switch branch passes
        // the context on.
        if (context == null || intent == null) {
            HwWifiDirectLog.logError(FtsService.TAG, "onReceive: context or intent is null.");
            return;
        }
        String action = IntentUtils.getAction(intent);
        // Every action is logged before dispatch, including one that matches no branch.
        HwWifiDirectLog.logInfo(FtsService.TAG, "onReceive: " + action);
        if ("android.intent.action.AGREE_RECEIVE_FILES".equals(action)) {
            // Accepted: the accept timer stops and the session joins the confirmed queue.
            String sessionId = IntentUtils.getStringExtra(intent, FtsService.EXTRA_SESSION_ID);
            // The notification is keyed by the value that parseSessionId derives from the session
            // id string.
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            FtsService.getTransferDeviceManager(service).cancelSession(sessionId);
            FtsService.getTransferDeviceManager(service).pauseSession(sessionId);
        } else if ("android.intent.action.AGREE_IMPORT".equals(action)) {
            // The asking side sends the contacts; here only the notification and timer go.
            String sessionId = IntentUtils.getStringExtra(intent, FtsService.EXTRA_SESSION_ID);
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            // Unlike the accept branch, there is no pauseSession call here.
            FtsService.getTransferDeviceManager(service).cancelSession(sessionId);
        } else if ("android.intent.action.REFUSE_RECEIVE_FILES".equals(action)) {
            FtsService.callDoCancelAction(service, intent);
        } else if ("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT".equals(action)) {
            FtsService.callDoRecvConfirmFinishAction(service, intent);
        } else if ("android.intent.action.TRANSPORT_DIALOG_TIMEOUT".equals(action)) {
            FtsService.callDoTransportTimeoutAction(service, intent);
        } else if ("android.intent.action.FTS_SESSION_FINISHED".equals(action)) {
            FtsService.callHandleSessionFinishedAction(service, intent);
        } else if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
            FtsService.callDoP2pDeviceChangedAction(service, intent);
        } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
            FtsService.callDoP2pConnectChangeAction(service, intent);
        } else if ("android.intent.action.USER_SWITCHED".equals(action)) {
            // This is the only branch that passes the context rather than the intent.
            FtsService.callDoUserSwitchAction(service, context);
        }
    }
}
