/*
 * Runs the receiving side of Wi-Fi Direct file transfers as a bound Android service. onCreate
 * hooks a message handler into the TransferDeviceManager singleton, creates a notification
 * channel, registers broadcast receivers and stops EmptyService. Each incoming session takes a
 * PowerKit hold and arms a timeout message. It then shows a confirm dialog and notification,
 * promoting the service to the foreground when it is the only session. Progress goes out as
 * grouped notifications and as RemoteCallbackList broadcasts to bound clients. Results come from a
 * database query; the foreground session's outcome is saved so its notification can be restored
 * once at most one session remains.
 */
package com.huawei.android.wfdft.fts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.EmptyService;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.FtsReceiveDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.FtsSessionInfo;
import unnamed.ReceiveResult;
import unnamed.ServiceHandler;
import unnamed.SenderInfo;
import unnamed.ActionReceiver;
import unnamed.WifiDirectDbManager;
import unnamed.FileTransferUi;
import unnamed.FtsServiceStub;
import unnamed.TransferItem;
import unnamed.FtsConnectionListener;
import unnamed.SendResultInfo;
import unnamed.FtsShowInfoTask;
import unnamed.RemoveGroupCallback;
import unnamed.AppContextHolder;
import unnamed.DiscoverPeersCallback;
import unnamed.DeviceStopTask;
import unnamed.HwWifiDirectLog;
import unnamed.FtsMessageHandler;
import unnamed.IntentUtils;
import unnamed.FtsServiceInterface;
import unnamed.RemoteEventCallback;
import unnamed.PowerKitClient;
import unnamed.DeviceInfo;
import unnamed.PowerKitListener;
import unnamed.WiFiDirectFtUtils;
import unnamed.TransferDeviceManager;

/**
 * Keeps the shared state that the handler, receiver, binder stub and task objects read and write
 * through the static accessors below. It also pairs the PowerKit acquire and release calls around
 * receive sessions.
 */
public class FtsService extends Service {
    private static final String ACCESS_INTERFACE_PERMISSION = "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    private static final String BROACKCAST_START_FTS_SERVICE = "android.wifidirect.action.START_FTS_SERVICE";
    public static final String EXTRA_SENDER_FRIENDLY_NAME = "SenderFriendlyName";
    public static final String EXTRA_SESSION_ID = "SessionID";
    private static final String INTENT_ACTION_AGREE_IMPORT = "android.intent.action.AGREE_IMPORT";
    private static final String INTENT_ACTION_AGREE_RECEIVE_FILES = "android.intent.action.AGREE_RECEIVE_FILES";
    private static final String INTENT_ACTION_FTS_SESSION_FINISH = "android.intent.action.FTS_SESSION_FINISHED";
    private static final String INTENT_ACTION_RECEIVE_IMPORT_VCARD = "android.intent.action.RECEIVE_IMPORT_VCARD";
    protected static final String INTENT_ACTION_RECEIVE_CONFIRM_DIALOG_FINISH = "android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH";
    protected static final String INTENT_ACTION_RECEIVE_CONFIRM_DIALOG_TIMEOUT = "android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT";
    private static final String INTENT_ACTION_REFUSE_RECEIVE_FILES = "android.intent.action.REFUSE_RECEIVE_FILES";
    private static final String INTENT_ACTION_TRANSPORT_DIALOG_TIMEOUT = "android.intent.action.TRANSPORT_DIALOG_TIMEOUT";
    private static final String INTENT_ACTION_WIFIP2P_THIS_DEVICE_CHANGED = "android.net.wifi.p2p.THIS_DEVICE_CHANGED";
    private static final String NOTIFICATION_RECEIVE_GROUP_ID = "receive_notification_group_id";
    public static final String RECEIVER_USER_CHOICE = "ReceiveComfirmDailogUserChoice";
    private static final String RECEIVE_CONFIRM_DAILOG_PREFS = "receive_comfirm_dailog_user_choice";
    public static final String TAG = "FtsService";
    /**
     * Static and shared by every instance in the process; the only code here that reads or writes
     * it is the static getter and setter.
     */
    public static String currentSessionName = "";
    /**
     * Cleared to null when a transport dialog times out; otherwise it is set only through
     * setTransferItem.
     */
    public TransferItem mCurrentTransferItem;
    public String mFirstFriendlyName;
    public WifiP2pManager mP2pManager;
    public PowerKitClient mPowerKitClient;
    /**
     * Gates every PowerKit register and unregister call. It starts false, so both calls do nothing
     * until setResourceHeldFor sets it.
     */
    public boolean mPowerKitResourceUseFlag;
    public SharedPreferences mSettings;
    public TransferDeviceManager mTransferDeviceManager = null;
    public FtsMessageHandler mTransferDeviceManagerListener = null;
    public NotificationManager mNotifyMgr = null;
    /**
     * Raw map of pending session id strings, exposed as HashMap<String, Long> by
     * getPendingSessions. Entries are removed when a result shows failures, when a transport
     * dialog times out, or when progress reaches 100 percent. Once the map is empty, the group
     * summary state is reset.
     */
    public HashMap mPendingReceiveCreatedSessionMap = new HashMap<>(16);
    public final RemoteCallbackList<RemoteEventCallback> mCallbacks = new RemoteCallbackList<>();
    /**
     * mFirstSuccessNumber through mFirstFailedReason, with mFirstFriendlyName, hold the outcome of
     * the session whose notification made the service foreground. recordFirstSession fills them
     * and stopForegroundIfIdle reads them.
     */
    public int mFirstSuccessNumber = 0;
    public int mFirstFailedNumber = 0;
    public long mFirstTime = 0L;
    /**
     * Parsed id of the session whose notification was passed to startForeground; 0 means no
     * session holds the foreground.
     */
    public int mForceUpdateSessionId = 0;
    public int mFirstFailedReason = 0;
    public WifiP2pManager.Channel mP2pChannel = null;
    /**
     * Set once a group summary has been posted for more than one concurrent session, so the
     * summary is not posted again on every progress update.
     */
    public boolean mHasGroupSummaryNotification = false;
    /**
     * True from onCreate until the first non-null start command, so only that first command starts
     * the transfer.
     */
    public boolean mIsReboot = false;
    /**
     * Raised through incrementActiveSessionCount and reset to 1 when the pending map empties; a
     * value above 1 triggers the group summary.
     */
    public int mGroupingSessionSize = 0;
    public boolean mUserChoice = false;
    /**
     * These helpers are built during field initialisation with a reference to this service, before
     * onCreate has run, so they must not rely on state that onCreate sets up until it has run.
     */
    public Handler mHandler = new ServiceHandler(this);
    public BroadcastReceiver mActionReceiver = new ActionReceiver(this);
    public final FtsServiceInterface mBinder = new FtsServiceStub(this);
    public PowerKitListener mPowerKitConnectionListener = new FtsConnectionListener(this);
    public Runnable mShowInfoRunnable = new FtsShowInfoTask(this);

