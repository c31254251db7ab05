/*
 * Runnable that finishes the current transfer of an FtsService. It reads the stored counts for the
 * session, stores a derived receive result, displays it and records it. It releases the service's
 * resources when one session or none is left. It stops early with an error log on the first
 * missing piece: no current item, no owner, a result list not of size two, or both counts zero.
 */
package unnamed;

import com.huawei.android.wfdft.fts.FtsService;

import java.util.ArrayList;

public class FtsShowInfoTask implements Runnable {
    public final FtsService service;

    public FtsShowInfoTask(FtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        HwWifiDirectLog.logInfo("FtsService", "run(): mCurrentTransferItem = " + FtsService.getTransferItem(service));
        // The item is read again on each use rather than cached, so each check and use goes back
        // to the service.
        if (FtsService.getTransferItem(service) == null) {
            HwWifiDirectLog.logError("FtsService", "mShowInfoWhenNetError mCurrentTransferItem is null.");
            return;
        }
        SenderInfo sender = FtsService.getTransferItem(service).getOwner();
        if (sender == null) {
            HwWifiDirectLog.logError("FtsService", "mShowInfoWhenNetError senderInfo is null.");
            return;
        }
        String sessionId = sender.getSessionId();
        // Asks for two values. Index 0 is the success count; index 1 is used only to tell whether
        // anything was recorded at all.
        ArrayList<Integer> counts = WifiDirectDbManager.queryTransferResults(sessionId, 2);
        if (counts.size() != 2) {
            HwWifiDirectLog.logError("FtsService", "mShowInfoWhenNetError resultList is illegal.");
            return;
        }
        int success = counts.get(0);
        if (success == 0 && counts.get(1) == 0) {
            HwWifiDirectLog.logError("FtsService", "mShowInfoWhenNetError successCount is null.");
            return;
        }
        int total = sender.getTotalCount();
        // Failures come from the sender's total, not from the second queried value. For example,
        // total 5 and success 3 give 2; success 7 gives -2, which is clamped to 0.
        int failed = total - success;
        if (failed < 0) failed = 0;
        String name = sender.getSenderName();
        WifiDirectDbManager.storeTransferCountInfo(sessionId, new ReceiveResult(total, failed, 3, 2), name);
        HwWifiDirectLog.logInfo("FtsService", " run() FtsService is closed failedCount = " + failed + "successCount = " + success + "totalCount =" + total);
        // The session id string is parsed to an int for the displayed result and again below for
        // the recorded session.
        FileTransferUi.displayResult(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(sessionId), success, failed, 2, sender.getSenderName()), true, 3);
        int sid = WiFiDirectFtUtils.parseSessionId(sessionId);
        String d = sender.getSenderName();
        FtsService.recordFirstSessionFor(service, sid, d, success, failed, 3);
        // With one session or none left, pending message 1006 is dropped and resources are
        // released. Otherwise both are kept for the remaining sessions.
        if (FtsService.getTransferDeviceManager(service).getSessionCount() <= 1) {
            FtsService.getHandler(service).removeMessages(1006);
            FtsService.releaseResourceUseFor(service);
        }
        FtsService.showNoActiveSessionFor(service);
    }
}
