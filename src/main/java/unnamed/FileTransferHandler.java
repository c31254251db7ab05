package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the manager's UI work on the main thread: 1001 updates the send dialogs, 1002
 * closes them, 1003 and 1004 show the send result, 1006 notes a CANCELED status of an unknown
 * session.
 */
public class FileTransferHandler extends Handler {
    public final FileTransferManager manager;

    /**
     * The second argument is unused.
     */
    public FileTransferHandler(FileTransferManager manager, Object unused) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                FileTransferManager.callUpdateSendingInfoCallBack(manager,
                        msg.getData().getBoolean("FinishFlag"), msg.getData().getString("SessionID"));
                break;
            case 1002:
                manager.finishFtcSendDialog(msg.getData().getString("SessionID"),
                        msg.getData().getBoolean("FinishFlag"));
                break;
            case 1003:
                FileTransferUi.displayResultOnlyByToast(1, false, 0);
                break;
            case 1004:
                TransferSession sessionInfo = (TransferSession) msg.obj;
                // An import request shows no toast; only its refusal by the receiver is shown.
                if ("ImportRequest".equals(sessionInfo.getSessionTitle())) {
                    FileTransferManager.callHandleImportRequestCanceled(manager, msg, sessionInfo);
                } else {
                    FileTransferUi.displayResultOnlyByToast(1, true, msg.arg1);
                }
                break;
            case 1006:
                HwWifiDirectLog.logInfo("FileTransferManager", "CANCELED for a session that is not known");
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
