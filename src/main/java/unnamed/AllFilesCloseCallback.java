package unnamed;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.os.UserHandleEx;

/**
 * After CloseSession of a session whose files were all sent: a contacts import tells the app to
 * clear the imported data and drops its notification, any other session shows its result. Either
 * way the send dialog is closed.
 */
public class AllFilesCloseCallback implements Callback {
    public final FileTransferManager manager;
    public final Context context;
    public final TransferSession sessionInfo;

    public AllFilesCloseCallback(FileTransferManager manager, Context context, TransferSession sessionInfo) {
        this.manager = manager;
        this.context = context;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void onCompleted(boolean result) {
        String sessionId = sessionInfo.getErrorMessage();
        if (sessionInfo.getSessionTitle().startsWith("importTransfer")) {
            Intent deleteIntent = new Intent("android.action.CLEAR_DATA_FROM_DB");
            deleteIntent.putExtra("SessionID", sessionId);
            context.sendBroadcastAsUser(deleteIntent, UserHandleEx.getUserHandle(-2),
                    "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
        } else {
            FileTransferManager.dispatchShowSentResult(manager, sessionInfo, false, 0);
        }
        manager.finishFtcSendDialog(sessionId, false);
    }
}