    /**
     * Rasterises a drawable resource at its intrinsic size into a bitmap Icon. It returns null for
     * a null context or a null drawable. The drawable has to report positive intrinsic width and
     * height for createBitmap to accept the size.
     */
    public static Icon getDrawableIcon(Context context, int drawableRId) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(drawableRId);
        if (drawable == null) {
            HwWifiDirectLog.logError(TAG, "drawable is null");
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // An opacity of -1 is PixelFormat.OPAQUE, so opaque drawables use the smaller RGB_565
        // format and every other opacity keeps alpha with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return Icon.createWithBitmap(bitmap);
    }

    // Static accessors used by the service's helper classes.
    public static void callDoP2pConnectChangeAction(FtsService service, Intent intent) {
        service.doP2pConnectChangeAction(intent);
    }

    public static void callHandleSessionFinishedAction(FtsService service, Intent intent) {
        service.handleSessionFinishedAction(intent);
    }

    public static void releaseResourceUseFor(FtsService service) {
        service.releaseResourceUse();
    }

    public static void callAcquireResourceUse(FtsService service) {
        service.acquireResourceUse();
    }

    public static void callDoUserSwitchAction(FtsService service, Context context) {
        service.doUserSwitchAction(context);
    }

    public static RemoteCallbackList<RemoteEventCallback> getResultCallbacks(FtsService service) {
        return service.mCallbacks;
    }

    /**
     * Returns the value just stored, so a caller can assign and test in one expression.
     */
    public static boolean setResourceHeldFor(FtsService service, boolean flag) {
        service.mPowerKitResourceUseFlag = flag;
        return flag;
    }

    public static TransferItem getTransferItem(FtsService service) {
        return service.mCurrentTransferItem;
    }

    /**
     * Returns the item just stored, so a caller can assign and use it in one expression.
     */
    public static TransferItem setTransferItem(FtsService service, TransferItem item) {
        service.mCurrentTransferItem = item;
        return item;
    }

    public static void recordFirstSessionFor(FtsService service, int sessionId, String senderFriendlyName, int successCount, int failedCount, int failedReason) {
        service.recordFirstSession(sessionId, senderFriendlyName, successCount, failedCount, failedReason);
    }

    public static void showNoActiveSessionFor(FtsService service) {
        service.showNoActiveSessionNotification();
    }

    public static HashMap<String, Long> getPendingSessions(FtsService service) {
        return service.mPendingReceiveCreatedSessionMap;
    }

    /**
     * Post-increment returns the count before it was raised: with the field at 1, the call returns
     * 1 and leaves the field at 2.
     */
    public static int incrementActiveSessionCount(FtsService service) {
        return service.mGroupingSessionSize++;
    }

    public static void showReceivingNotificationFor(FtsService service, SenderInfo senderInfo, String itemName, int curIndex, long curBytes) {
        service.showReceivingNotification(senderInfo, itemName, curIndex, curBytes);
    }

    public static void broadcastReceivingInfoFor(FtsService service, TransferItem itemProgress) {
        service.sendUpdateReceivingInfoCallBack(itemProgress);
    }

    public static Handler getHandler(FtsService service) {
        return service.mHandler;
    }

    public static String getCurrentSessionName() {
        return currentSessionName;
    }

    /**
     * Returns the name just stored, so a caller can assign and use it in one expression.
     */
    public static String setCurrentSessionName(String name) {
        currentSessionName = name;
        return name;
    }

    public static void displayReceiveResultFor(FtsService service, String receiverSessionId, int totalCount, String senderFriendlyName) {
        service.displayReceiveResultWithoutError(receiverSessionId, totalCount, senderFriendlyName);
    }

    public static void broadcastRemoveDialogFor(FtsService service, String sessionId, boolean removed) {
        service.sendUpdateDialogCallback(sessionId, removed);
    }

    public static void stopForegroundIfIdleFor(FtsService service) {
        service.stopForegroundIfIdle();
    }

    public static void displayReceiveResultWithDescriptionFor(FtsService service, String receiverSessionId, int totalCount, String senderFriendlyName, String description) {
        service.displayReceiveResult2(receiverSessionId, totalCount, senderFriendlyName, description);
    }

    public static void onSessionCreatedFor(FtsService service, SenderInfo senderInfo) {
        service.onSessionCreated(senderInfo);
    }

    public static TransferDeviceManager getTransferDeviceManager(FtsService service) {
        return service.mTransferDeviceManager;
    }

    public static void callDoCancelAction(FtsService service, Intent intent) {
        service.doCancelAction(intent);
    }

    public static void callDoRecvConfirmFinishAction(FtsService service, Intent intent) {
        service.doRecvConfirmFinishAction(intent);
    }

    public static void callDoTransportTimeoutAction(FtsService service, Intent intent) {
        service.doTransportTimeoutAction(intent);
    }

