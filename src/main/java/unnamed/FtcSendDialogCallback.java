/*
 * Receives transfer callbacks and pushes them into a send dialog. A progress report is checked
 * against the dialog's session. It then fills the target-device, file-name and total-size labels
 * and the percent, and posts message 1 carrying the send flag to the dialog's handler. A device
 * status change can dismiss and finish the dialog.
 */
package unnamed;

import android.os.Message;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FtcSendDialog;

import java.util.Locale;

public class FtcSendDialogCallback extends SendingInfoCallbackStub {
    public final FtcSendDialog dialog;

    public FtcSendDialogCallback(FtcSendDialog ftcSendDialog) {
        super();
        dialog = ftcSendDialog;
    }

    @Override
    public void onTransferResult(String sessionId, boolean isSend, String name, String displayName, String transSize,
                                 int progress) {
        // Each callback first requires the caller to hold the access permission;
        // enforceCallingPermission throws SecurityException otherwise, so nothing below runs.
        dialog.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        if (FtcSendDialog.checkSessionId(dialog, sessionId)) {
            // Null values are formatted as empty strings, so the text null never appears in a
            // label.
            FtcSendDialog.setTargetDevice(dialog, String.format(Locale.ROOT, dialog.getString(R.string.to_target_device),
                                                  name == null ? "" : name));
            FtcSendDialog.setFileName(dialog, String.format(Locale.ROOT, dialog.getString(R.string.file_name_head),
                                              displayName == null ? "" : displayName));
            FtcSendDialog.setTotalSize(dialog, String.format(Locale.ROOT, dialog.getString(R.string.total_size_head),
                                               transSize == null ? "" : transSize));
            FtcSendDialog.setPercent(dialog, progress);
            // The send flag travels boxed in obj, so the handler must cast it back to Boolean.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = isSend;
            FtcSendDialog.getHandler(dialog).sendMessage(msg);
        }
    }

    @Override
    public void onDeviceStatusChanged(String sessionId, boolean isConnect) {
        dialog.enforceCallingPermission("com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        // A connected status dismisses whatever the session is; a disconnect dismisses only when
        // the session id matches the dialog's.
        if (isConnect || FtcSendDialog.checkSessionId(dialog, sessionId)) {
            FtcSendDialog.triggerDismissAndFinish(dialog);
        }
    }
}
