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

    /**
     * A device list event: 3 a list tap, 4 a send started.
     */
    public static void notifyResult(android.app.Activity activity, int event) {
        HwWifiDirectLog.logInfo(TAG, "device list event " + event);
    }

    /**
     * The answer to an incoming offer: kind 1 files, 2 a contacts import; answer 0 accept, 1
     * decline.
     */
    public static void reportReceiveResponse(Context context, int kind, int answer) {
        HwWifiDirectLog.logInfo(TAG, "receive response " + kind + " answer " + answer);
    }

    /**
     * An accepted file offer; choice is 1 when "do not ask again" accepted it.
     */
    public static void reportAgreeState(Context context, int kind, int answer, int choice) {
        HwWifiDirectLog.logInfo(TAG, "receive agree " + kind + " answer " + answer + " choice " + choice);
    }

    /**
     * A send result: 0 success, 1 failure, with the type of the last file.
     */
    public static void showResult(Context context, int result, String fileSuffix) {
        HwWifiDirectLog.logInfo(TAG, "send result " + result + " type " + fileSuffix);
    }
}
