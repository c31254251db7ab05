/*
 * Posts, replaces and cancels the connect and result notifications of file transfers, and gives
 * the transfer screens small helpers: layout changes, failure texts, percent text, file URIs, a
 * free-space check and a vCard copy. The static methods take their context from AppContextHolder,
 * and a static field reads a string from it while the class loads, so that holder must hold a
 * context before this class is first touched. A finished transfer goes from
 * displayByToastAndNotification2 or displayResultNotification into
 * displayResultOnlyByNotification2. That method picks the title, icon and target screen by
 * direction, fills the intent extras, posts through showResultNotification and wraps the manager
 * in a handler. Both notification kinds use one channel, which is created again before each post.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FTCHistoryListActivity;
import com.huawei.android.wfdft.ui.FTSHistoryListActivity;
import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;
import com.huawei.android.wfdft.ui.RemoveFromRecentActivity;
import com.huawei.android.wfdft.ui.SendAuthenticationCodeDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;

public class FileTransferUi {
    private static final String TAG = "WiFiDirectFtUi";

    /**
     * Direction codes that SendResultInfo.getDirection() is compared against; any other value
     * falls into the error branches.
     */
    private static final int DIRECTION_SEND = 1;

    private static final int DIRECTION_RECEIVE = 2;

    /**
     * Channel id shared by the connect and result notifications; setChannelId and
     * createNotificationChannel must use the same value.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "WifiDirect WiFiDirectFtUi";

    /**
     * Send way written into the TransportDescription extra by the wrappers that take no send way
     * of their own.
     */
    private static final String SEND_WAY_NORMAL_SHARE = "NormalShare";

    /**
     * Name used both for openFileOutput and for building the returned path in createVcardFile, so
     * the two always name the same file.
     */
    private static final String VCARD_FILE_NAME = "android.vcf";

    private static final int BUFFER_SIZE = 4096;

    /**
     * The empty page starts this far down the screen.
     */
    private static final float EMPTY_VIEW_TOP_RATIO = 0.3f;

    /**
     * Resolved once while the class loads, so a null context in AppContextHolder at that moment
     * fails the class initialisation.
     */
    public static final String connectingMessage
            = AppContextHolder.getContext().getResources()
            .getString(R.string.notification_connecting_message);

    /**
     * Keys are decimal strings of notification ids: "12" cancels id 12, while null or non-numeric
     * keys such as "abc" are logged and skipped. The remaining keys are still processed.
     */
    public static void cancelNotifications(Set<String> keys) {
        if (keys == null) {
            HwWifiDirectLog.error(TAG, "cancelAllNotifications keys is null");
            return;
        }
        for (String keyString : keys) {
            if (keyString == null) {
                HwWifiDirectLog.error(TAG, "cancelAllNotifications key is null");
                continue;
            }
            try {
                int id = Integer.parseInt(keyString);
                cancelNotification(id);
            } catch (NumberFormatException e) {
                HwWifiDirectLog.error(TAG, "key is illegal");
            }
        }
    }

    /**
     * Does nothing when the application context is null or the "notification" service is not a
     * NotificationManager; cancelling an id that is not posted has no effect.
     */
    public static void cancelNotification(int key) {
        NotificationManager manager;
        Object systemService;
        Context appContext = AppContextHolder.getContext();
        if (appContext != null) {
            systemService = appContext.getSystemService("notification");
            if (systemService instanceof NotificationManager) {
                manager = (NotificationManager) systemService;
                manager.cancel(key);
            }
        }
    }

    /**
     * Replaces the whole padding: top is the status bar dimension on builds whose characteristics
     * property is "tablet", and 0 elsewhere. Left, right and bottom are set to 0.
     */
    public static void adjustLandscapeLayout(RelativeLayout contentView, Activity activity) {
        if (contentView == null || activity == null) {
            HwWifiDirectLog.error(TAG, "changeWhenLandScape contentView or activity is null");
            return;
        }

        int statusbarHeight = 0;
        if ("tablet".equals(SystemPropertiesEx.get("ro.build.characteristics"))) {
            statusbarHeight = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.statusbar_height);
        }

        contentView.setPadding(0, statusbarHeight, 0, 0);
        // Fullscreen hides the status bar; on tablets the top padding set above keeps the content
        // at the same offset.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shortcut for normal sharing: both toast text and notification, with the fixed send way.
     */
    public static void displayResult(SendResultInfo resultInfo,
            boolean sendSuccess, int failedReasonType) {
        displayByToastAndNotification2(resultInfo, sendSuccess, failedReasonType,
                SEND_WAY_NORMAL_SHARE);
    }

    /**
     * The toast message is chosen first, then the notification is posted. The failed count is
     * passed as the toast's count, and openTaskId is 0.
     */
    public static void displayByToastAndNotification2(SendResultInfo resultInfo,
            boolean sendSuccess, int failedReasonType, String sendWay) {
        if (resultInfo == null) {
            HwWifiDirectLog.error(TAG, "displayByToastAndNotification info is null");
            return;
        }

        HwWifiDirectLog.info(TAG, "displayByToastAndNotification()  direction = "
                + resultInfo.getDirection() + " isFailed = " + sendSuccess
                + " failedCount = " + resultInfo.getFailedCount());
        displayResultOnlyByToast(resultInfo.getDirection(), sendSuccess, resultInfo.getFailedCount());
        displayResultOnlyByNotification2(resultInfo, failedReasonType, sendWay, 0L);
    }

    /**
     * The direction value doubles as the notification id, so each direction has at most one
     * connect notification, and posting again replaces it. Tapping it opens the device list, with
     * NEW_TASK needed because the start comes from the application context.
     */
    public static void displayConnectNotification(
            String sessionID, int direction, String sessionName,
            int hintResBegin) {
        Context appContext = AppContextHolder.getContext();

        Intent intent = new Intent(appContext, FtcConnectDeviceListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = IntentUtils.getActivityPendingIntent(
                appContext, 0, intent);

        Object systemService = appContext.getSystemService("notification");
        if (systemService instanceof NotificationManager) {
            NotificationManager manager = (NotificationManager) systemService;
            createNotificationChannel(manager);
            Notification.Builder builder = new Notification.Builder(appContext);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // hintResBegin must be a format string resource taking one argument, which is filled
            // with the session name.
            builder.setContentTitle(appContext.getString(hintResBegin, sessionName));
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(getBitmapIcon(appContext, R.drawable.ic_connection_notify_wifi));
            builder.setTicker(appContext.getString(R.string.notification_connecting_message));
            HwWifiDirectLog.info(TAG, "displayConnectNotification notify");
            manager.notify(direction, builder.getNotification());
        }
    }

    public static void displayResultNotification(SendResultInfo resultInfo, int failedReasonType) {
        displayResultOnlyByNotification2(resultInfo, failedReasonType,
                SEND_WAY_NORMAL_SHARE, 0L);
    }

    /**
     * Direction 1 gives an up icon, a "sent" title and the send history screen; direction 2 gives
     * a download icon, a "received" title and the receive history screen. The device name fills
     * the title's format argument, and null becomes "".
     */
    public static void displayResultOnlyByNotification2(SendResultInfo resultInfo,
            int failedReasonType, String sendWay, long openTaskId) {
        Context context = AppContextHolder.getContext();
        Resources resources = context.getResources();

        HwWifiDirectLog.info(TAG,
                "displayResultOnlyByNotification()."
                        + "success: " + resultInfo.getSuccessCount()
                        + ", fail: " + resultInfo.getFailedCount());
        String contentTitle = "";
        Intent intent = null;
        int iconResId = -1;
        int direction = resultInfo.getDirection();
        if (direction == DIRECTION_SEND) {
            iconResId = R.drawable.ic_public_up;
            contentTitle = String.format(Locale.ROOT,
                    resources.getString(R.string.file_sent_result_title_change),
                    resultInfo.getDeviceName() == null ? "" : resultInfo.getDeviceName());
            intent = new Intent(context, FTCHistoryListActivity.class);
        } else if (direction == DIRECTION_RECEIVE) {
            iconResId = R.drawable.ic_public_download_blue;
            contentTitle = String.format(Locale.ROOT,
                    resources.getString(R.string.file_received_result_title_change),
                    resultInfo.getDeviceName() == null ? "" : resultInfo.getDeviceName());
            intent = new Intent(context, FTSHistoryListActivity.class);
        } else {
            HwWifiDirectLog.error(TAG,
                    "displayResultOnlyByNotification direction is not enable");
        }

        putTransferExtras(resultInfo, failedReasonType, sendWay, intent);
        Handler handler = createResultHandler(resultInfo, contentTitle, intent, iconResId);
        // Only a send with no failures schedules message 1 on the handler after 2000 ms and
        // records the session id in PendingStrings. Every other result only posts the
        // notification.
        if ((direction == DIRECTION_SEND)
                && (resultInfo.getFailedCount() == 0)) {
            handler.sendMessageDelayed(handler.obtainMessage(1), 2000L);
            PendingStrings.getInstance().add(String.valueOf(resultInfo.getSessionId()));
        }
    }

    /**
     * A null intent, for an unknown direction, is left untouched. Otherwise the flags are
     * replaced, not added to. TotalCount is success plus failed, so 3 sent and 1 failed gives 4.
     * The session id is stored as a String, and a null send way as "".
     */
    public static void putTransferExtras(SendResultInfo result,
            int failedReasonType, String sendWay, Intent intent) {
        if (intent == null) {
            return;
        }

        String sendWayFixed = sendWay == null ? "" : sendWay;
        intent.putExtra("TransportDescription", sendWayFixed);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SessionID",
                String.valueOf(result.getSessionId()));
        intent.putExtra("TotalCount",
                result.getSuccessCount() + result.getFailedCount());
        intent.putExtra("SuccessCount", result.getSuccessCount());
        intent.putExtra("FailedCount", result.getFailedCount());
        intent.putExtra("failedReasonType", failedReasonType);
    }

    /**
     * Only chooses and logs a message. With sendSuccess true and a positive count, the "failed"
     * text for that count is used. With sendSuccess true and a count of 0, the import-failed text
     * is used. With sendSuccess false, the successful text for the direction is used. An unknown
     * direction leaves "".
     */
    public static void displayResultOnlyByToast(int direction, boolean sendSuccess, int cancelCount) {
        Resources resources = AppContextHolder.getContext().getResources();
        String message = "";

        if (sendSuccess && (cancelCount > 0)) {
            if (direction == DIRECTION_SEND) {
                message = resources.getString(R.string.file_sent_failed, cancelCount);
            } else if (direction == DIRECTION_RECEIVE) {
                message = resources.getString(R.string.file_received_failed, cancelCount);
            } else {
                HwWifiDirectLog.error(TAG,
                        "displayResultOnlyByToast direction is not enable");
            }
        } else {
            if (sendSuccess && (cancelCount == 0)) {
                message = resources.getString(R.string.import_failed_Toast);
            } else if (direction == DIRECTION_SEND) {
                message = resources.getString(R.string.file_sent_successfully_Toast);
            } else if (direction == DIRECTION_RECEIVE) {
                message = resources.getString(R.string.file_received_successfully_Toast);
            } else {
                HwWifiDirectLog.error(TAG,
                        "displayResultOnlyByToast direction is error");
            }
        }
        HwWifiDirectLog.info(TAG, "fileTransferResult = " + message);
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap so it can serve as a notification
     * Icon. It needs positive intrinsic width and height, which Bitmap.createBitmap requires.
     */
    public static Icon getBitmapIcon(Context context, int drawableResId) {
        Drawable drawable = context.getResources().getDrawable(drawableResId);
        if (drawable == null) {
            HwWifiDirectLog.error(TAG, "getBitmapIcon drawable is null");
            return null;
        }
        int notificationHeight = drawable.getIntrinsicHeight();
        int notificationWidth = drawable.getIntrinsicWidth();
        // Non-opaque drawables need an alpha channel (ARGB_8888); opaque ones use the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(notificationWidth, notificationHeight,
                (drawable.getOpacity() != PixelFormat.OPAQUE)
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, notificationWidth, notificationHeight);
        drawable.draw(canvas);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * Values below 1, negatives included, become 0. Otherwise 45 becomes 0.45, which the locale's
     * percent format prints as 45%, and 150 prints as 150%.
     */
    public static String formatPercent(int percent) {
        float percentValue = 0.0f;
        if (percent >= 1) {
            percentValue = ((float) percent) / 100.0f;
        }
        HwWifiDirectLog.info(TAG, "percentValue is " + percentValue);
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        return percentFormat.format((double) percentValue);
    }

    public static Uri getFileUri(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            if ((WiFiDirectFtUtils.isQOrLater())
                    && ("application/vnd.android.package-archive".equals(
                            WiFiDirectFtUtils.getMimeType(filePath)))) {
                try {
                    HwWifiDirectLog.info(TAG, "apk type");
                    Uri uri = FileProvider.getUriForFile(AppContextHolder.getContext(),
                            "com.huawei.wfdft.internal.app.file.provider", file);
                    // A URI without a scheme from the provider is replaced by a plain file URI.
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(file);
                    }
                    return uri;
                } catch (IllegalArgumentException e) {
                    HwWifiDirectLog.error(TAG, "getUriForFile error");
                    return null;
                }
            }
            return Uri.fromFile(file);
        }
        HwWifiDirectLog.error(TAG, "file not exist");
        return null;
    }

    /**
     * Posts the result notification first; the handler runs on the main looper and holds the
     * manager, which is null when no NotificationManager was obtained.
     */
    public static Handler createResultHandler(SendResultInfo resultInfo, String contentTitle,
            Intent intent, int iconResId) {
        NotificationManager manager = showResultNotification(resultInfo, contentTitle, intent, iconResId);

        return new ResultNotificationHandler(Looper.getMainLooper(), manager, resultInfo);
    }

    /**
     * The session id is the notification id. The old notification under that id is cancelled
     * first, and the new one is posted under the same id and used as the PendingIntent request
     * code.
     */
    public static NotificationManager showResultNotification(SendResultInfo resultInfo,
            String contentTitle, Intent intent, int iconResId) {
        Context context = AppContextHolder.getContext();

        Object systemService = context.getSystemService("notification");
        if (!(systemService instanceof NotificationManager)) {
            return null;
        }
        NotificationManager manager = (NotificationManager) systemService;
        manager.cancel(resultInfo.getSessionId());

        createNotificationChannel(manager);
        Resources resources = context.getResources();
        Notification.Builder builder;

        // Plurals choose their form by count, for example one form for 1 file and another for 2.
        // The count is passed again as the format argument.
        String successFormatted = resources.getQuantityString(
                R.plurals.file_transfer_result_summary_1, resultInfo.getSuccessCount(),
                Integer.valueOf(resultInfo.getSuccessCount()));
        String failedFormatted = resources.getQuantityString(
                R.plurals.file_transfer_result_summary_2, resultInfo.getFailedCount(),
                Integer.valueOf(resultInfo.getFailedCount()));
        PendingIntent pendingIntent = IntentUtils.getActivityPendingIntent(context,
                resultInfo.getSessionId(), intent);

        // The two plural phrases fill the summary template, which is shown both as the collapsed
        // text and as the expanded big text.
        String summary = String.format(
                Locale.ENGLISH, resources.getString(R.string.file_transfer_result_summary),
                successFormatted, failedFormatted);

        builder = new Notification.Builder(context);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(contentTitle);

        builder.setContentText(summary);
        builder.setStyle(new Notification.BigTextStyle().bigText(summary));
        // Tapping opens the history screen and removes the notification; it is grouped with the
        // other result notifications and is not ongoing.
        builder.setAutoCancel(true);
        builder.setGroup("receive_notification_group_id");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(getBitmapIcon(context, iconResId));
        builder.setShowWhen(false);
        builder.setOngoing(false);
        manager.notify(resultInfo.getSessionId(), builder.build());
        return manager;
    }

    /**
     * Never returns null: a null context, a negative id or a missing resource all give "".
     */
    public static String getStringSafe(Context context, int strResId) {
        String resultString = "";
        if ((context == null) || (strResId < 0)) {
            return resultString;
        }
        try {
            resultString = context.getResources().getString(strResId);
        } catch (Resources.NotFoundException e) {
            HwWifiDirectLog.error(TAG, "getString resource failed");
        }
        return resultString;
    }

    /**
     * Get Screen Height.
     * @param context context
     * @return screenHeight.
     */
    public static int getScreenHeight(Context context) {
        // Returns -1 when the window service is not a WindowManager. Otherwise it returns the
        // height reported by Display.getSize for the default display.
        Object wm = context.getSystemService(Context.WINDOW_SERVICE);
        if (!(wm instanceof WindowManager)) {
            return -1;
        }

        Display defaultDisplay = ((WindowManager) wm).getDefaultDisplay();

        Point outPoint = new Point();

        defaultDisplay.getSize(outPoint);

        return outPoint.y;
    }

    /**
     * With null type and package, getIdentifier needs a fully qualified name such as
     * "package:type/name". It returns 0 when nothing matches or there is no context.
     */
    public static int getResourceId(String resName) {
        Context appContext = AppContextHolder.getContext();
        if (appContext != null) {
            return appContext.getResources().getIdentifier(resName, null, null);
        }
        return 0;
    }

    /**
     * Reason 0 to 6 selects the text; direction 1 picks the sending text and 2 the receiving text,
     * while reason 4 has one text for both. Any other reason or direction gives null.
     */
    public static String getTransferFailedReason(int reason, Resources resources, int direction) {
        // Both texts are looked up before pickByDirection runs, so each case resolves two strings
        // even though only one is returned. Example: reason 6 with direction 2 gives the
        // storage-full text, and with direction 1 the receiver-cancelled text.
        String failedReason = null;
        switch (reason) {
            case 0:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_send),
                        resources.getString(R.string.transfer_failed_receive));
                break;
            case 1:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_cancelled),
                        resources.getString(R.string.transfer_failed_sender_cancelled));
                break;
            case 2:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_receiver_cancelled),
                        resources.getString(R.string.transfer_failed_cancelled));
                break;
            case 3:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_send_network),
                        resources.getString(R.string.transfer_failed_receive_network));
                break;
            case 4:
                failedReason = resources.getString(R.string.transfer_failed_timeout);
                break;
            case 5:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_file_missing),
                        resources.getString(R.string.transfer_failed_sender_cancelled));
                break;
            case 6:
                failedReason = pickByDirection(direction,
                        resources.getString(R.string.transfer_failed_receiver_cancelled),
                        resources.getString(R.string.transfer_failed_storage_full));
                break;
            default:
                break;
        }
        return failedReason;
    }

    /**
     * Shared by every reason except 4. Direction 1 returns the first text, direction 2 the second,
     * and anything else null.
     */
    private static String pickByDirection(int direction, String sendReason, String receiveReason) {
        if (direction == DIRECTION_SEND) {
            return sendReason;
        } else if (direction == DIRECTION_RECEIVE) {
            return receiveReason;
        }
        return null;
    }

    /**
     * True for the release of Back or Menu, so a press is handled once and not again on repeats.
     */
    public static boolean isBackOrMenuKeyUp(int keyCode, KeyEvent event) {
        // ACTION_DOWN and repeats give false, so callers act only on the release.
        return (event.getAction() == KeyEvent.ACTION_UP)
                && ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU));
    }

    /**
     * A peer's CheckDevice: the receiver's PIN screen opens, showing the peer's UDN.
     */
    public static void showReceiveAuthDialog(String senderUdn) {
        // NEW_TASK is needed because the start comes from the application context. A missing
        // activity or an unavailable extended API is logged, and the dialog is simply not shown.
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, ReceiveAuthenticationInputDialog.class);
        intent.putExtra("SenderFriendlyName", senderUdn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException | NoExtAPIException e) {
            HwWifiDirectLog.error(TAG, "showReceiveAuthDialog failed");
        }
    }

    /**
     * True when the save folder's volume has more free bytes than the file needs.
     */
    public static boolean hasInternalMemorySpace2(long fileLength) {
        // A null or empty save folder counts as no space. The comparison is strict, so 100 free
        // bytes for a 100-byte file gives false.
        String savedPath = WiFiDirectFtUtils.getFileSavedDir2();
        if (savedPath == null || savedPath.length() == 0) {
            return false;
        }
        return new StatFs(savedPath).getAvailableBytes() > fileLength;
    }

    /**
     * Places the empty-page view at a fixed share of the screen height below its parent's top.
     * Nothing changes when the view has no margin layout params or no WindowManager is available.
     */
    public static void applyTopMargin(Activity activity, View view) {
        if (activity == null || view == null) {
            HwWifiDirectLog.error(TAG, "applyTopMargin activity or view is null");
            return;
        }
        // getScreenHeight returns -1 without a WindowManager, and the check for a positive value
        // skips that case.
        int screenHeight = getScreenHeight(activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (screenHeight > 0 && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = (int) (screenHeight * EMPTY_VIEW_TOP_RATIO);
            view.setLayoutParams(params);
        }
    }

    /**
     * Creates the channel that the connect and result notifications are posted on. Creating an
     * existing channel again only updates its name.
     */
    public static void createNotificationChannel(NotificationManager manager) {
        // The channel is named after the app name and uses default importance. It has to exist
        // before a notification naming its id is posted.
        Context context = AppContextHolder.getContext();
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    /**
     * Same as cancelNotification: cancels the notification posted under this id.
     */
    public static void cancel(int key) {
        cancelNotification(key);
    }

    public static void showNotification(String ticker, int notificationId, String deviceName,
            int hintResBegin) {
        // The ticker lands in the unused session id slot; notificationId becomes the posted id,
        // and the device name fills the title.
        displayConnectNotification(ticker, notificationId, deviceName, hintResBegin);
    }

    /**
     * Posts the first send session's result again, after stopForeground removed the notification
     * that carried its id.
     */
    public static void recoverFirstNotification(SendResultInfo resultInfo, int failedReasonType,
            long failedTime) {
        // The failure time is passed in the openTaskId position. The notification is rebuilt
        // through the normal result path under the session id, with the normal-share send way.
        displayResultOnlyByNotification2(resultInfo, failedReasonType, SEND_WAY_NORMAL_SHARE,
                failedTime);
    }

    /**
     * The receive side's form of recoverFirstNotification.
     */
    public static void recoverFirstNotification2(SendResultInfo resultInfo, int failedReasonType,
            long failedTime) {
        // Delegates unchanged, so both recover methods post the same result notification.
        recoverFirstNotification(resultInfo, failedReasonType, failedTime);
    }

    /**
     * The device list has finished; the sending task is taken out of the recent apps.
     */
    public static void onFileSendStarted() {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, RemoveFromRecentActivity.class);
        // The application context is not an Activity, so the start needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing activity is logged and not rethrown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwWifiDirectLog.error(TAG, "onFileSendStarted start RemoveFromRecentActivity failed");
        }
    }

    /**
     * The code gives no further step for a contacts request that waits for its connection; it is
     * logged.
     */
    public static void notifyImportRequest() {
        HwWifiDirectLog.info(TAG, "notifyImportRequest: contacts request waits for the connection");
    }

    /**
     * The send progress dialog itself is started by FileTransferManager once the session runs;
     * here the wait for the connection is only logged.
     */
    public static void showGiveProgressDialog() {
        HwWifiDirectLog.info(TAG, "showGiveProgressDialog: waiting for the connection");
    }

    /**
     * The check session is kept by AuthManager; the pairing with the peer is logged.
     */
    public static void bindSession(String udn, String sessionId) {
        // Only the session id is logged; the udn argument is not used.
        HwWifiDirectLog.hwDetailLog(TAG, "bindSession sessionId = " + sessionId);
    }

    /**
     * Copies the shared contact's vCard into the app's files as android.vcf and returns that
     * file's path. The device list deletes it when the user backs out, and the application at its
     * next start.
     */
    public static String createVcardFile(Activity activity, Uri uri) {
        // Points to the same file that openFileOutput writes, the app's files directory plus
        // android.vcf; MODE_PRIVATE replaces any earlier copy.
        File vcardFile = new File(activity.getFilesDir(), VCARD_FILE_NAME);
        ContentResolver resolver = activity.getContentResolver();
        // Both streams are closed by try-with-resources on every exit, including the early
        // returns.
        try (InputStream inputStream = resolver.openInputStream(uri);
                FileOutputStream outputStream = activity.openFileOutput(VCARD_FILE_NAME,
                        Context.MODE_PRIVATE)) {
            // ContentResolver.openInputStream returns null when the provider crashed; null is
            // returned then, with no path.
            if (inputStream == null) {
                HwWifiDirectLog.error(TAG, "createVcardFile no input stream");
                return null;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // Copies in 4096-byte chunks until read reports end of stream with -1.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            HwWifiDirectLog.error(TAG, "createVcardFile file not found");
            return null;
        } catch (IOException e) {
            HwWifiDirectLog.error(TAG, "createVcardFile copy failed");
            return null;
        }
        // Reached only after a full copy, so callers get a path only when every read byte was
        // written.
        return vcardFile.getPath();
    }
}
