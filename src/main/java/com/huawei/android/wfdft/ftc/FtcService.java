/*
 * Runs the sending side of a Wi-Fi Direct file share as an Android service. It discovers peers
 * through a UPnP control point, sends queued title:path entries to the peer chosen by the start
 * intent, and reports results through notifications and registered remote callbacks. onCreate
 * wires the shared TransferControlPoint and FileTransferManager and starts a search, and
 * onStartCommand takes the file list and target from the first intent. onDeviceAdded picks the
 * target and starts an FtcSendThread. From sendTransferItem, sendFiles converts HEIC/HEIF images,
 * constructSessionInfo builds a TransferSession and startFileTransfer registers it, while timeouts
 * and failures travel as messages on messageHandler.
 */
package com.huawei.android.wfdft.ftc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.EmptyService;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.provider.WiFiDirectProvider;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.TransferControlPoint;
import unnamed.FileTransferManager;
import unnamed.FileTransferUi;
import unnamed.TransferSession;
import unnamed.PendingStrings;
import unnamed.FtcServiceHandler;
import unnamed.SendResultInfo;
import unnamed.FtcServiceReceiver;
import unnamed.PowerKitListenerImpl;
import unnamed.AppContextHolder;
import unnamed.RemoteFtcServiceImpl;
import unnamed.FileServiceStartThread;
import unnamed.HwWifiDirectLog;
import unnamed.TempControlStopThread;
import unnamed.VcardExporter;
import unnamed.IntentUtils;
import unnamed.VcardTimeoutTask;
import unnamed.IDeviceItemCallback;
import unnamed.AuthManager;
import unnamed.DbCleanupTask;
import unnamed.DeviceAddTimeoutTask;
import unnamed.FtcDeviceListener;
import unnamed.CachedDevice;
import unnamed.DeviceSearchTask;
import unnamed.CheckDeviceCache;
import unnamed.FtcSendThread;
import unnamed.PowerKitClient;
import unnamed.DeviceInfo;
import unnamed.PowerKitListener;
import unnamed.ConnectionKeeper;
import unnamed.RemoteFTCServiceStub;
import org.cybergarage.upnp.Device;
import unnamed.WiFiDirectFtUtils;

/**
 * Keeps the working state in public fields shared with its handler, receiver, binder and thread
 * helpers. sessionNum, friendName, successNum, failedNum, failedTime and firstFailedReason
 * together describe the tracked session's result, which is shown again as a notification once no
 * session remains or the service is destroyed.
 */
public class FtcService extends Service {
    /**
     * Delay in ms, 3 s, before deviceSearchTask runs after a handled start command.
     */
    private static final int SEARCH_INTERVAL = 3000;

    /**
     * Overall send timeout of 1,500,000 ms, which is 25 minutes. sendTransferItem re-arms
     * MSG_SEND_TIMEOUT with it on each call, and it is removed once no session remains.
     */
    private static final int MSG_TIMEOUT_TIME = 1500000;
    /**
     * Delay of 3 s for the MSG_SEND_FAILED and TIMEOUT_SEND_FAILD messages.
     */
    private static final int MSG_TIME = 3000;
    /**
     * Holds 60,000 ms, one minute. It is used both for deviceAddTimeoutTask and for the
     * TIMEOUT_HI_LINK wait in sendTransferItem.
     */
    private static final int SEARCH_30S = 60000;
    /**
     * Two minutes: the delay after which transferTimeoutTask runs once a valid import request
     * starts.
     */
    private static final int IMPORT_TIMEOUT = 120000;
    /**
     * Message codes posted on messageHandler. showFailedSentResult builds MSG_SEND_FAILED with a
     * file count, a reason code, a peer name and a sessionId bundle entry.
     */
    private static final int MSG_SEND_FAILED = 1003;
    private static final int MSG_SEND_TIMEOUT = 1004;
    /**
     * Message codes for a started send, a connect failure and the device-check wait.
     * sendTransferItem and startFileTransfer post them.
     */
    private static final int TIMEOUT_SEND = 8001;
    private static final int TIMEOUT_SEND_FAILD = 8002;
    private static final int TIMEOUT_HI_LINK = 8003;

    /**
     * Reason codes stored with failed file rows: 5 when none of the listed files exist, 3 when
     * adding the session fails.
     */
    private static final int REASON_NOT_SENT = 5;
    private static final int REASON_ADD_SESSION_FAILED = 3;

    /**
     * Notification id cancelled when a send starts, fails authentication or times out.
     */
    private static final int FILE_SHARE_NOTIFY = 101;
    // UserHandle.USER_CURRENT
    private static final int USER_CURRENT = -2;
    /**
     * The app's own broadcasts sent by this service require receivers to hold this permission, and
     * senders of the interface actions must hold it too.
     */
    private static final String ACCESS_INTERFACE_PERMISSION =
            "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    /**
     * Package name and flags passed unchanged to both the PowerKit acquire and release calls, so
     * both calls use the same pair.
     */
    private static final String POWER_KIT_PACKAGE = "com.huawei.android.wfdft";
    private static final int WAKE_LOCK_FLAGS = 65535;
    /**
     * PowerKit hold timeout of 30 minutes.
     */
    private static final long POWER_KIT_TIMEOUT = 1800000L;
    /**
     * Queued entries have the form title:path. This string splits them, and it also joins the
     * import request's title and vCard path.
     */
    private static final String TRANSFER_SEPARATOR = ":";

    /**
     * Defaults kept when the static block cannot read the hidden WifiP2pManager constants.
     * onConnectionChanged compares the intent's state extra against them.
     */
    public static int connectionFailedState = 3;
    public static String connectStateExtra = "extraState";

    /**
     * Remote clients registered through the binder. Every broadcast loop here pairs beginBroadcast
     * with finishBroadcast, as RemoteCallbackList requires.
     */
    public final RemoteCallbackList<IDeviceItemCallback> callbacks =
            new RemoteCallbackList<IDeviceItemCallback>();

    /**
     * Set in onCreate from the process-wide singletons. onCreate hands the control point to the
     * manager and attaches deviceListener to it.
     */
    public TransferControlPoint deviceManager;
    public FtcDeviceListener deviceListener;
    public FileTransferManager fileTransferManager;

    /**
     * acquirePowerLock and releasePowerLock do nothing while this is false. In the code shown it
     * only changes through setPowerKitEnabled.
     */
    public boolean powerKitEnabled;
    public PowerKitClient powerKit;

    /**
     * True from onCreate until the first start command that carries a non-null intent; later
     * commands are ignored once it is false.
     */
    public boolean pendingStart = false;

    /**
     * Fallback session tag used by fillSessionInfo when no local device name is known.
     */
    public String sessionName = "";

    /**
     * Copied from the start intent. wifiDirectConnected gates readySendDevice, and connectIpHead
     * is the address prefix the target must start with in isDeviceToSend.
     */
    public boolean wifiDirectConnected = false;
    public String connectIpHead = null;
    /**
     * localDeviceName overrides the UPnP friendly name in getLocalDeviceName. sendDeviceName is
     * the friendly name the target device must have.
     */
    public String localDeviceName;
    public String sendDeviceName;