    public static void callDoP2pDeviceChangedAction(FtsService service, Intent intent) {
        service.doP2pDeviceChangedAction(intent);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override // android.app.Service
    public void onCreate() {
        HwWifiDirectLog.logInfo(TAG, "onCreate ");
        super.onCreate();
        // The client is created with the connection listener; only a later call to
        // setResourceHeldFor enables the acquire and release calls.
        this.mPowerKitClient = PowerKitClient.create(this, this.mPowerKitConnectionListener);
        // User handle -2 is UserHandle.USER_CURRENT, so the start announcement reaches the
        // foreground user, and only receivers holding the access permission get it.
        sendBroadcastAsUser(new Intent(BROACKCAST_START_FTS_SERVICE), UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE_PERMISSION);
        this.mTransferDeviceManager = TransferDeviceManager.getInstance();
        this.mIsReboot = true;
        this.mTransferDeviceManagerListener = new FtsMessageHandler(this);
        // The handler must be attached before any session arrives; the manager's events reach this
        // service through it.
        this.mTransferDeviceManager.setHandler(this.mTransferDeviceManagerListener);
        Object srv = getSystemService("notification");
        // If the notification service is not a NotificationManager, mNotifyMgr stays null, no
        // receivers are registered and EmptyService is not stopped here.
        if (srv instanceof NotificationManager) {
            this.mNotifyMgr = (NotificationManager) srv;
            // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT. Progress and group summary
            // notifications post to this channel id; incoming-file notifications use a separate
            // channel created in onSessionCreated.
            NotificationChannel channel = new NotificationChannel("WifiDirect FtsService", "FtsService Channel", 3);
            channel.setDescription("FtsService ReceiverNotification");
            this.mNotifyMgr.createNotificationChannel(channel);
            registerActionReceivers();
            stopEmptyService();
        }
        String version = HwWifiDirectLog.getVersionName(this);
        HwWifiDirectLog.setFtsModuleTag(version);
    }

    @Override // android.app.Service
    public void onDestroy() {
        String error = "onDestroy(): failed in cancelAllCreateSessionNotifications.";
        HwWifiDirectLog.logInfo(TAG, "onDestroy");
        // Reports and removes every session still open before the manager is released. This path
        // can call stopForegroundIfIdle, which still reads mForceUpdateSessionId, so the field is
        // reset only after it.
        displayUnfinishedResults();
        this.mForceUpdateSessionId = 0;
        stopEmptyService();
        // Closes confirm dialogs for the current user through the broadcast, and bound clients
        // through the callback. The null session id with removed set to true addresses every
        // dialog, not one session.
        sendBroadcastAsUser(new Intent(INTENT_ACTION_RECEIVE_CONFIRM_DIALOG_FINISH), UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE_PERMISSION);
        sendUpdateDialogCallback(null, true);
        TransferDeviceManager.releaseService();
        this.mPendingReceiveCreatedSessionMap.clear();
        try {
            cancelAllCreateSessionNotifications();
        } catch (IllegalArgumentException e) {
            error = "onDestroy(): cancelAllCreateSessionNotifications failed.";
            HwWifiDirectLog.logError(TAG, error);
        } catch (Exception e2) {
            HwWifiDirectLog.logError(TAG, error);
        }
        FtsMessageHandler ftsMessageHandler = this.mTransferDeviceManagerListener;
        if (ftsMessageHandler != null) {
            ftsMessageHandler.post(this.mShowInfoRunnable);
        }
        // Device shutdown runs on its own named worker thread rather than on the main thread that
        // runs onDestroy.
        Thread thread = new Thread(new DeviceStopTask(this));
        thread.setName("stop devices worker");
        thread.start();
        if (this.mActionReceiver != null) {
            try {
                unregisterReceiver(this.mActionReceiver);
            } catch (IllegalArgumentException e) {
                HwWifiDirectLog.logError(TAG, "onDestroy receiver was not registered");
            }
        }
        HwWifiDirectLog.logInfo(TAG, "FtsService onDestroy(): FTS service is destroyed.");
        super.onDestroy();
        // Ends the whole process after the framework teardown, so no object in this process
        // outlives the service.
        Process.killProcess(Process.myPid());
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwWifiDirectLog.logInfo(TAG, "onStartCommand ");
        if (intent != null) {
            HwWifiDirectLog.logInfo(TAG, "onStartCommand mIsReboot = " + this.mIsReboot);
            if (this.mIsReboot) {
                String localDevice = IntentUtils.getStringExtra(intent, "local_device");
                HwWifiDirectLog.logInfo(TAG, "onStartCommand: localDevice name = " + localDevice);
                this.mTransferDeviceManager.startTransfer(localDevice);
            }
            this.mIsReboot = false;
        }
        return 1;
    }

    /**
     * Builds the incoming-files notification that opens the given confirm intent, keyed by the
     * parsed session id. When the manager holds exactly one session, this notification promotes
     * the service to the foreground and that id is recorded. Defaults value 1 is DEFAULT_SOUND.
     * The method blocks the calling thread for 500 ms before it returns.
     */
    public final void showIncomingNotification(SenderInfo senderInfo, Context context, NotificationManager notificationManager, Intent intent) {
        int realSessionId = WiFiDirectFtUtils.parseSessionId(senderInfo.getSessionId());
        PendingIntent pendingIntent = IntentUtils.getActivityPendingIntent(context, realSessionId, intent);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setChannelId("WifiDirect FtsService Receive Notification");
        builder.setContentTitle(getString(R.string.title_notification_incoming_files_change));
        builder.setContentText(getString(R.string.summary_notification_incoming_files));
        builder.setContentIntent(pendingIntent);
        builder.setShowWhen(false);
        builder.setDefaults(1);
        builder.setSmallIcon(getDrawableIcon(context, R.drawable.ic_connection_notify_wifi));
        if (this.mTransferDeviceManager.getSessionCount() == 1) {
            startForeground(realSessionId, builder.build());
            this.mForceUpdateSessionId = realSessionId;
        }
        // A saved true choice from the confirm dialog stops the regular post; the foreground
        // notification, if one was started above, is still shown.
        if (!loadUserChoice()) {
            notificationManager.notify(realSessionId, builder.build());
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            HwWifiDirectLog.logError(TAG, "wait sessionCreated failed");
        }
    }

    public final void cancelAllCreateSessionNotifications() {
        // A null id set from the manager means there is nothing to cancel.
        Set<String> sessionIds = this.mTransferDeviceManager.getSessionIds();
        if (sessionIds != null) {
            FileTransferUi.cancelNotifications(sessionIds);
        }
    }

    public final void displayReceiveResultWithoutError(String receiverSessionId, int totalCount, String senderFriendlyName) {
        displayReceiveResult2(receiverSessionId, totalCount, senderFriendlyName, null);
    }

    /**
     * Gets the success count from the first element of the result list that
     * WifiDirectDbManager.queryTransferResults returns for the session with value 2, and counts
     * the rest as failures. For example, total 5 and 3 successes give 2 failures, which drops the
     * session from the pending map. A null description shows the counted result; a non-null one
     * reports every item as succeeded and shows the description in a toast and notification. The
     * outcome is then recorded for the foreground session.
     */
    public final void displayReceiveResult2(String receiverSessionId, int totalCount, String senderFriendlyName, String description) {
        HwWifiDirectLog.logInfo(TAG, "displayReceiveResult:mTransferDeviceManager.getSessionSize() = " + this.mTransferDeviceManager.getSessionCount());
        List intList = WifiDirectDbManager.queryTransferResults(receiverSessionId, 2);
        int successCount = ((Integer) intList.get(0)).intValue();
        int failedCount = totalCount - successCount;
        if (failedCount > 0) {
            this.mPendingReceiveCreatedSessionMap.remove(receiverSessionId);
            // With no pending sessions left, the group summary is reposted with the finished icon
            // and the grouping counters go back to their single-session state.
            if (this.mPendingReceiveCreatedSessionMap.size() == 0) {
                this.mHasGroupSummaryNotification = false;
                this.mGroupingSessionSize = 1;
                addOrUpdateGroupSummaryNotification(R.drawable.ic_public_download_blue);
            }
        }
        HwWifiDirectLog.logInfo(TAG, "displayReceiveResult() failedCount = " + failedCount + " successCount = " + successCount + " totalCount = " + totalCount);
        if (description == null) {
            HwWifiDirectLog.logError(TAG, "handleMessage /description is null.");
            SendResultInfo receiveResultInfo = new SendResultInfo(WiFiDirectFtUtils.parseSessionId(receiverSessionId), successCount, failedCount, 2, senderFriendlyName);
            FileTransferUi.displayResult(receiveResultInfo, true, 0);
        } else {
            // With a description the whole session counts as received, so the recorded values
            // below become total successes and zero failures: total 5 gives success 5 and failed
            // 0.
            failedCount = 0;
            SendResultInfo receiveResultInfo = new SendResultInfo(WiFiDirectFtUtils.parseSessionId(receiverSessionId), totalCount, 0, 2, senderFriendlyName);
            FileTransferUi.displayByToastAndNotification2(receiveResultInfo, false, 0, description);
            successCount = totalCount;
        }
        recordFirstSession(WiFiDirectFtUtils.parseSessionId(receiverSessionId), senderFriendlyName, successCount, failedCount, 0);
        // With one session or none left, the 1006 timeout is cancelled and the PowerKit hold is
        // released; this matches what onSessionCreated set up.
        if (this.mTransferDeviceManager.getSessionCount() <= 1) {
            this.mHandler.removeMessages(1006);
            releaseResourceUse();
        }
    }

    /**
     * Reports each open session as finished and removes it from the manager. A session whose
     * sender info is null is removed without any result shown. The Wi-Fi lock is released once
     * after the loop, even when the id set is empty; a null id set only logs.
     */
    public final void displayUnfinishedResults() {
        String error = "displayResult mTransferDeviceManager is null.";
        String keysError = "displayResult keys is null.";
        if (this.mTransferDeviceManager == null) {
            HwWifiDirectLog.logError(TAG, error);
            return;
        }
        Set<String> keys = this.mTransferDeviceManager.getSessionIds();
        if (keys != null) {
            for (String key : keys) {
                SenderInfo senderInfo = this.mTransferDeviceManager.getSenderInfo(key);
                if (senderInfo != null) {
                    int totalCount = senderInfo.getTotalCount();
                    String senderFriendlyName = senderInfo.getSenderName();
                    displayReceiveResultWithoutError(key, totalCount, senderFriendlyName);
                }
                this.mTransferDeviceManager.removeSession(key);
            }
            TransferDeviceManager.releaseWifiLock();
            return;
        }
        HwWifiDirectLog.logError(TAG, keysError);
    }

    public final void handleSessionFinishedAction(Intent intent) {
        // The assignment inside the argument list stores the intent's failure reason in
        // mFirstFailedReason even when the session is not the foreground one. A missing session id
        // defaults to -1, which never equals mForceUpdateSessionId, since that field is 0 or a
        // recorded id.
        recordFirstSession(IntentUtils.getIntExtra(intent, "FirstSessionId", -1), IntentUtils.getStringExtra(intent, "FirstFriendName"), IntentUtils.getIntExtra(intent, "FirstSuccNum", 0), IntentUtils.getIntExtra(intent, "FirstFaildNum", 0), this.mFirstFailedReason = IntentUtils.getIntExtra(intent, "FirstFaildReason", 0));
        if (this.mTransferDeviceManager.getSessionCount() <= 1) {
            this.mHandler.removeMessages(1006);
            releaseResourceUse();
        }
    }

    /**
     * Turns transfers on or off in the manager to match the P2P link state. A missing extra, or
     * one that is not a NetworkInfo, leaves the state unchanged.
     */
    public final void doP2pConnectChangeAction(Intent intent) {
        HwWifiDirectLog.logInfo(TAG, "doP2pConnectChangeAction");
        Parcelable parcelable = IntentUtils.getParcelableExtra(intent, "networkInfo");
        NetworkInfo networkInfo = parcelable instanceof NetworkInfo ? (NetworkInfo) parcelable : null;
        if (networkInfo == null) {
            HwWifiDirectLog.logError(TAG, "onReceive: networkInfo is null.");
            return;
        }
        boolean isP2pConnected = networkInfo.isConnected();
        HwWifiDirectLog.logInfo(TAG, "onReceive: WIFI_P2P_CONNECTION_CHANGED_ACTION p2p connect = " + isP2pConnected);
        this.mTransferDeviceManager.setTransferEnabled(isP2pConnected);
    }

    /**
     * Passes the local P2P device to the manager, then copies its name and primary device type. A
     * missing extra, or one of the wrong type, is ignored.
     */
    public final void doP2pDeviceChangedAction(Intent intent) {
        String error = "onReceive: device is null.";
        HwWifiDirectLog.logInfo(TAG, "doP2pDeviceChangedAction");
        Parcelable parcelable = IntentUtils.getParcelableExtra(intent, "wifiP2pDevice");
        WifiP2pDevice device = parcelable instanceof WifiP2pDevice ? (WifiP2pDevice) parcelable : null;
        if (device == null) {
            HwWifiDirectLog.logError(TAG, error);
            return;
        }
        TransferDeviceManager.connectP2pDevice(device);
        this.mTransferDeviceManager.setDeviceName(device.deviceName, device.primaryDeviceType);
    }

    /**
     * Closes out a confirmed session: its notification is cancelled and a toast reports the total
     * count with direction value 2. The finish broadcast then closes the confirm dialog for the
     * current user.
     */
    public final void doRecvConfirmFinishAction(Intent intent) {
        String sessionId = IntentUtils.getStringExtra(intent, "SessionID");
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
        int totalCount = IntentUtils.getIntExtra(intent, "TotalCount", 0);
        FileTransferUi.displayResultOnlyByToast(2, true, totalCount);
        sendBroadcastAsUser(new Intent(INTENT_ACTION_RECEIVE_CONFIRM_DIALOG_FINISH), UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE_PERMISSION);
    }

    /**
     * Cancels the session's notification, shows a toast with the failed count and cancels the
     * session in the manager. The session is then marked "CANCELED"; all three reads use the same
     * "SessionID" extra.
     */
    public final void doCancelAction(Intent intent) {
        String sessionId = IntentUtils.getStringExtra(intent, "SessionID");
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
        int failedCount = IntentUtils.getIntExtra(intent, "FailedCount", 0);
        FileTransferUi.displayResultOnlyByToast(2, true, failedCount);
        this.mTransferDeviceManager.cancelSession(IntentUtils.getStringExtra(intent, "SessionID"));
        this.mTransferDeviceManager.setSessionInfo(IntentUtils.getStringExtra(intent, "SessionID"), "CANCELED");
    }

    public final void doTransportTimeoutAction(Intent intent) {
        HwWifiDirectLog.logInfo(TAG, "doTransportTimeoutAction");
        String sessionId = IntentUtils.getStringExtra(intent, "SessionID");
        int totalCount = IntentUtils.getIntExtra(intent, "TotalCount", 0);
        int successCount = IntentUtils.getIntExtra(intent, "SuccessCount", 0);
        // Clamped so that a success count above the total cannot give a negative failure count:
        // total 4 with success 6 gives -2, stored as 0.
        int failedCount = totalCount - successCount;
        if (failedCount < 0) {
            failedCount = 0;
        }
        String senderFriendlyName = IntentUtils.getStringExtra(intent, "SenderFriendlyName");
        // False tells bound clients the dialog for this session timed out and is not being
        // removed.
        sendUpdateDialogCallback(sessionId, false);
        // The count record is stored before the result is shown, because
        // displayReceiveResultWithoutError reads the success count back from the database.
        WifiDirectDbManager.storeTransferCountInfo(sessionId, new ReceiveResult(totalCount, failedCount, 3, 2), senderFriendlyName);
        this.mPendingReceiveCreatedSessionMap.remove(sessionId);
        String senderFriendlyName2 = IntentUtils.getStringExtra(intent, "SenderFriendlyName");
        HwWifiDirectLog.logInfo(TAG, " onReceive() WiFiDirectFtUtils.TRANSPORT_DIALOG_TIMEOUT failedCount = " + failedCount + " successCount = " + successCount + " totalCount = " + totalCount);
        displayReceiveResultWithoutError(sessionId, totalCount, senderFriendlyName2);
        this.mCurrentTransferItem = null;
    }

    /**
     * Runs only while a Wi-Fi Direct connection exists. It opens a fresh channel on the given
     * context's main looper and queues removeGroup and then discoverPeers on it. Unfinished
     * sessions are reported whether or not a P2P manager or channel was obtained.
     */
    public final void doUserSwitchAction(Context context) {
        HwWifiDirectLog.logInfo(TAG, "doUserSwitchAction");
        if (DeviceInfo.isWiFiDirectConnected()) {
            Object srv = context.getSystemService("wifip2p");
            if (srv instanceof WifiP2pManager) {
                this.mP2pManager = (WifiP2pManager) srv;
            }
            WifiP2pManager p2pManager = this.mP2pManager;
            if (p2pManager != null) {
                this.mP2pChannel = p2pManager.initialize(context, context.getMainLooper(), null);
                WifiP2pManager.Channel channel = this.mP2pChannel;
                if (channel != null) {
                    this.mP2pManager.removeGroup(channel, new RemoveGroupCallback(this));
                    this.mP2pManager.discoverPeers(this.mP2pChannel, new DiscoverPeersCallback(this));
                }
            }
            displayUnfinishedResults();
        } else {
            HwWifiDirectLog.logWarn(TAG, "No peers connected.");
        }
    }

    public final boolean loadUserChoice() {
        // Mode 4 is Context.MODE_MULTI_PROCESS. The preference is read again on every call, and it
        // defaults to false when no choice has been saved.
        this.mSettings = getApplicationContext().getSharedPreferences(RECEIVE_CONFIRM_DAILOG_PREFS, 4);
        this.mUserChoice = this.mSettings.getBoolean(RECEIVER_USER_CHOICE, false);
        HwWifiDirectLog.logInfo(TAG, "The user last choice = " + this.mUserChoice);
        return this.mUserChoice;
    }

    /**
     * Turns a byte count into a whole percent, capping the item bytes at the total. For example,
     * 250 of 1000 gives 25, 1200 of 1000 gives 100, and a total of 0 or less gives 0.
     */
    public final String getProgressStr(long itemBytes, long totalBytes) {
        int progress = 0;
        if (totalBytes > 0) {
            if (itemBytes > totalBytes) {
                itemBytes = totalBytes;
            }
            progress = (int) ((100 * itemBytes) / totalBytes);
        }
        return getString(R.string.transmission_notification_new, FileTransferUi.formatPercent(progress));
    }

    /**
     * Handles a newly created session. It restarts the 1006 timeout at 1,500,000 ms, which is 25
     * minutes, and acquires the PowerKit hold. Import transfers go to the handler as message 1003,
     * followed by a vCard broadcast, and get no notification. Any other transfer gets the receive
     * channel, the incoming notification and the confirm dialog.
     */
    public final void onSessionCreated(SenderInfo senderInfo) {
        HwWifiDirectLog.logInfo(TAG, "sessionCreated: Deal with create session command");
        // The pending timeout is removed first, so each new session starts a fresh 25-minute timer
        // instead of stacking messages.
        this.mHandler.removeMessages(1006);
        acquireResourceUse();
        Handler handler = this.mHandler;
        handler.sendMessageDelayed(handler.obtainMessage(1006), 1500000L);
        if (senderInfo.getDescription().startsWith("importTransfer")) {
            Message message = this.mHandler.obtainMessage(1003, senderInfo);
            this.mHandler.sendMessage(message);
            sendBroadcastAsUser(new Intent(INTENT_ACTION_RECEIVE_IMPORT_VCARD), UserHandleEx.getUserHandle(-2), ACCESS_INTERFACE_PERMISSION);
            return;
        }
        Context context = AppContextHolder.getContext();
        Object srv = context.getSystemService("notification");
        // If the service lookup does not return a NotificationManager, no dialog or notification
        // appears, though the timer and hold above are already in place.
        if (srv instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) srv;
            NotificationChannel channel = new NotificationChannel("WifiDirect FtsService Receive Notification", "FtsService Channel", 3);
            channel.setDescription("FtsService ReceiverNotification");
            notificationManager.createNotificationChannel(channel);
            Intent confirmIntent = new Intent(context, FtsReceiveConfirmDialog.class);
            confirmIntent.putExtra(EXTRA_SENDER_FRIENDLY_NAME, senderInfo.getSenderName());
            confirmIntent.putExtra("Message", senderInfo.getMessage());
            confirmIntent.putExtra("TotalCount", senderInfo.getTotalCount());
            confirmIntent.putExtra("TotalBytes", senderInfo.getTotalBytes());
            confirmIntent.putExtra(EXTRA_SESSION_ID, senderInfo.getSessionId());
            // 335544320 is 0x14000000, which is FLAG_ACTIVITY_NEW_TASK together with
            // FLAG_ACTIVITY_CLEAR_TOP, needed because the dialog is started from a service
            // context.
            confirmIntent.setFlags(335544320);
            confirmIntent.putExtra("direction", senderInfo.getDescription());
            HwWifiDirectLog.logInfo(TAG, "sessionCreated :intent data: senderName is " + senderInfo.getSenderName() + " totalCount is " + senderInfo.getTotalCount() + " totalBytes are " + senderInfo.getTotalBytes());
            // The notification is posted, and may make the service foreground, before the dialog
            // activity is started.
            showIncomingNotification(senderInfo, context, notificationManager, confirmIntent);
            try {
                ContextEx.startActivityAsUser(context, confirmIntent, null, UserHandleEx.getUserHandle(-2));
            } catch (ActivityNotFoundException | NoExtAPIException e) {
                HwWifiDirectLog.logError(TAG, "sessionCreated startActivityAsUser failed");
            }
        }
    }

