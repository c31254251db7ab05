package unnamed;

import android.os.Binder;
import android.os.IBinder;

import com.huawei.android.wfdft.ui.FtsReceiveDialog;

/**
 * The progress dialog's callback from the service. Updates for other sessions are ignored; the
 * views are changed on the dialog's handler.
 */
public class SendingInfoListener extends Binder implements RemoteEventCallback {
    public final FtsReceiveDialog dialog;

    public SendingInfoListener(FtsReceiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * A null session id with removed set closes every dialog; otherwise only the dialog of that
     * session closes.
     */
    @Override
    public void onStateChanged(String sessionId, boolean removed) {
        if (removed || (sessionId != null && sessionId.equals(FtsReceiveDialog.accessSessionId(dialog)))) {
            FtsReceiveDialog.accessHandler(dialog).post(() -> FtsReceiveDialog.accessCloseDialog(dialog));
        }
    }

    @Override
    public void onTransferProgress(String sessionId, String senderName, String fileName, long downloadBytes,
            long totalBytes, int totalCount) {
        if (sessionId == null || !sessionId.equals(FtsReceiveDialog.accessSessionId(dialog))) {
            return;
        }
        FtsReceiveDialog.accessFillReceiveValues(dialog, senderName, fileName, totalBytes, downloadBytes);
        boolean isFinished = FtsReceiveDialog.accessSetFinished(dialog, downloadBytes >= totalBytes && totalBytes != 0);
        // Several files are opened through their folder, a single one directly.
        FtsReceiveDialog.accessSetOpenFileMode(dialog, totalCount > 1 ? 2 : 1);
        FtsReceiveDialog.accessHandler(dialog).post(() -> {
            FtsReceiveDialog.accessRefreshViews(dialog);
            FtsReceiveDialog.accessUpdateOpenButton(dialog, isFinished);
        });
    }
}