    /**
     * When true, onDeviceAdded skips the automatic send but still forwards the device to clients.
     */
    public boolean deviceAddDisabled = false;

    /**
     * Queued title:path entries. The start intent's list replaces them, and they are cleared after
     * a session starts, on failure, on disconnect and when all sessions end.
     */
    public List sendFilePathList = new ArrayList();

    /**
     * Set from the start intent and cleared right away. While it is set, onStartCommand arms
     * deviceAddTimeoutTask.
     */
    public boolean searchTimeout = false;
    public DeviceAddTimeoutTask deviceAddTimeoutTask = new DeviceAddTimeoutTask(this);
    public Handler mainHandler = new Handler();

    /**
     * Last random id created by showFailedSentResult.
     */
    public String sessionId;
    /**
     * Posted on transferHandler two minutes after a valid import request starts.
     */
    public VcardTimeoutTask transferTimeoutTask = new VcardTimeoutTask(this);
    public Handler transferHandler = new Handler();

    /**
     * Result of the tracked session. updateSessionResult sets these only when its session id
     * equals sessionNum, and sessionNum 0 means no session is tracked.
     */
    public int successNum = 0;
    public int failedNum = 0;
    public int sessionNum = 0;
    public long failedTime = 0L;
    public String friendName;
    public int firstFailedReason = 0;

    /**
     * Posted three seconds after each handled start command.
     */
    public DeviceSearchTask deviceSearchTask = new DeviceSearchTask(this);

    // Hidden WifiP2pManager constants are read by reflection.
    static {
        // getField throws NoSuchFieldException when the platform lacks a constant, so the defaults
        // above stay in force and the failure is only logged.
        try {
            Field field = WifiP2pManager.class.getField("EXTRA_WIFI_P2P_CONNECT_STATE");
            if (field != null) {
                Object value = field.get(null);
                String temp = String.valueOf(value);
                if (!temp.isEmpty()) {
                    connectStateExtra = temp;
                } else {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                            "WifiP2pManager's EXTRA_WIFI_P2P_CONNECT_STATE is null.");
                }
            } else {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "EXTRA_WIFI_P2P_CONNECT_STATE field is null.");
            }