    /**
     * Posts or updates the ongoing progress notification for one session in the shared receive
     * group; the parsed session id serves as the notification id. The content info shows the
     * percent from the raw byte counts. The progress bar takes ints, so large totals are scaled
     * first. It uses mNotifyMgr, which onCreate sets.
     */
    public final void showReceivingNotification(SenderInfo senderInfo, String itemName, int curIndex, long curBytes) {
        int total;
        int progress;
        // Totals above 524,288,000 bytes are divided by 100 to stay in int range: 3,000,000,000
        // bytes becomes a bar of 30,000,000 steps. Smaller totals are cast as they are.
        if (senderInfo.getTotalBytes() > 524288000) {
            total = (int) (senderInfo.getTotalBytes() / 100);
            progress = (int) (senderInfo.getDownloadBytes() / 100);
        } else {
            total = (int) senderInfo.getTotalBytes();
            progress = (int) senderInfo.getDownloadBytes();
        }
        if (total < 0 || progress < 0) {
            total = Math.abs(total);
            progress = Math.abs(progress);
        }
        Intent progressIntent = new Intent(this, FtsReceiveDialog.class);
        progressIntent.putExtra(EXTRA_SESSION_ID, senderInfo.getSessionId());
        progressIntent.putExtra(EXTRA_SENDER_FRIENDLY_NAME, senderInfo.getSenderName());
        progressIntent.putExtra("FileName", itemName);
        progressIntent.putExtra("DownloadBytes", senderInfo.getDownloadBytes());
        progressIntent.putExtra("TotalBytes", senderInfo.getTotalBytes());
        progressIntent.setFlags(335544320);
        int realSessionId = WiFiDirectFtUtils.parseSessionId(senderInfo.getSessionId());
        PendingIntent toReceiveProgress = IntentUtils.getActivityPendingIntent(this, realSessionId, progressIntent);
        String info = getProgressStr(senderInfo.getDownloadBytes(), senderInfo.getTotalBytes());
        String summary = getResources().getString(R.string.receive_file_head, itemName);
        Notification.Builder progressBuilder = new Notification.Builder(this);
        progressBuilder.setChannelId("WifiDirect FtsService");
        progressBuilder.setContentTitle(summary);
        progressBuilder.setContentInfo(info);
        progressBuilder.setProgress(total, progress, false);
        progressBuilder.setContentIntent(toReceiveProgress);
        progressBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        progressBuilder.setShowWhen(false);
        progressBuilder.setOngoing(true);
        progressBuilder.setOnlyAlertOnce(true);
        // Runs before the notification is posted, so a group summary exists when the first grouped
        // child appears.
        updateNotificationState(realSessionId, total, progress);
        progressBuilder.setGroup(NOTIFICATION_RECEIVE_GROUP_ID);
        this.mNotifyMgr.notify(realSessionId, progressBuilder.getNotification());
    }

