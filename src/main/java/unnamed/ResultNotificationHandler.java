package unnamed;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1, posted 2 s after an all-success send result, removes that result notification and
 * drops its session id from PendingStrings, so FtcService has nothing left to cancel for it.
 */
public class ResultNotificationHandler extends Handler {
    private static final String TAG = "WiFiDirectFtUi";

    private final NotificationManager manager;

    private final SendResultInfo resultInfo;

    public ResultNotificationHandler(Looper looper, NotificationManager manager,
            SendResultInfo resultInfo) {
        super(looper);
        this.manager = manager;
        this.resultInfo = resultInfo;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        HwWifiDirectLog.logInfo(TAG, "cancel result notification " + resultInfo.getSessionId());
        if (manager != null) {
            manager.cancel(resultInfo.getSessionId());
        }
        PendingStrings.getInstance().remove(String.valueOf(resultInfo.getSessionId()));
    }
}
