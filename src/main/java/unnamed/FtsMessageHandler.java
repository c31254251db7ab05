/*
 * Handles receive-side transfer events posted as Messages to an FtsService. The message codes run
 * from 7003 to 7013, and each one goes to a matching handler; 7004 hands its SenderInfo to
 * onSessionCreatedFor. The service's pending-session map, keyed by session id and holding the
 * receiving start time, is the shared state. The ready handler adds an entry, the progress handler
 * reads it to decide whether to show a notification, and the finish, failure and cancel handlers
 * remove it. The service's current transfer item is set by progress and cleared by finish, failure
 * and cancel. A message whose obj has the wrong type is dropped.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.EmptyService;
import com.huawei.android.wfdft.fts.FtsService;

public class FtsMessageHandler extends Handler {
    private static final String TAG = "FtsService";

    public final FtsService service;

    public FtsMessageHandler(FtsService service) {
        super();
        this.service = service;
    }

    /**
     * Starts the helper EmptyService only when an explicit intent could be resolved. After that it
     * records the session, shows the receiving notification, and stores the transfer counts.
     */
    public final void handleReadySession(Message readyMessage) {
        HwWifiDirectLog.logInfo(TAG, "handleReadySession:Ready to receive files");
        Object object = readyMessage.obj;
        SenderInfo senderInfo = object instanceof SenderInfo ? (SenderInfo) object : null;
        if (senderInfo == null) {
            HwWifiDirectLog.logError(TAG, "handleReadySession: Ready session id is null");
            return;
        }
        String senderSessionId = senderInfo.getSessionId();
        Intent intent = new Intent(this.service, EmptyService.class);
        Intent explicitIntent = WiFiDirectFtUtils.createExplicitIntent(this.service.getApplicationContext(), intent);
        if (explicitIntent != null) {
            HwWifiDirectLog.logInfo(TAG, "FTS start EmptyService");
            ContextEx.startServiceAsUser(AppContextHolder.getContext(), explicitIntent, Process.myUserHandle());
        }
        HwWifiDirectLog.logInfo(TAG, "handleReadySession ");
        if (FtsService.getPendingSessions(this.service) == null) {
            HwWifiDirectLog.logError(TAG, "handleReadySession mNotificationTimeStampMap is null");
            return;
        }
        Long receivingStartTime = FtsService.getPendingSessions(this.service).get(senderSessionId);
        // A missing or zero start time marks a new session. It stores the current time and
        // increments the active count. A repeated ready for the same id reuses the stored time, so
        // the count rises only once per session.
        if (receivingStartTime == null || receivingStartTime.longValue() == 0) {
            receivingStartTime = Long.valueOf(System.currentTimeMillis());
            FtsService.getPendingSessions(this.service).put(senderSessionId, receivingStartTime);
            FtsService.incrementActiveSessionCount(this.service);
        }
        FtsService.showReceivingNotificationFor(this.service, senderInfo, senderInfo.getDescription(), 1, receivingStartTime);
        // Stores a count record for the session under the sender's name, with the sender's total
        // count in the first two fields.
        ReceiveResult receiveResult = new ReceiveResult(senderInfo.getTotalCount(), senderInfo.getTotalCount(), 0, 2);
        WifiDirectDbManager.storeTransferCountInfo(senderSessionId, receiveResult, senderInfo.getSenderName());
    }

    public final void handleTransportCanceled(SenderInfo senderInfo) {
        String senderSessionId;
        HwWifiDirectLog.logInfo(TAG, "handleTransportCanceled ");
        // Cleared before the id check, so the current item is dropped even when the session id is
        // missing.
        FtsService.setTransferItem(this.service, null);
        if (senderInfo != null) {
            senderSessionId = senderInfo.getSessionId();
        } else {
            senderSessionId = null;
        }
        if (senderSessionId == null) {
            HwWifiDirectLog.logError(TAG, "handleTransportCanceled senderSessionId is null.");
            return;
        }
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(senderSessionId));
        FtsService.getPendingSessions(this.service).remove(senderSessionId);
        FtsService.broadcastRemoveDialogFor(this.service, senderSessionId, false);
        // Import transfers, whose description starts with "importTransfer", get no result display.
        if (!senderInfo.getDescription().startsWith("importTransfer")) {
            FtsService.displayReceiveResultFor(this.service, senderSessionId, senderInfo.getTotalCount(), senderInfo.getSenderName());
        }
    }

    public final void handleTransportFailed(Message messageInfo) {
        HwWifiDirectLog.logInfo(TAG, "handleTransportFailed");
        Object object = messageInfo.obj;
        if (object instanceof SenderInfo) {
            SenderInfo senderInfo = (SenderInfo) object;
            if (!(senderInfo == null)) {
                String senderSessionId = senderInfo.getSessionId();
                // The result is shown only when the id differs from the service's current session
                // name, or when that name is empty. Example: with the current name "", a failure
                // for "s1" shows the result and sets the name to "s1". A second failure for "s1"
                // then only removes the dialog and broadcasts.
                if (!senderSessionId.equals(FtsService.getCurrentSessionName()) || "".equals(FtsService.getCurrentSessionName())) {
                    FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(senderSessionId));
                    FtsService.getPendingSessions(this.service).remove(senderSessionId);
                    FtsService.displayReceiveResultFor(this.service, senderSessionId, senderInfo.getTotalCount(), senderInfo.getSenderName());
                    FtsService.setCurrentSessionName(senderSessionId);
                }
                FtsService.broadcastRemoveDialogFor(this.service, senderSessionId, false);
                // Sent for every SenderInfo failure, including a repeated one, and limited to
                // receivers that hold the given permission.
                AppContextHolder.getContext().sendBroadcastAsUser(new Intent("android.intent.action.WIFI_FINISH_PROGRESS"), UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
            }
            FtsService.setTransferItem(this.service, null);
        }
    }

    public final void handleTransportFinished(Message messageInfo) {
        HwWifiDirectLog.logInfo(TAG, "handleTransportFinished");
        Object object = messageInfo.obj;
        if (object instanceof SenderInfo) {
            SenderInfo senderInfo = (SenderInfo) object;
            FtsService.setTransferItem(this.service, null);
            if (senderInfo != null) {
                String senderSessionId = senderInfo.getSessionId();
                int count = senderInfo.getTotalCount();
                FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(senderSessionId));
                FtsService.getPendingSessions(this.service).remove(senderSessionId);
                HwWifiDirectLog.logInfo(TAG, "handleTransportFinished() totalCnt = " + count);
                String desc = senderInfo.getDescription();
                // A null description counts as a non-import transfer. It shows the result with the
                // description and returns before stopForegroundIfIdleFor, which runs only for
                // import transfers.
                if (desc == null || !desc.startsWith("importTransfer")) {
                    HwWifiDirectLog.logInfo(TAG, "handleTransportFinished:mTransferDeviceManager.getSessionSize() = " + FtsService.getTransferDeviceManager(this.service).getSessionCount());
                    FtsService.displayReceiveResultWithDescriptionFor(this.service, senderSessionId, count, senderInfo.getSenderName(), desc);
                    return;
                }
                FtsService.stopForegroundIfIdleFor(this.service);
            }
        }
    }

    public final void handleTransportProgress(Message messageInfo) {
        TransferItem itemProgress;
        Object object = messageInfo.obj;
        if (object instanceof TransferItem) {
            itemProgress = (TransferItem) object;
        } else {
            itemProgress = null;
        }
        if (itemProgress == null || FtsService.getPendingSessions(this.service) == null) {
            HwWifiDirectLog.logError(TAG, "handleTransportProgress itemProgress or mNotificationTimeStampMap is null");
            return;
        }
        // Notifications are shown only for sessions that the ready handler gave a positive start
        // time. The broadcast below is sent for every progress item.
        Long receivingStartTime = FtsService.getPendingSessions(this.service).get(itemProgress.getOwner().getSessionId());
        if (receivingStartTime != null && receivingStartTime.longValue() > 0) {
            FtsService.showReceivingNotificationFor(this.service, itemProgress.getOwner(), itemProgress.getName(), itemProgress.getState(), receivingStartTime);
        }
        FtsService.broadcastReceivingInfoFor(this.service, itemProgress);
        SenderInfo senderInfo = itemProgress.getOwner();
        HwWifiDirectLog.logInfo(TAG, "handleTransportProgress");
        // Example: 5 of 5 finished clears the current transfer item; 3 of 5 makes this item the
        // current one. An import transfer, whose total is its contact count, never becomes it.
        if (senderInfo.getFinishedCount() == senderInfo.getTotalCount() || senderInfo.getDescription().startsWith("importTransfer")) {
            FtsService.setTransferItem(this.service, null);
        } else {
            FtsService.setTransferItem(this.service, itemProgress);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // A null message is logged and ignored.
        if (message == null) {
            HwWifiDirectLog.logError(TAG, "handleMessage message is null");
            return;
        }
        HwWifiDirectLog.logInfo(TAG, "handleMessage: Received action event: " + message.what);
        switch (message.what) {
            case 7003:
                handleReadySession(message);
                return;
            case 7004:
                Object object = message.obj;
                if (object instanceof SenderInfo) {
                    SenderInfo info = (SenderInfo) object;
                    if (info != null) {
                        FtsService.onSessionCreatedFor(this.service, info);
                        return;
                    }
                    return;
                }
                return;
            case 7010:
                handleTransportFinished(message);
                return;
            case 7011:
                handleTransportFailed(message);
                return;
            case 7012:
                handleTransportProgress(message);
                return;
            case 7013:
                Object obj = message.obj;
                if (obj instanceof SenderInfo) {
                    handleTransportCanceled((SenderInfo) obj);
                    return;
                }
                return;
            default:
                // Unknown codes fall through to the default Handler behaviour.
                super.handleMessage(message);
                return;
        }
    }
}