            // Only an Integer value replaces the default connection-failed state.
            Object value = WifiP2pManager.class.getField("WIFI_P2P_STATE_CONNECTION_FAIL").get(null);
            if (value instanceof Integer) {
                connectionFailedState = (Integer) value;
            } else {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "WifiP2pManager's WIFI_P2P_STATE_CONNECTION_FAIL is null.");
            }
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "get WifiP2pManager field failed");
        }
    }

    /**
     * Every message code above is posted to this handler and removed from it.
     */
    public Handler messageHandler = new FtcServiceHandler(this);

    /**
     * Non-null while a send thread made by readySendDevice is active. readySendDevice starts no
     * new thread until this is cleared.
     */
    public FtcSendThread readySendThread = null;

    // broadcast receiver to receive the broadcast
    public BroadcastReceiver wifiP2pReceiver = new FtcServiceReceiver(this);

    /**
     * Passed to PowerKitClient.create in onCreate.
     */
    public PowerKitListener powerKitCallback = new PowerKitListenerImpl(this);

    /**
     * Returned from every onBind call.
     */
    public final RemoteFTCServiceStub binder = new RemoteFtcServiceImpl(this);

    // Accessors used by the service's helper classes.
    public static void sendImportRequestFor(FtcService service, DeviceItemParcelable device) {
        // Static forwards that let helper classes reach this service's instance methods and
        // fields. The setters return the value they store.
        service.sendImportRequest(device);
    }

    public static void notifyDeviceAdded(FtcService service, Device device) {
        service.onDeviceAdded(device);
    }

    public static void notifyDeviceRemoved(FtcService service, Device device) {
        service.onDeviceRemoved(device);
    }

    public static void handleConnectionChanged(FtcService service, Intent intent) {
        service.onConnectionChanged(intent);
    }

    public static VcardTimeoutTask getTransferTimeoutTask(FtcService service) {
        return service.transferTimeoutTask;
    }

    public static Handler getTransferHandler(FtcService service) {
        return service.transferHandler;
    }

    public static void handleSessionResult(FtcService service, Intent intent) {
        service.onSessionFinished(intent);
    }

    public static void forceStopForeground(FtcService service) {
        service.stopForegroundSession();
    }

    public static void displayResultFor(FtcService service) {
        service.displayResult();
    }

    public static void handleAuthFailed(FtcService service, Intent intent) {
        service.onAuthFailed(intent);
    }

    public static boolean setPowerKitEnabled(FtcService service, boolean enabled) {
        service.powerKitEnabled = enabled;
        return enabled;
    }

    public static RemoteCallbackList getCallbacks(FtcService service) {
        return service.callbacks;
    }

    public static FileTransferManager getFileTransferManager(FtcService service) {
        return service.fileTransferManager;
    }

    public static void handleSendFailedMessage(FtcService service, Message message) {
        service.handleSendFailed(message);
    }

    public static TransferControlPoint getDeviceManager(FtcService service) {
        return service.deviceManager;
    }

    public static TransferControlPoint setDeviceManager(FtcService service,
            TransferControlPoint deviceManager) {
        service.deviceManager = deviceManager;
        return deviceManager;
    }

    public static String setSessionName(FtcService service, String sessionName) {
        service.sessionName = sessionName;
        return sessionName;
    }

    public static FtcDeviceListener getDeviceListener(FtcService service) {
        return service.deviceListener;
    }

    public static FtcSendThread setReadySendThread(FtcService service, FtcSendThread thread) {
        service.readySendThread = thread;
        return thread;
    }

    public static void sendTransferItemFor(FtcService service, List fileList,
            DeviceItemParcelable device, String mac) {
        service.sendTransferItem(fileList, device, mac);
    }

    public static List getSendFilePathList(FtcService service) {
        return service.sendFilePathList;
    }

    public static void clearSendFilesFor(FtcService service) {
        service.clearSendFiles();
    }

    public static void handleSendTimeout(FtcService service, Message message) {
        service.onCheckDeviceTimeout(message);
    }

    public static void releasePowerLockFor(FtcService service) {
        service.releasePowerLock();
    }

    public static void acquirePowerLockFor(FtcService service) {
        service.acquirePowerLock();
    }

    public static Handler getMessageHandler(FtcService service) {
        return service.messageHandler;
    }

    public static Device findDeviceById(FtcService service, String deviceId) {
        return service.getDeviceById(deviceId);
    }

    /**
     * Order matters. The control point is handed to the manager and the device listener is
     * attached before search starts, so devices found by the first search reach onDeviceAdded.
     * pendingStart is then set so that the next start command is consumed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        powerKit = PowerKitClient.create(this, powerKitCallback);

        // Announces the start to the current user's apps that hold the interface permission.
        sendBroadcastAsUser(new Intent("android.wifidirect.action.START_FTC_SERVICE"),
                UserHandleEx.getUserHandle(USER_CURRENT),
                ACCESS_INTERFACE_PERMISSION);
        deviceManager = TransferControlPoint.getInstance();
        fileTransferManager = FileTransferManager.getInstance();
        fileTransferManager.setControlPoint(deviceManager);
        deviceListener = new FtcDeviceListener(this, null);
        deviceManager.addDeviceChangeListener(deviceListener);
        deviceManager.search();
        registerReceivers();

        pendingStart = true;

        // When the transfer table holds 10,000 rows or more, DbCleanupTask is started with the row
        // count; 10,250 rows, for example, passes 10,250.
        int tableCount = WiFiDirectProvider.countTransfers();
        HwWifiDirectLog.setFtcModuleTag(HwWifiDirectLog.getVersionName(this));
        final int maxTable = 10000;
        if (tableCount >= maxTable) {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "mTableTotalCount is " + tableCount);
            new DbCleanupTask().execute(tableCount);
        }
        // Stops EmptyService in case it is running.
        stopEmptyService();
    }

    /**
     * Registers one receiver for all users with two filters. The app's own actions require the
     * sender to hold the interface permission, while the platform's P2P connection-state and
     * user-switch broadcasts are accepted without one. A failure is only logged, and the service
     * then runs without receivers.
     */
    public final void registerReceivers() {
        // register receiver for broadcast data service
        // register receiver for network connection
        final IntentFilter wifiP2pFilter = new IntentFilter();
        wifiP2pFilter.addAction("android.intent.action.AGREE_IMPORT");
        wifiP2pFilter.addAction("android.intent.action.FTC_SESSION_FINISHED");
        wifiP2pFilter.addAction("android.action.CLEAR_DATA_FROM_DB");
        wifiP2pFilter.addAction("android.intent.action.RECEIVE_IMPORT_VCARD");
        wifiP2pFilter.addAction("com.huawei.wfdft.action.SEND_CANCEL_HI_CHAIN_CHECK");
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.intent.action.USER_SWITCHED");
        try {
            // register broadcast receiver
            ContextEx.registerReceiverAsUser(this, wifiP2pReceiver, UserHandleEx.ALL, wifiP2pFilter,
                    ACCESS_INTERFACE_PERMISSION, null);
            ContextEx.registerReceiverAsUser(this, wifiP2pReceiver, UserHandleEx.ALL, filter, null,
                    null);

        } catch (IllegalStateException | NoExtAPIException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "registerBroadcastReceiver registerReceiverAsUser failed");
        }
    }

    /**
     * Tears down in a fixed order. The tracked result is restored before sessionNum is reset, and
     * notifications are cancelled before displayResult shows final results. Clients are told to
     * clear their devices before the callback lists are killed, and the process is killed last.
     */
    @Override
    public void onDestroy() {
        readySendThread = null;
        stopForeground(true);
        stopEmptyService();

        // Restores the tracked session's result notification unless stopForegroundSession has
        // already reset sessionNum to 0.
        if (sessionNum != 0 && friendName != null) {
            FileTransferUi.recoverFirstNotification(new SendResultInfo(sessionNum, successNum,
                    failedNum, 1, friendName),
                    firstFailedReason, failedTime);
        }
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                "FtcService: onDestroy mFirstFailedReason = " + firstFailedReason);
        sessionNum = 0;
        cancelAllNotifications();

        displayResult();
        WiFiDirectFtUtils.deleteExpiredTempFiles(false);
        if (sendFilePathList != null) {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "onDestroy/Warning: Clear mSendFilePathList");
            sendFilePathList.clear();
        }
        finishActivities();
        if (fileTransferManager != null) {
            fileTransferManager.finishFtcSendDialog(null, true);
        }
        destroyDeviceApi();
        // unregisterReceiver throws IllegalArgumentException when registerReceivers failed, so
        // that case is logged instead of stopping the teardown.
        try {
            unregisterReceiver(wifiP2pReceiver);
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "onDestroy receiver was not registered");
        }
        ConnectionKeeper.setEnabled(false);
        // kill unregisters every client, and later registrations on the list are refused.
        callbacks.kill();
        if (fileTransferManager != null) {
            fileTransferManager.getSendingInfoCallbacks().kill();
        }
        if (fileTransferManager != null) {
            fileTransferManager.showAllSessionResults();
        }
        PendingStrings.getInstance().clear();
        super.onDestroy();
        // Ends the whole process after super.onDestroy, so every static field and singleton starts
        // over on the next start.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Cancels the notifications of every live session id plus the pending items. A null manager
     * skips only the session part.
     */
    public final void cancelAllNotifications() {
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "cancelAllNotifications.");
        Set<String> sessionIds = null;

        if (fileTransferManager != null) {
            sessionIds = fileTransferManager.getSessionIds();
        }
        if (sessionIds != null) {
            FileTransferUi.cancelNotifications(sessionIds);
        }
        FileTransferUi.cancelNotifications(PendingStrings.getInstance().getItems());
    }

    /**
     * For each live session, shows its final result, cancels it and frees its resources, then
     * releases the shared Wi-Fi lock. A null manager returns before anything is released.
     */
    public final void displayResult() {
        FileTransferManager manager = fileTransferManager;
        if (manager == null) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "displayResult mFileTransferManager is null.");
            return;
        }
        Set<String> sessionIds = manager.getSessionIds();
        for (String id : sessionIds) {
            fileTransferManager.showSentResultById(id, true, 3);
            fileTransferManager.cancelSession2(id);
            fileTransferManager.clearResourceBySessionId(id);
        }
        FileTransferManager.releaseWifiLock();
    }

    /**
     * Asks every registered client to clear its device list. A client whose call throws
     * RemoteException is skipped, and the others are still called.
     */
    public void finishActivities() {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).clearDevices();
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "finishActivity failed");
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "onBind()");
        return binder;
    }

    /**
     * Only the first start command that carries an intent is consumed: it copies the target and
     * file list, starts FileServiceStartThread, clears pendingStart and schedules the device
     * search. Later commands return at once. START_REDELIVER_INTENT asks the system to deliver the
     * last intent again if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!pendingStart) {
            return Service.START_REDELIVER_INTENT;
        }

        if (intent != null) {
            wifiDirectConnected = IntentUtils.getBooleanExtra(intent, "wifidirectConnected");
            connectIpHead = IntentUtils.getStringExtra(intent, "iphead");
            // A malformed parcel in the extras is caught and logged, and the previous list is
            // kept.
            try {
                ArrayList<String> temp = intent
                        .getStringArrayListExtra("filepath");
                if (temp != null) {
                    // The intent's list replaces the field, so any entries queued earlier are
                    // dropped.
                    sendFilePathList = temp;
                } else {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                            "onStartCommand send file is null.");
                }
            } catch (ArrayIndexOutOfBoundsException | BadParcelableException e) {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "getStringArrayListExtra get data error");
            }
            localDeviceName = IntentUtils.getStringExtra(intent, "local_device");
            sendDeviceName = IntentUtils.getStringExtra(intent, "send_device");
            searchTimeout = IntentUtils.getBooleanExtra(intent, "SearchTimeout");
            new FileServiceStartThread(this, "fileServiceStartThread").start();
            pendingStart = false;
            // With files queued, deviceAddTimeoutTask runs after one minute unless onDeviceAdded
            // removes it first by picking a target.
            if (searchTimeout) {
                searchTimeout = false;
                if (sendFilePathList != null && sendFilePathList.size() != 0) {
                    HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                            "onStartCommand After 60s,DeviceAddTimeoutRunnable");
                    mainHandler.postDelayed(deviceAddTimeoutTask, SEARCH_30S);
                }
            }
            mainHandler.postDelayed(deviceSearchTask, SEARCH_INTERVAL);
        } else {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "onStartCommand intent is null.");
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Exports the contacts on the calling thread, then sends the single import entry to the device
     * from a new FtcSendThread.
     */
    public final void sendImportRequest(DeviceItemParcelable device) {
        List<String> mSendImportList = new ArrayList<>();
        mSendImportList.add(buildImportRequestParam());
        FtcSendThread thread = new FtcSendThread(this, mSendImportList, device);
        thread.setName("sendImportRequestThread");
        thread.start();
    }

    /**
     * Builds importTransfer<count>:<vcard path>. For 12 exported contacts the result is
     * importTransfer12: followed by the files-dir path of all_vcard.vcf. fillSessionInfo later
     * cuts off the 14-character prefix to get 12 back.
     */
    public final String buildImportRequestParam() {
        String exportFile = this.getFilesDir().getPath() + File.separator + "all_vcard.vcf";
        return "importTransfer" + Integer.toString(exportContacts())
                + TRANSFER_SEPARATOR + exportFile;
    }

    /**
     * Rewrites all_vcard.vcf in the private files dir with one vCard per contact and returns how
     * many were written. It returns 0 when the contact query reports false or a write fails. When
     * the output file cannot be opened, the error is logged and 0 is returned. The finally block
     * closes the stream and the exporter on every path, including the early returns.
     */
    public final int exportContacts() {
        int count = 0;
        FileOutputStream fout = null;
        VcardExporter contact = null;
        Context context = AppContextHolder.getContext();
        try {
            this.deleteFile("all_vcard.vcf");
            fout = this.openFileOutput("all_vcard.vcf", Context.MODE_PRIVATE);
            contact = new VcardExporter(context);
            boolean isEnd = contact.queryContacts(ContactsContract.Contacts.CONTENT_URI, null, null,
                    ContactsContract.Contacts._ID);
            if (!isEnd) {
                return 0;
            }
            // loop export vcard
            while (true) {
                if (contact.isEnd()) {
                    break;
                }
                String vcard = contact.readNextVcard();
                // count is raised before the write, but a failed write returns 0, so the result
                // only counts vCards that were written.
                count++;
                try {
                    fout.write(vcard.getBytes("UTF-8"));
                } catch (IOException e) {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "write vcard failed");
                    // A failed write drops the whole file, so no truncated vcard is sent.
                    this.deleteFile("all_vcard.vcf");
                    return 0;
                }
            }
        } catch (FileNotFoundException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "write vcard failed");
        } finally {
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "close vcard failed");
                }
            }

            if (null != contact) {
                contact.close();
            }
        }
        return count;
    }

    /**
     * Starts one send thread for the target with the queued list. It does nothing while Wi-Fi
     * Direct is not connected, for the local device itself, or while readySendThread is set, so
     * repeated device-added events do not start a second send.
     */
    public final void readySendDevice(DeviceItemParcelable device) {
        if (!wifiDirectConnected) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "readySendDevice WiFiDirectConnected is false");
        } else if (!WiFiDirectFtUtils.isMyselfDevice(device.getUdn()) && readySendThread == null) {
            readySendThread = new FtcSendThread(this, sendFilePathList, device);
            readySendThread.setName("readySendDeviceThread");
            readySendThread.start();
        }
    }

    /**
     * Tells every client to drop the device, building a separate parcel wrapper for each client.
     */
    public final void onDeviceRemoved(Device device) {
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                DeviceItemParcelable item = new DeviceItemParcelable(device);
                callbacks.getBroadcastItem(i).removeDevice(item);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "deviceRemoved failed");
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * First, unless adding is disabled, it starts a send when the device is the wanted target and
     * files are queued, and cancels deviceAddTimeoutTask. Then it forwards the device to every
     * client in all cases.
     */
    public final void onDeviceAdded(Device device) {
        if (!deviceAddDisabled) {
            DeviceItemParcelable addedDevice = new DeviceItemParcelable(device);
            if (isDeviceToSend(addedDevice)) {
                if (sendFilePathList == null || sendFilePathList.size() == 0) {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                            "readySendDevice mSendFilePathList is empty.");
                } else {
                    readySendDevice(addedDevice);
                    mainHandler.removeCallbacks(deviceAddTimeoutTask);
                }
            }
        }

        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            String deviceTmp = "device Added error";
            try {
                DeviceItemParcelable item = new DeviceItemParcelable(device);
                callbacks.getBroadcastItem(i).addDevice(item);
                // On success the log below is skipped. A RemoteException logs device Added failed,
                // and any other exception logs the default message.
                continue;
            } catch (RemoteException e) {
                deviceTmp = "device Added failed";
            } catch (Exception e) {
                // any other failure is logged with the generic message
            }
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(), deviceTmp);
        }
        callbacks.finishBroadcast();

    }

    /**
     * Holds the PowerKit lock for up to 30 minutes while sending. A RemoteException is only
     * logged.
     */
    public final void acquirePowerLock() {
        if (powerKitEnabled) {
            try {
                powerKit.acquire(POWER_KIT_PACKAGE, WAKE_LOCK_FLAGS, POWER_KIT_TIMEOUT,
                        "Send resource file to the end");
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "calling power kit api error");
            }
        }
    }

    /**
     * Releases the lock taken by acquirePowerLock with the same package and flags.
     */
    public final void releasePowerLock() {
        if (powerKitEnabled) {
            try {
                powerKit.release(POWER_KIT_PACKAGE, WAKE_LOCK_FLAGS);
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "calling power kit api error");
            }
        }
    }

    /**
     * Drops the queued files, shows the authentication-failure toast, resets the auth state and
     * disconnects the peer named by the SenderUdn extra.
     */
    public final void onAuthFailed(Intent intent) {
        clearSendFiles();
        Toast.makeText(getApplicationContext(), R.string.transfer_failed_by_authentication_fail,
                Toast.LENGTH_SHORT).show();
        FileTransferUi.cancelNotification(FILE_SHARE_NOTIFY);
        AuthManager.getInstance().reset();
        String id = IntentUtils.getStringExtra(intent, "SenderUdn");
        fileTransferManager.disconnectDevice(id);
    }

    /**
     * Treats the P2P link as up only when the state extra differs from connectionFailedState and
     * NetworkInfo reports connected. In that case keep-alive is enabled only for a group owner,
     * and peer discovery stops. Any other state clears the queued files. A missing state extra
     * reads as -1, which differs from the default failed state 3, so NetworkInfo alone then
     * decides.
     */
    public final void onConnectionChanged(Intent intent) {
        Parcelable parcelable = IntentUtils.getParcelableExtra(intent, "networkInfo");
        Parcelable parcelableExtra = IntentUtils.getParcelableExtra(intent, "wifiP2pInfo");
        NetworkInfo networkInfo = null;
        if (parcelable instanceof NetworkInfo) {
            networkInfo = (NetworkInfo) parcelable;
        }
        WifiP2pInfo wifiP2pInfo = null;
        if (parcelableExtra instanceof WifiP2pInfo) {
            wifiP2pInfo = (WifiP2pInfo) parcelableExtra;
        }
        // Without NetworkInfo the state cannot be judged, so nothing is cleared.
        if (null == networkInfo) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "onReceive WIFI_P2P_CONNECTION_CHANGED_ACTION networkInfo is null. ");
            return;
        }
        if (IntentUtils.getIntExtra(intent, connectStateExtra, -1) != connectionFailedState
                && networkInfo.isConnected()) {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "onReceive wifi p2p is connected. stopPeerDiscovery ");
            if (wifiP2pInfo != null) {
                ConnectionKeeper.setEnabled(wifiP2pInfo.isGroupOwner);
            }
            DeviceInfo.stopPeerDiscovery(getApplicationContext());
        } else {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "onReceive wifi p2p is not connected clearFile");
            clearSendFiles();
        }
    }

    /**
     * Records the tracked session's result from the intent extras. Once no session remains, the
     * overall send timeout is removed and the power lock released.
     */
    public final void onSessionFinished(Intent intent) {
        updateSessionResult(IntentUtils.getIntExtra(intent, "FirstSessionId", -1),
                IntentUtils.getStringExtra(intent, "FirstFriendName"),
                IntentUtils.getIntExtra(intent, "FirstSuccNum", 0),
                IntentUtils.getIntExtra(intent, "FirstFaildNum", 0),
                IntentUtils.getIntExtra(intent, "FirstFaildReason", 0));
        if (fileTransferManager.isSessionMapEmpty()) {
            messageHandler.removeMessages(MSG_SEND_TIMEOUT);
            releasePowerLock();
        }
    }

    /**
     * Stores the result only for the session held in sessionNum and stamps it with the current
     * time; results for other ids are not stored. stopForegroundSession runs in both cases.
     */
    public final void updateSessionResult(int sessionId, String friendly, int successNum,
            int failedNum, int reason) {
        if (sessionId == sessionNum) {
            this.friendName = friendly;
            this.successNum = successNum;
            this.failedNum = failedNum;
            this.failedTime = System.currentTimeMillis();
            firstFailedReason = reason;
        }

        stopForegroundSession();
    }

    /**
     * Acts only when no session remains. It clears the queue, leaves the foreground, restores the
     * tracked session's result notification and resets sessionNum to 0 so that result is not
     * restored twice. It then releases the Wi-Fi lock and stops EmptyService.
     */
    public final void stopForegroundSession() {
        // hide notification
        if (fileTransferManager.isSessionMapEmpty()) {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "stopForeground FTC stop foreground"
                            + " and Clear mSendFilePathList");
            if (sendFilePathList != null) {
                sendFilePathList.clear();
            }
            stopForeground(true);
            if (sessionNum != 0 && friendName != null) {
                FileTransferUi.recoverFirstNotification(new SendResultInfo(sessionNum, successNum,
                        failedNum, 1, friendName),
                        firstFailedReason, failedTime);
            }
            sessionNum = 0;
            FileTransferManager.releaseWifiLock();
            stopEmptyService();
        }
    }

    /**
     * Stops the EmptyService that sendFiles starts, for this process's user. A null explicit
     * intent skips the stop.
     */
    public final void stopEmptyService() {
        Intent stopIntent = new Intent(this, EmptyService.class);
        stopIntent = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), stopIntent);
        if (stopIntent != null) {
            android.os.UserHandle userHandle = android.os.Process.myUserHandle();
            boolean stopResult = ContextEx.stopServiceAsUser(this, stopIntent, userHandle);
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                    "FTC stop EmptyService stopResult = " + stopResult);
        }
    }

    /**
     * Clears both the path list held in WiFiDirectFtUtils and this service's queue.
     */
    public final void clearSendFiles() {
        WiFiDirectFtUtils.getFilePathList().clear();
        if (sendFilePathList != null) {
            sendFilePathList.clear();
        }
        HwWifiDirectLog.logWarn(FtcService.class.getSimpleName(), "Warning: Clear mSendFilePathList");
    }

    /**
     * Clears the queue, shows a failure toast with msg.arg1 as the file count and cancels the
     * share notification. When the message carries a CachedDevice, it counts it down so a thread
     * blocked in sendTransferItem's await resumes. A null message does nothing.
     */
    public final void onCheckDeviceTimeout(Message msg) {
        if (msg == null) {
            return;
        }
        clearSendFiles();
        String text = getString(R.string.file_sent_failed, msg.arg1);
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
        FileTransferUi.cancelNotification(FILE_SHARE_NOTIFY);
        Object obj = msg.obj;
        if (obj instanceof CachedDevice) {
            ((CachedDevice) obj).countDown();
        }
        // Announces to permitted receivers that the device check ended by timeout.
        sendBroadcastAsUser(new Intent("com.huawei.wfdft.action.TIMEOUT_HI_CHAIN_CHECK_END"),
                UserHandleEx.getUserHandle(USER_CURRENT), ACCESS_INTERFACE_PERMISSION);
    }

    /**
     * Reads the fields that showFailedSentResult puts in its message: arg1 is the file count, arg2
     * the reason, obj the peer name and the bundle's sessionId the random id. It shows a result
     * notification with zero successes and records the result through updateSessionResult. When no
     * session remains, it also removes the send timeout and releases the power lock. A message
     * whose obj is not a String only gets the toast.
     */
    public final void handleSendFailed(Message msg) {
        Toast.makeText(AppContextHolder.getContext(),
                getString(R.string.file_sent_failed, msg.arg1), Toast.LENGTH_SHORT).show();
        if (msg.obj instanceof String) {
            FileTransferUi.displayResultNotification(new SendResultInfo(
                    WiFiDirectFtUtils.parseSessionId(msg.getData().getString("sessionId")), 0,
                    msg.arg1, 1, (String) msg.obj),
                    msg.arg2);
            updateSessionResult(WiFiDirectFtUtils.parseSessionId(msg.getData().getString("sessionId")),
                    (String) msg.obj, 0,
                    msg.arg1, msg.arg2);
            if (fileTransferManager.isSessionMapEmpty()) {
                messageHandler.removeMessages(MSG_SEND_TIMEOUT);
                releasePowerLock();
            }
        }
    }

    /**
     * Synchronized, so only one send is prepared at a time on this service. Before checking its
     * input it cancels the share notification, re-arms the 25-minute MSG_SEND_TIMEOUT and takes
     * the power lock. A connected device goes on to sendFiles. A failed connect clears
     * readySendThread so a later device-added event can start a new send, and posts
     * TIMEOUT_SEND_FAILD with the file count after 3 s.
     */
    public final synchronized void sendTransferItem(final List fileList, DeviceItemParcelable device,
            String mac) {
        FileTransferUi.cancelNotification(FILE_SHARE_NOTIFY);
        messageHandler.removeMessages(MSG_SEND_TIMEOUT);
        acquirePowerLock();
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SEND_TIMEOUT),
                MSG_TIMEOUT_TIME);

        if (fileList == null || fileList.size() == 0 || device == null) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "sendTransferItem fileList is illegal or item is null");
            return;
        }
        boolean isConnect = fileTransferManager.connectToDevice(device);
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                "sendTransferItem isConnected = " + isConnect);
        if (isConnect) {
            // When checkDevice returns true, the auth pairing is set and the calling thread blocks
            // on the cached entry until it is counted down or interrupted. TIMEOUT_HI_LINK is
            // armed one minute out as the fallback.
            if (checkDevice(device)) {
                prepareSend(device, mac);
                CachedDevice cachedDevice = new CachedDevice(1);
                try {
                    // add to cache
                    CheckDeviceCache.getInstance().putEntry(mac, cachedDevice);
                    Message msg = messageHandler.obtainMessage(TIMEOUT_HI_LINK);
                    msg.arg1 = fileList.size();
                    msg.obj = cachedDevice;
                    // delay 1min
                    messageHandler.sendMessageDelayed(msg, SEARCH_30S);
                    cachedDevice.await();
                } catch (InterruptedException e) {
                    HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "wait checkDevice end");
                }
                // An entry that is not ready ends the send here. A ready entry cancels the pending
                // one-minute message.
                if (!cachedDevice.isReady()) {
                    return; // checkDevice Failed
                } else {
                    messageHandler.removeMessages(TIMEOUT_HI_LINK);
                }

            }
            sendFiles(fileList, device);
        } else {
            HwWifiDirectLog.logWarn(FtcService.class.getSimpleName(),
                    "sendTransferItem Failed to transfer because" + " controlPoint is not connect");
            readySendThread = null;
            Message msg = messageHandler.obtainMessage(TIMEOUT_SEND_FAILD);
            msg.arg1 = fileList.size();
            messageHandler.sendMessageDelayed(msg, MSG_TIME);
        }
    }

    /**
     * Starts EmptyService, holds the Wi-Fi lock for the transfer and stops peer discovery. It then
     * converts HEIC/HEIF images on a copy of the list and builds and starts the session. An import
     * request to a device that is not valid opens the not-supported dialog and stops there, while
     * a valid one arms the two-minute transferTimeoutTask.
     */
    public final void sendFiles(List fileList, DeviceItemParcelable device) {
        Intent service = new Intent(this, EmptyService.class);
        service = WiFiDirectFtUtils.createExplicitIntent(getApplicationContext(), service);
        if (service != null) {
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "FTC start EmptyService");
            ContextEx.startServiceAsUser(this, service, android.os.Process.myUserHandle());
        }

        FileTransferManager.acquireWifiLock();
        DeviceInfo.stopPeerDiscovery(getApplicationContext());
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                " stopPeerDiscovery in sendTransferItem");

        ArrayList<String> filesToleft = new ArrayList<>();
        ArrayList<String> sourceList = new ArrayList<>();
        // Converting a copy leaves the caller's list unchanged by the conversion.
        sourceList.addAll(fileList);
        int size = sourceList.size();
        ArrayList<String> transferList = new ArrayList<>();

        // convert heic file to jpg
        convertHeicFiles(filesToleft, sourceList, size, transferList);

        // construct session info
        TransferSession sessionInfo = constructSessionInfo(device, filesToleft);

        // null means no listed file was found; constructSessionInfo has already queued the failure
        // report.
        if (sessionInfo == null) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "sendTransferItem: Get session info failed");
            return;
        }
        // The title comes from the first part of the entries, as set by constructSessionInfo.
        if (sessionInfo.getSessionTitle().startsWith("ImportRequest")) {
            if (!device.isValid()) {
                // pop up the notsupport import dialog!
                final Intent intentUI = new Intent(this, FtsReceiveConfirmDialog.class);
                intentUI.putExtra("direction", "notSupportImport");
                intentUI.putExtra("SenderFriendlyName", device.getFriendlyName());
                intentUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    ContextEx.startActivityAsUser(AppContextHolder.getContext(), intentUI, null,
                            UserHandleEx.getUserHandle(USER_CURRENT));
                } catch (ActivityNotFoundException | NoExtAPIException e) {
                    HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                            "subscriptionTransferStatusEvent startActivityAsUser failed");
                }
                return;
            } else {
                transferHandler.postDelayed(transferTimeoutTask, IMPORT_TIMEOUT);
            }
        }
        startFileTransfer(device, filesToleft, transferList, sessionInfo);
    }

    /**
     * Splits each title:path entry and sorts the paths into found, empty and missing lists,
     * summing the sizes of the non-empty files. The last handled entry's title becomes the session
     * title. An ImportRequest entry returns at once with only a tag and title when a local name is
     * known. Entries whose path holds another separator are skipped. When nothing was found or
     * empty, it reports reason 5 for the missing files and returns null.
     */
    public final TransferSession constructSessionInfo(DeviceItemParcelable device,
            ArrayList<String> filesToleft) {
        TransferSession sessionInfo = new TransferSession();
        sessionInfo.setPeerDevice(device);
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "constructSessionInfo");
        ArrayList<String> listNotFound = new ArrayList<String>();
        ArrayList<String> listFound = new ArrayList<String>();
        ArrayList<String> listEmptyFiles = new ArrayList<String>();
        String localDeviceName = getLocalDeviceName();
        long totalfileSize = 0;
        for (String filePathItem : filesToleft) {
            if (filePathItem == null) {
                continue;
            }
            String pair[] = filePathItem.split(TRANSFER_SEPARATOR);
            if (pair.length > 0) {
                if (localDeviceName != null && "ImportRequest".equals(pair[0])) {
                    sessionInfo.setSessionTag(localDeviceName);
                    sessionInfo.setSessionTitle(pair[0]);
                    return sessionInfo;
                }
                // Entries from convertHeicFiles always have at least two parts, so pair[1] exists
                // here.
                if (pair.length > 2) {
                    HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                            "the path contains");
                } else {
                    File file = new File(pair[1]);
                    if (file.exists()) {
                        // Zero-length files are kept apart so mergeFileLists can put them at the
                        // front.
                        if (file.length() == 0) {
                            listEmptyFiles.add(pair[1]);
                        } else {
                            listFound.add(pair[1]);
                            totalfileSize += file.length();
                        }
                    } else {
                        listNotFound.add(pair[1]);
                    }
                    sessionInfo.setSessionTitle(pair[0]);
                }
            }
        }

        // Example: found [a, b] and empty [e] become [e, a, b]. No found files and empty [e]
        // become [e], which still counts as found below.
        mergeFileLists(listFound, listEmptyFiles);
        if (listFound.size() > 0) {
            return fillSessionInfo(sessionInfo, listFound, listNotFound, totalfileSize,
                    localDeviceName);
        } else {
            showFailedSentResult(device, listNotFound, REASON_NOT_SENT);
            return null;
        }
    }

    /**
     * Puts the second list's entries in front of the first list's; both branches give that order.
     */
    public final void mergeFileLists(ArrayList<String> listVisible, ArrayList<String> listInvisible) {
        if (listVisible.size() > 0) {
            listVisible.addAll(0, listInvisible);
        } else {
            listVisible.addAll(listInvisible);
        }
    }

    /**
     * Prefers the local_device extra from the start intent, falls back to the UPnP local device's
     * friendly name, and returns null when neither exists.
     */
    public final String getLocalDeviceName() {
        Device localDevice = fileTransferManager.getLocalDevice();
        String localDeviceName = this.localDeviceName;

        if (localDeviceName == null) {
            if (localDevice != null) {
                localDeviceName = localDevice.getFriendlyName();
            } else {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "localDeviceName is null");
            }
        }
        return localDeviceName;
    }

    /**
     * Reports a send that cannot start. It tracks the new id in sessionNum when no session is
     * live, posts MSG_SEND_FAILED with the file count, reason and peer name after 3 s, and writes
     * the files to the DB with the reason.
     */
    public final void showFailedSentResult(DeviceItemParcelable device, ArrayList<String> filesToleft,
            int reason) {
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "showFailedSentResult");
        TransferSession sessionInfo = new TransferSession();
        sessionInfo.setPeerDevice(device);
        // A random id in [0, Integer.MAX_VALUE) marks this failed send. handleSendFailed later
        // reads it from the message to label the result notification.
        sessionId = String.valueOf(
                WiFiDirectFtUtils.getSecureRandom().nextInt(Integer.MAX_VALUE));
        sessionInfo.setErrorMessage(sessionId);
        if (fileTransferManager.isSessionMapEmpty()) {
            sessionNum = WiFiDirectFtUtils.parseSessionId(sessionId);
        }
        Message msg = messageHandler.obtainMessage(MSG_SEND_FAILED, filesToleft.size(),
                reason, device.getFriendlyName());
        msg.getData().putString("sessionId", sessionId);
        messageHandler.sendMessageDelayed(msg, MSG_TIME);
        fileTransferManager.insertFilesInfoInDb(sessionInfo, filesToleft, reason);
    }

    /**
     * Registers the session, where a non-empty id means success. An ordinary send then gets a
     * progress notification and an immediate TIMEOUT_SEND with the file count, and import sessions
     * get neither. On success the queue is cleared and any pending connect-failure message
     * removed. On failure the converted paths are reported with reason 3.
     */
    public final void startFileTransfer(DeviceItemParcelable device, ArrayList<String> filesToleft,
            ArrayList<String> transferList, TransferSession sessionInfo) {
        String newSessionId = fileTransferManager.addSessionInfo(sessionInfo);
        if (!TextUtils.isEmpty(newSessionId)) {
            // The DB records the converted paths, that is the JPEG targets, with reason 0. They go
            // in first: a receiver that accepts at once marks each file sent in these rows.
            fileTransferManager.insertFilesInfoInDb(sessionInfo, transferList, 0);
            if (!(sessionInfo.getSessionTitle().startsWith("importTransfer")
                    || "ImportRequest".equals(sessionInfo.getSessionTitle()))) {
                long startTime = fileTransferManager.getSessionStartTime(newSessionId);
                showAndUpdateNotification(sessionInfo, startTime);
                Message msg = messageHandler.obtainMessage(TIMEOUT_SEND, filesToleft.size(), 0,
                        device.getFriendlyName());
                messageHandler.sendMessage(msg);
            }
            HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "sendTransferItem clearFile");
            clearSendFiles();
            messageHandler.removeMessages(TIMEOUT_SEND_FAILD);
        } else {
            // Add session failed.
            HwWifiDirectLog.logWarn(FtcService.class.getSimpleName(),
                    "sendTransferItem sessionId is null, Add session failed");
            showFailedSentResult(device, transferList, REASON_ADD_SESSION_FAILED);
        }
    }

    /**
     * Makes sure the channel exists, reads the session id from the session's error-message field
     * and posts the session notification. With exactly one session, the service goes to the
     * foreground under that id and tracks it in sessionNum. With more than one, it posts a plain
     * notification under the id. A non-numeric id or a null notification means nothing is posted.
     */
    public final void showAndUpdateNotification(TransferSession sessionInfo, long startTime) {
        if (sessionInfo == null) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "showAndUpdateNotification sessionInfo is null.");
            return;
        }
        Context context = AppContextHolder.getContext();
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(service instanceof NotificationManager)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) service;
        final NotificationChannel notificationChannel = new NotificationChannel(
                "WifiDirect FileTransferManager", "FileTransferManager Channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("FileTransferManager notifications");
        notificationManager.createNotificationChannel(notificationChannel);
        int sessionId;
        try {
            sessionId = Integer.parseInt(sessionInfo.getErrorMessage());
        } catch (NumberFormatException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "getSessionId failed");
            return;
        }
        Notification notification = fileTransferManager.buildNotification(sessionInfo, startTime);
        if (notification != null) {
            if (fileTransferManager.getSessionCount() == 1) {
                HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                        "showAndUpdateNotification: FTC start Foreground");
                sessionNum = sessionId;
                startForeground(sessionId, notification);
            } else if (fileTransferManager.getSessionCount() > 1) {
                HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(),
                        "showAndUpdateNotification notify");
                notificationManager.notify(sessionId, notification);
            } else {
                HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                        "mFileTransferManager is not enable");
            }
        } else {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "showAndUpdateNotification notification is null.");
        }
    }

    /**
     * Appends the missing paths after the others, so the list reads empty files, non-empty files,
     * then missing files, and the first one becomes the current file. The tag is the local name,
     * or sessionName when none is known. For an importTransfer title the transfer type is the
     * number after the 14-character prefix, so importTransfer12 gives 12; otherwise it is the path
     * count. The summed size of the non-empty files is passed to setStartTime.
     */
    public final TransferSession fillSessionInfo(TransferSession sessionInfo,
            ArrayList<String> listFound, ArrayList<String> listNotFound, long totalfileSize,
            String localDeviceName) {
        listFound.addAll(listNotFound);
        sessionInfo.setSendItems(listFound);
        sessionInfo.setCurrentIndex(0);
        // listFound is non-empty here because constructSessionInfo calls this only in that case.
        sessionInfo.setCurrentFile(new File(listFound.get(0)));
        String tag = sessionName;
        if (localDeviceName != null) {
            tag = localDeviceName;
        }
        sessionInfo.setSessionTag(tag);
        if (sessionInfo.getSessionTitle().startsWith("importTransfer")) {
            String id = sessionInfo.getSessionTitle().substring(14);
            int vcardNum = WiFiDirectFtUtils.parseSessionId(id);
            sessionInfo.setTransferType(vcardNum);
        } else {
            sessionInfo.setTransferType(listFound.size());
        }
        sessionInfo.setStartTime(totalfileSize);
        return sessionInfo;
    }

    /**
     * A device is the target only when it is not this device, its IP starts with connectIpHead and
     * its friendly name equals sendDeviceName. Any of those four values being null gives false.
     */
    public final boolean isDeviceToSend(DeviceItemParcelable device) {
        String mDeviceIp = device.getDeviceIp();
        String deviceName = device.getFriendlyName();

        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "isDeviceToSend:mSendDevice: "
                + sendDeviceName + "and the added device's name is: " + deviceName);
        if ((deviceName == null) || (connectIpHead == null) || (mDeviceIp == null)
                || (sendDeviceName == null)) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "isDeviceToSend receiver,mConnectIpHead,deviceIp or mSendDevice is null.");
            return false;
        }
        return (!WiFiDirectFtUtils.isMyselfDevice(device.getUdn()) && mDeviceIp.startsWith(connectIpHead)
                && sendDeviceName.equals(deviceName));
    }

    /**
     * Looks the device up by UDN in the control point and returns false for an unknown device.
     * When the device is found, a missing CheckDevice action is logged and false is returned.
     */
    public final boolean checkDevice(DeviceItemParcelable item) {
        final TransferControlPoint tcp = TransferControlPoint.getInstance();
        final Device device = tcp.getDevice(item.getUdn());
        if (device == null) {
            return false;
        }
        if (device.getAction("CheckDevice") == null) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                    "checkDevice : action is null");
        }
        return false;
    }

    /**
     * Records the UDN-to-MAC pairing for authentication before subscribing to the device.
     */
    public final void prepareSend(DeviceItemParcelable device, String mac) {
        AuthManager.getInstance().setAuth(device.getUdn(), mac);
        fileTransferManager.subscribeDevice(device);
    }

    /**
     * Runs the device API teardown on its own thread, so the caller does not wait for it.
     */
    public final void destroyDeviceApi() {
        TempControlStopThread cThread = new TempControlStopThread(this, "DestroyDeviceApiThread");
        cThread.start();
    }

    /**
     * Maps a source path to a .jpg file with the same base name in the app's files dir;
     * /sdcard/DCIM/a.heic becomes <files dir>/a.jpg. If the canonical path cannot be read, null is
     * passed on and returned.
     */
    public final String toLocalPath(String sourcePath) {
        // With a backslash separator, split's regex needs it escaped; otherwise the separator is
        // used as it is.
        String[] split = sourcePath.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
        String fileName = split[split.length - 1];
        String filesDir = null;
        File mLocalDir = this.getFilesDir();
        try {
            filesDir = new StringBuilder(mLocalDir.getCanonicalPath()).append(File.separator)
                    .append(fileName).toString();
        } catch (IOException e) {
            HwWifiDirectLog.logError(FtcService.class.getSimpleName(), "getFilesDir failed");
        }
        return toJpgPath(filesDir);
    }

    /**
     * Scans the control point's file-server devices for a matching UDN and returns null when none
     * matches.
     */
    public final Device getDeviceById(String deviceId) {
        HwWifiDirectLog.logInfo(FtcService.class.getSimpleName(), "getDevice()");
        List<Device> deviceList = deviceManager.getFileServerDevices();
        for (Device device : deviceList) {
            if (device.getUDN().equals(deviceId)) {
                return device;
            }
        }
        // no device found
        return null;
    }

    /**
     * Replaces everything after the last dot of the final path segment with jpg, so dir/IMG_1.heic
     * becomes dir/IMG_1.jpg. Null is returned unchanged.
     */
    public final String toJpgPath(String heifPath) {
        if (heifPath == null) {
            return heifPath;
        }
        String[] split = heifPath.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
        String name = split[split.length - 1];
        return heifPath.substring(0, heifPath.length() - name.length())
                + name.substring(0, name.lastIndexOf('.') + 1) + "jpg";
    }

    /**
     * Walks the first size entries and drops null entries and those without a title:path
     * separator. A path ending in .HEIC or .HEIF, in any case, is converted through the platform's
     * HeifUtilsEx by reflection, and on result 0 or -6 the entry's path is swapped for the JPEG
     * target. Each kept entry adds its full title:path to filesToleft and its bare path to
     * transferList, in the same order.
     */
    public final void convertHeicFiles(ArrayList<String> filesToleft, ArrayList<String> sourceList,
            int size, ArrayList<String> transferList) {
        for (int i = 0; i < size; i++) {
            String filePathItem = sourceList.get(i);
            if (filePathItem == null) {
                continue;
            }
            String pair[] = filePathItem.split(TRANSFER_SEPARATOR);
            if (pair.length > 1) {
                String sourceHeicPath = pair[1];
                if (sourceHeicPath.toUpperCase(Locale.getDefault()).endsWith(".HEIC")
                        || sourceHeicPath.toUpperCase(Locale.getDefault()).endsWith(".HEIF")) {
                    // Example: Send:/sdcard/a.HEIC targets <files dir>/a.jpg and, when the
                    // conversion succeeds, becomes Send:<files dir>/a.jpg.
                    String targetJpgPath = toLocalPath(sourceHeicPath);
                    // construct target path
                    StringBuilder targetPath = new StringBuilder(1024);
                    targetPath.append(pair[0]);
                    targetPath.append(TRANSFER_SEPARATOR);
                    targetPath.append(targetJpgPath);
                    // Stays -1 when reflection fails or the call returns something other than an
                    // Integer, which keeps the original file.
                    int result = -1;
                    try {
                        Class<?> clientEx = Class.forName("android.media.HeifUtilsEx");
                        Object obj = clientEx.getMethod("convertHeifToJpg", String.class,
                                String.class).invoke(clientEx.newInstance(), sourceHeicPath,
                                targetJpgPath);
                        if (obj instanceof Integer) {
                            result = (Integer) obj;
                        }
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                            | NoSuchMethodException | InvocationTargetException e) {
                        HwWifiDirectLog.logError(FtcService.class.getSimpleName(),
                                "convert Heif To Jpg failed");
                    }
                    // -6 is also accepted as a usable conversion result
                    if (result == 0 || result == -6) {
                        filePathItem = targetPath.toString();
                        sourceHeicPath = targetJpgPath;
                    }
                }
                transferList.add(sourceHeicPath);
                filesToleft.add(filePathItem);
            }
        }
    }
}