    /**
     * Works out the completed fraction as a float. 50 of 200 gives 0.25. A zero total gives
     * Infinity, which counts as complete, unless progress is also zero, which gives NaN and counts
     * as incomplete.
     */
    public final void updateNotificationState(int baseId, int total, int progress) {
        float percent = (progress * 1.0f) / total;
        // The summary is posted only once while more than one session is grouped; the flag stops
        // repeats on later progress updates.
        if (this.mGroupingSessionSize > 1 && !this.mHasGroupSummaryNotification) {
            this.mHasGroupSummaryNotification = true;
            addOrUpdateGroupSummaryNotification(android.R.drawable.stat_sys_download);
        }
        if (percent >= 1.0f) {
            // The key removed is the decimal form of the parsed id, so only entries stored under
            // that exact string are matched.
            this.mPendingReceiveCreatedSessionMap.remove(String.valueOf(baseId));
            if (this.mPendingReceiveCreatedSessionMap.size() == 0) {
                this.mHasGroupSummaryNotification = false;
                this.mGroupingSessionSize = 1;
                addOrUpdateGroupSummaryNotification(R.drawable.ic_public_download_blue);
            }
        }
    }

    /**
     * Always uses notification id 100 in the receive group, so each call replaces the single
     * summary and only its icon changes.
     */
    public final void addOrUpdateGroupSummaryNotification(int rid) {
        Notification groupNotification = new Notification.Builder(this).setGroup(NOTIFICATION_RECEIVE_GROUP_ID).setGroupSummary(true).setSmallIcon(rid).setChannelId("WifiDirect FtsService").setAutoCancel(true).build();
        this.mNotifyMgr.notify(100, groupNotification);
    }

