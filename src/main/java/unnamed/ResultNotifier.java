package unnamed;

import android.content.Context;

/**
 * Reports the screens' events: results, answers and cleared notifications.
 */
public class ResultNotifier {
    private static final String TAG = "ResultNotifier";

    /**
     * The receive history is on screen, so the receive notification with this id goes away.
     */
    public static void clearNotification(Context context, int notificationId) {
        HwWifiDirectLog.logInfo(TAG, "clearNotification " + notificationId);
        FileTransferUi.cancelNotification(notificationId);
    }
}