    public final void showNoActiveSessionNotification() {
        HwWifiDirectLog.logInfo(TAG, "showNoActiveSessionNotification.");
        if (this.mTransferDeviceManager == null) {
            HwWifiDirectLog.logError(TAG, "showNoActiveSessionNotification mTransferDeviceManager is null.");
            return;
        }
        LinkedList<FtsSessionInfo> sessionList = this.mTransferDeviceManager.getConfirmedSessions();
        // Iterates over a copy, so changes the manager makes to its list during result handling do
        // not disturb the loop.
        for (FtsSessionInfo sessionInfo : new LinkedList<>(sessionList)) {
            if (sessionInfo != null) {
                SenderInfo senderInfo = sessionInfo.getSenderInfo();
                if (senderInfo == null) {
                    HwWifiDirectLog.logError(TAG, "showNoActiveSessionNotification senderInfo is null.");
                } else {
                    String sessionId = senderInfo.getSessionId();
                    int totalCount = senderInfo.getTotalCount();
                    String senderFriendlyName = senderInfo.getSenderName();
                    // Stores the session with its total as both values before showing the result,
                    // which then reads its counts from the database.
                    WifiDirectDbManager.storeTransferCountInfo(sessionId, new ReceiveResult(totalCount, totalCount, 3, 2), senderFriendlyName);
                    displayReceiveResultWithoutError(sessionId, totalCount, senderInfo.getSenderName());
                }
            }
        }
    }

    /**
     * Stops EmptyService for this process's own user. If no explicit intent can be built, nothing
     * is stopped.
     */
    public final void stopEmptyService() {
        Intent intent = new Intent(this, EmptyService.class);
        Intent serviceIntent = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), intent);
        if (serviceIntent != null) {
            HwWifiDirectLog.logInfo(TAG, "FTS stop EmptyService stopResult = " + ContextEx.stopServiceAsUser(this, serviceIntent, Process.myUserHandle()));
        }
    }

    /**
     * Saves the outcome only for the foreground session, stamped with the current time, then
     * always checks whether the foreground can end.
     */
    public final void recordFirstSession(int sessionId, String senderFriendlyName, int successCount, int failedCount, int failedReason) {
        HwWifiDirectLog.logInfo(TAG, "stopForeground");
        if (sessionId == this.mForceUpdateSessionId) {
            this.mFirstFriendlyName = senderFriendlyName;
            this.mFirstSuccessNumber = successCount;
            this.mFirstFailedNumber = failedCount;
            this.mFirstTime = System.currentTimeMillis();
            this.mFirstFailedReason = failedReason;
        }
        stopForegroundIfIdle();
    }

    /**
     * Once the manager holds at most one session, it leaves the foreground and removes that
     * notification. If a foreground session and sender name were recorded, it reposts that
     * session's saved result with its reason and time. It then clears the recorded id and releases
     * the Wi-Fi lock. EmptyService is stopped on every call, idle or not.
     */
    public final void stopForegroundIfIdle() {
        if (this.mTransferDeviceManager.getSessionCount() <= 1) {
            HwWifiDirectLog.logInfo(TAG, "stopForeground: FTS stopForeground,mFirstFriendlyName = " + this.mFirstFriendlyName + " mFirstSuccessNumber = " + this.mFirstSuccessNumber + " mFirstFailedNumber = " + this.mFirstFailedNumber);
            stopForeground(true);
            int sessionId = this.mForceUpdateSessionId;
            if (!(sessionId == 0 || this.mFirstFriendlyName == null)) {
                SendResultInfo receiveResultInfo = new SendResultInfo(sessionId, this.mFirstSuccessNumber, this.mFirstFailedNumber, 2, this.mFirstFriendlyName);
                FileTransferUi.recoverFirstNotification2(receiveResultInfo, this.mFirstFailedReason, this.mFirstTime);
            }
            this.mForceUpdateSessionId = 0;
            TransferDeviceManager.releaseWifiLock();
        }
        stopEmptyService();
    }

    /**
     * Releases the same package and resource mask that acquireResourceUse registers, but only
     * while the flag is set.
     */
    public final void releaseResourceUse() {
        if (this.mPowerKitResourceUseFlag) {
            try {
                this.mPowerKitClient.unregisterResourceUse("com.huawei.android.wfdft", 65535);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "calling powerKit unregisterResourceUse api error");
            }
        }
    }

    public final void acquireResourceUse() {
        if (this.mPowerKitResourceUseFlag) {
            try {
                // The hold covers resource mask 65535 for 1,800,000 ms, which is 30 minutes,
                // longer than the 25-minute session timeout set in onSessionCreated.
                this.mPowerKitClient.registerResourceUse("com.huawei.android.wfdft", 65535, 1800000L, "receive resource file");
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "calling powerKit registerResourceUse api error");
            }
        }
    }

    /**
     * Registers the one receiver with two filters for all users. The app's own session actions are
     * accepted only from senders holding the access permission. The Wi-Fi, P2P and user-switch
     * system actions need no permission. If registration fails the receiver stays unregistered,
     * which is why onDestroy catches the unregister error.
     */
    public final void registerActionReceivers() {
        if (this.mActionReceiver != null) {
            IntentFilter acRecFilter = new IntentFilter();
            acRecFilter.addAction(INTENT_ACTION_AGREE_RECEIVE_FILES);
            acRecFilter.addAction(INTENT_ACTION_REFUSE_RECEIVE_FILES);
            acRecFilter.addAction(INTENT_ACTION_RECEIVE_CONFIRM_DIALOG_TIMEOUT);
            acRecFilter.addAction(INTENT_ACTION_TRANSPORT_DIALOG_TIMEOUT);
            acRecFilter.addAction(INTENT_ACTION_FTS_SESSION_FINISH);
            acRecFilter.addAction(INTENT_ACTION_AGREE_IMPORT);
            IntentFilter intentFilterAsUser = new IntentFilter();
            intentFilterAsUser.addAction("android.net.wifi.STATE_CHANGE");
            intentFilterAsUser.addAction(INTENT_ACTION_WIFIP2P_THIS_DEVICE_CHANGED);
            intentFilterAsUser.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
            intentFilterAsUser.addAction("android.intent.action.USER_SWITCHED");
            try {
                ContextEx.registerReceiverAsUser(this, this.mActionReceiver, UserHandleEx.ALL, acRecFilter, ACCESS_INTERFACE_PERMISSION, null);
                ContextEx.registerReceiverAsUser(this, this.mActionReceiver, UserHandleEx.ALL, intentFilterAsUser, null, null);
            } catch (IllegalStateException | NoExtAPIException e) {
                HwWifiDirectLog.logError(TAG, "registerBroadcastReceiver registerReceiverAsUser failed");
            }
        }
    }

    /**
     * Passes a session state change to every registered client; a null session id with removed set
     * to true addresses every dialog. beginBroadcast and finishBroadcast must stay paired, and a
     * client that throws RemoteException is skipped while the rest still get the call.
     */
    public final void sendUpdateDialogCallback(String sessionId, boolean removed) {
        int size = this.mCallbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                RemoteEventCallback callback = this.mCallbacks.getBroadcastItem(i);
                callback.onStateChanged(sessionId, removed);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "removeDialog failed");
            }
        }
        this.mCallbacks.finishBroadcast();
    }

    /**
     * Reads every value from the item's owning session before the broadcast, so each client gets
     * the same snapshot. A null item is logged and nothing is sent.
     */
    public final void sendUpdateReceivingInfoCallBack(TransferItem itemProgress) {
        if (itemProgress == null) {
            HwWifiDirectLog.logError(TAG, "updateReceivingInfoCallBack /itemProgress is null.");
            return;
        }
        String sessionId = itemProgress.getOwner().getSessionId();
        String senderFriendlyName = itemProgress.getOwner().getSenderName();
        String fileName = itemProgress.getName();
        long downloadBytes = itemProgress.getOwner().getDownloadBytes();
        long totalBytes = itemProgress.getOwner().getTotalBytes();
        int totalCount = itemProgress.getOwner().getTotalCount();
        int size = this.mCallbacks.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                RemoteEventCallback callback = this.mCallbacks.getBroadcastItem(i);
                callback.onTransferProgress(sessionId, senderFriendlyName, fileName, downloadBytes, totalBytes, totalCount);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "updateReceivingInfo failed");
            }
        }
        this.mCallbacks.finishBroadcast();
    }
}
