/*
 * Runs the sending side of a peer-to-peer file transfer. It registers outgoing sessions with the
 * transfer control point, sends files one at a time as the peer reports status strings, and closes
 * each session when it finishes, fails or is cancelled, with a timeout kept armed while it runs.
 * One shared instance listens to the control point. Status strings of the form "id:STATE" enter
 * through onTransportStatusChanged, and byte counts enter through onStarted, onProgress,
 * onFinished and onTerminated. Per-session state sits in concurrent maps keyed by session id, plus
 * one keyed by peer UDN. Progress goes to a notification and remote callbacks, per-file results go
 * to a content provider, and final counts go out as a permission-protected broadcast and a result
 * notification.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ui.FtcSendDialog;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;

/**
 * Acts as both the status listener and the progress callback of the transfer control point. The
 * constructor registers it as the status listener, so status strings and byte counts for every
 * session arrive at this one object.
 */
public class FileTransferManager
    implements TransportStatusListener, TransferCallback
{
    /**
     * Lazily created shared instance, read and written only under instanceLock. reset() clears it
     * so that the next getInstance() builds a fresh manager.
     */
    public static FileTransferManager instance = null;
    public static final Object instanceLock = new Object();
    /**
     * One Wi-Fi lock shared by all sessions. It is created on the first acquireWifiLock call and
     * set to null again only when releaseWifiLock finds no session left.
     */
    public static WifiManager.WifiLock sWifiLock = null;
    /**
     * True only while acquireWifiLock has changed the global suspend-optimization setting from 1
     * to 0 and releaseWifiLock has not yet put it back.
     */
    private static boolean sSuspendOptCleared = false;
    /**
     * Remote listeners that receive progress and dialog-close events. Every broadcast over it
     * holds the list's monitor, so the two broadcasting methods never overlap.
     */
    public final RemoteCallbackList sSendingInfoCallbacks = new RemoteCallbackList();
    public NotificationManager notificationManager;
    public Handler messageHandler;
    public TransferControlPoint controlPoint;
    /**
     * Active outgoing sessions keyed by the id createSession2 returned. ImportRequest sessions are
     * never stored here. Whether this map is empty decides the keep-alive flag and whether the
     * Wi-Fi lock may be released.
     */
    public ConcurrentHashMap sessionInfos;
    /**
     * Ids of sessions cancelled locally through cancelSession2. When the peer later reports
     * CANCELED, a hit here turns failure reason 2 into 1.
     */
    public ConcurrentHashMap cancelledSessions;
    /**
     * Holds at most one SessionTimeoutTask per session id. These tasks are posted on
     * timeoutHandler, and removeSessionTimeout takes them off the handler and out of the map
     * together.
     */
    public ConcurrentHashMap sessionTimeouts;
    /**
     * Timeout tasks keyed by the peer's UDN rather than by session id, so all sessions to the same
     * target share one entry. They are posted on messageHandler, not on timeoutHandler.
     */
    public ConcurrentHashMap udnTimeouts;
    /**
     * First time each session id was asked for its start time. getSessionStartTime fills it, and
     * clearResourceBySessionId drops the entry.
     */
    public ConcurrentHashMap sessionStartTimes;
    /**
     * Last status string that handleTransportStatusChanged2 fully processed, shared across all
     * sessions. handleTransportReady treats an identical new string as a repeat.
     */
    public String lastStatus;
    /**
     * Set to the transfer-list provider URI each time queryFileListFromDb runs.
     */
    public Uri fileUri;
    /**
     * Holds only the most recently started cleanup thread; each call to clearResourceBySessionId
     * replaces it.
     */
    public ClearJpgFileThread clearThread;
    public Handler timeoutHandler;

    public FileTransferManager()
    {
        sessionInfos = new ConcurrentHashMap();
        cancelledSessions = new ConcurrentHashMap();
        sessionTimeouts = new ConcurrentHashMap();
        udnTimeouts = new ConcurrentHashMap();
        sessionStartTimes = new ConcurrentHashMap();
        lastStatus = null;
        clearThread = null;
        controlPoint = TransferControlPoint.getInstance();
        // Each new instance, including one built after reset(), registers itself as the control
        // point's status listener.
        controlPoint.setStatusListener(this);
        // Both handlers run on the main looper, also when another thread first builds the instance.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            timeoutHandler = new Handler();
            messageHandler = new FileTransferHandler(this, null);
        } else
        {
            timeoutHandler = new Handler(Looper.getMainLooper());
            messageHandler = new FileTransferHandler(this, null);
        }
    }

    /**
     * The lock makes concurrent first callers share one manager. Because the constructor runs
     * inside the lock, it is built exactly once per reset.
     */
    public static FileTransferManager getInstance()
    {
        synchronized (instanceLock)
        {
            if (instance == null)
                instance = new FileTransferManager();
            return instance;
        }
    }

    /**
     * Returns null both for a null file and when resolving the canonical path throws IOException,
     * so callers must handle null in either case.
     */
    public static String getCanonicalFilePath(File file)
    {
        String path;
        if (file == null)
        {
            path = null;
        } else
        {
            try
            {
                path = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                HwWifiDirectLog.e("FileTransferManager", "get path failed");
                return null;
            }
        }
        return path;
    }

    public static String getFilePath(File file)
    {
        return getCanonicalFilePath(file);
    }

    // Static accessors used by the handler, task and callback classes of this manager.
    public static void dispatchShowSentResult(FileTransferManager manager, TransferSession sessionInfo, boolean finishFlag, int failedReasonInt)
    {
        manager.showSentResult(sessionInfo, finishFlag, failedReasonInt);
    }

    public static Handler getMessageHandler(FileTransferManager manager)
    {
        return manager.messageHandler;
    }

    public static List callGetFileListFromDb(FileTransferManager manager, String sessionId)
    {
        return manager.getFileListFromDb(sessionId);
    }

    public static void callScheduleUdnTimeout(FileTransferManager manager, String sessionId, long timeout)
    {
        manager.scheduleUdnTimeout(sessionId, timeout);
    }

    public static ConcurrentHashMap getSessionMap(FileTransferManager manager)
    {
        return manager.sessionInfos;
    }

    public static void callHandleImportRequestCanceled(FileTransferManager manager, Message msg, TransferSession sessionInfo)
    {
        manager.handleImportRequestCanceled(msg, sessionInfo);
    }

    public static void callUpdateSendingInfoCallBack(FileTransferManager manager, boolean finishFlag, String sessionId)
    {
        manager.updateSendingInfoCallBack(finishFlag, sessionId);
    }

    /**
     * Shares the class monitor with acquireWifiLock, so the two never interleave. The lock is
     * released only when no session is stored. Otherwise it stays held and the session count is
     * logged. getInstance() here creates a manager if none exists yet.
     */
    public static synchronized void releaseWifiLock()
    {
        Context context = AppContextHolder.getContext();
        if (sWifiLock != null)
        {
            FileTransferManager ftm = getInstance();
            if (ftm.isSessionMapEmpty())
            {
                HwWifiDirectLog.i("FileTransferManager", "sWifiLock.release");
                sWifiLock.release();
                sWifiLock = null;
            } else
            {
                HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("sWifiLock not release, because: ftcSessionSize = ").append(ftm.getSessionCount()).toString());
            }
        }
        // The suspend-optimization setting is put back to 1 only once the lock was released
        // above, and only if acquireWifiLock cleared it.
        if (sSuspendOptCleared && sWifiLock == null)
        {
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
            sSuspendOptCleared = false;
        }
    }

    /**
     * The lock is created with reference counting off, so any number of acquire calls are undone
     * by one release. The suspend setting is read with a default of 1. Only a value of 1 is
     * switched to 0 and flagged. For example, if the setting already reads 0, the flag stays false
     * and releaseWifiLock leaves the setting alone.
     */
    public static synchronized void acquireWifiLock()
    {
        Context context;
        int status;
        context = AppContextHolder.getContext();
        if (sWifiLock == null)
        {
            Object service = context.getSystemService("wifi");
            if (service instanceof WifiManager)
            {
                sWifiLock = ((WifiManager)service).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "FileTransferManager");
                sWifiLock.setReferenceCounted(false);
            }
        }
        HwWifiDirectLog.i("FileTransferManager", "sWifiLock.acquire");
        sWifiLock.acquire();
        status = Settings.Global.getInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
        if (status == 1)
        {
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("old status = ").append(status).toString());
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 0);
            sSuspendOptCleared = true;
        }
    }

    /**
     * arg2 carries the failure reason that sendFinishedBroadcast packs into message 1004. Only
     * reason 2 opens the refuse dialog naming the peer, and only while Wi-Fi Direct reports not
     * connected. Failures to start the activity are logged and swallowed.
     */
    public final void handleImportRequestCanceled(Message msg, TransferSession sessionInfo)
    {
        int cancelBy = msg.arg2;
        if (2 == cancelBy)
        {
            HwWifiDirectLog.i("FileTransferManager", "handleMessage() IMPORT_REQUEST had been canceled by receiver.");
            Context context = AppContextHolder.getContext();
            Intent intent = new Intent(context, FtsReceiveConfirmDialog.class);
            intent.putExtra("direction", "refuse");
            intent.putExtra("SenderFriendlyName", sessionInfo.getPeerDevice().getDeviceName());
            // The new-task flag is required to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("handleMessage() isWiFiDirectConnected = ").append(DeviceInfo.isWiFiDirectConnected()).toString());
            if (!DeviceInfo.isWiFiDirectConnected())
                try
                {
                    ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
                }
                catch (ActivityNotFoundException e)
                {
                    HwWifiDirectLog.e("FileTransferManager", "doFileTransferCancelByReceiver startActivityAsUser failed");
                }
                catch (NoExtAPIException e)
                {
                    HwWifiDirectLog.e("FileTransferManager", "doFileTransferCancelByReceiver startActivityAsUser failed");
                }
        }
    }

    /**
     * Pushes one progress snapshot of a stored session to every registered remote callback.
     * Nothing is sent for a null id, an unknown id, or a session with no current file.
     */
    public final void updateSendingInfoCallBack(boolean finishFlag, String sessionId)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "updateSendingInfoCallBack sessionId is null");
            return;
        }
        TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
        HwWifiDirectLog.i("FileTransferManager", "handleMsg UPDATE_SENDING_INFO");
        if (sessionInfo != null && sessionInfo.getCurrentFile() != null)
        {
            String targetDeviceName = sessionInfo.getPeerDevice().getDeviceName();
            String fileName = sessionInfo.getCurrentFile().getName();
            // getTotalSize() acts as the bytes sent so far, since updateSentBytes adds into it.
            // getStartTime() acts as the total byte count, which addSessionInfo also passes to
            // setTotalBytes.
            long currentSize = sessionInfo.getTotalSize();
            long totalSize = sessionInfo.getStartTime();
            // The product is taken in long before dividing. For example, 250 of 1000 bytes gives
            // 25. A total of 0 or less gives 0 instead of dividing by zero.
            int percentInt = totalSize <= 0L ? 0 : (int)((currentSize * 100L) / totalSize);
            String totalDataSize = Formatter.formatFileSize(AppContextHolder.getContext(), totalSize);
            if (sSendingInfoCallbacks == null)
            {
                HwWifiDirectLog.e("FileTransferManager", "updateSendingInfoCallBack mSendingInfoCallbacks is null.");
                return;
            }
            // beginBroadcast must always be paired with finishBroadcast. Broadcasts are serialized
            // on the callback list, which keeps them from nesting. A RemoteException from one
            // callback is logged so the remaining callbacks still run.
            synchronized (sSendingInfoCallbacks)
            {
                int count = sSendingInfoCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++)
                    try
                    {
                        ((IFtcCallback)sSendingInfoCallbacks.getBroadcastItem(i)).onTransferResult(sessionId, finishFlag, targetDeviceName, fileName, totalDataSize, percentInt);
                    }
                    catch (RemoteException e)
                    {
                        HwWifiDirectLog.e("FileTransferManager", "RemoteException: updateSendingInfo failed");
                    }
                sSendingInfoCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Expects a non-null current file. showSentResult checks this before calling. True only for a
     * ShareContacts session whose current file is named android.vcf.
     */
    public final boolean isShareContacts(TransferSession sessionInfo)
    {
        return "ShareContacts".equals(sessionInfo.getSessionTitle()) && "android.vcf".equals(sessionInfo.getCurrentFile().getName());
    }

    /**
     * A null id is logged and ignored. An id no longer in the map reaches showSentResult as null,
     * which logs and returns.
     */
    public void showSentResultById(String sessionId, boolean finishFlag, int failedReasonInt)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "displaySentResult sessionId is null");
            return;
        }
        showSentResult((TransferSession)sessionInfos.get(sessionId), finishFlag, failedReasonInt);
    }

    /**
     * Builds the final counts of a session, broadcasts them, shows the result notification and
     * removes the temporary contacts file. It works on the passed object, so it still works after
     * the session has left the map.
     */
    public final void showSentResult(TransferSession sessionInfo, boolean finishFlag, int failedReasonInt)
    {
        if (sessionInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "displaySentResult sessionInfo is null");
            return;
        }
        int totalCnt = sessionInfo.getTransferType();
        // The provider is asked for the results of this session id with value 1, and the first
        // element of the returned list is taken as the success count.
        int successCnt = ((Integer)WifiDirectDbManager.queryTransferResults(sessionInfo.getErrorMessage(), 1).get(0)).intValue();
        // Total comes from getTransferType(). For example, total 5 and 3 successes gives 2
        // failures. If the store reports 6 successes, -1 is logged and clamped to 0.
        int failedCnt = totalCnt - successCnt;
        if (failedCnt < 0)
        {
            HwWifiDirectLog.e("FileTransferManager", (new StringBuilder()).append("displaySentResult failedCnt < 0. failed count = ").append(failedCnt).toString());
            failedCnt = 0;
        }
        sendFinishedBroadcast(sessionInfo, finishFlag, failedReasonInt, successCnt, failedCnt);
        // Together with the next block, the result notification appears exactly once in every case
        // except an ImportRequest session that failed with reason 2, which gets none here. Reason
        // 3 is skipped by this block and shown by the next one.
        if (!"ImportRequest".equals(sessionInfo.getSessionTitle()) || failedReasonInt != 2)
        {
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("displaySentResult displayResultOnlyByNotification failedReasonInt = ").append(failedReasonInt).toString());
            if (failedReasonInt != 3)
                FileTransferUi.displayResultNotification(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(sessionInfo.getErrorMessage()), successCnt, failedCnt, 1, sessionInfo.getPeerDevice().getDeviceName()), failedReasonInt);
        }
        if (failedReasonInt == 3)
        {
            HwWifiDirectLog.i("FileTransferManager", "displaySentResult TRANSFER_FAILED_REASON_NETWORK ");
            FileTransferUi.displayResultNotification(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(sessionInfo.getErrorMessage()), successCnt, failedCnt, 1, sessionInfo.getPeerDevice().getDeviceName()), failedReasonInt);
        }
        // Deletes android.vcf from the app's private file area after a contacts share, whether the
        // transfer succeeded or not.
        if (sessionInfo.getCurrentFile() != null && isShareContacts(sessionInfo))
            try
            {
                HwWifiDirectLog.i("FileTransferManager", "displaySentResult delete temp file");
                AppContextHolder.getContext().deleteFile("android.vcf");
            }
            catch (SecurityException e)
            {
                HwWifiDirectLog.e("FileTransferManager", "delete shared file failed");
            }
    }

    /**
     * Every command, CancelSession as well as CloseSession, goes through a CloseSessionTask built
     * with the command name. The task is started with execute, and the callback is handed to it.
     */
    public void sendControlCommand(DeviceItemParcelable deviceItem, String sessionId, String commandType, Callback callback)
    {
        CloseSessionTask closeSessionTask = new CloseSessionTask(commandType, deviceItem, sessionId, callback);
        closeSessionTask.execute(new Void[0]);
    }

    /**
     * Cancels the timeout task stored for the session's peer UDN. A session with no resolvable UDN
     * is logged and left alone.
     */
    public final void removeSameTargetTimeout(String sessionId)
    {
        String udn = getTargetUdn(sessionId);
        if (TextUtils.isEmpty(udn))
        {
            HwWifiDirectLog.e("FileTransferManager", "removeSameTargetSessionsTimeout udn is null.");
            return;
        } else
        {
            UdnTimeoutTask task = (UdnTimeoutTask)udnTimeouts.get(udn);
            messageHandler.removeCallbacks(task);
            return;
        }
    }

    /**
     * Returns true when the caller must stop handling this status, and false when it should go on
     * to send the next file.
     */
    public final boolean handleTransportReady(String status, String sessionId, TransferSession sessionInfo)
    {
        // The same status string twice in a row, for any session, is treated as a stalled
        // transfer. The failure reason is computed before the session is cleared, and the session
        // is then closed with that reason.
        if (status.equals(lastStatus))
        {
            int failedReason = getFailedReason(sessionInfo);
            clearResourceBySessionId(sessionId);
            sendControlCommand(sessionInfo.getPeerDevice(), sessionId, "CloseSession", new TaskCompletionCallback(this, sessionInfo, failedReason, sessionId));
            return true;
        }
        removeSameTargetTimeout(sessionId);
        int currentIndex = sessionInfo.getCurrentIndex();
        // An index of 1 or more means a file was in flight. Its row is marked done in the provider
        // and getStatus(), used as the sent-file count, goes up by one.
        if (currentIndex >= 1)
        {
            HwWifiDirectLog.i("FileTransferManager", "onTransportStatusChanged() sessionId currentFileIndex >=1 ");
            File currentFile = sessionInfo.getCurrentFile();
            updateFileStatusInDb(currentFile, sessionId);
            sessionInfo.setStatus(sessionInfo.getStatus() + 1);
        } else
        if (currentIndex == -1)
        {
            HwWifiDirectLog.e("FileTransferManager", "onTransportStatusChanged() currentFileIndex is -1.");
            removeSessionTimeout(sessionId);
            return true;
        } else
        {
            HwWifiDirectLog.e("FileTransferManager", "onTransportStatusChanged currentFileIndex is not enable");
        }
        return false;
    }

    /**
     * The extras are those FtcSendDialog reads: session id, peer name, current file name,
     * formatted total size and the current percent. The same intent backs the progress
     * notification's tap action.
     */
    public final Intent buildFtcSendIntent(Context context, TransferSession sessionInfo)
    {
        Intent sendIntent = new Intent(context, FtcSendDialog.class);
        String sessionId = sessionInfo.getErrorMessage();
        String deviceName = sessionInfo.getPeerDevice().getDeviceName();
        String fileName = sessionInfo.getCurrentFile().getName();
        String totalSize = Formatter.formatFileSize(context, sessionInfo.getStartTime());
        sendIntent.putExtra("SessionID", sessionId);
        sendIntent.putExtra("TargetDevice", deviceName);
        sendIntent.putExtra("FileName", fileName);
        sendIntent.putExtra("TotalSize", totalSize);
        sendIntent.putExtra("PercentInt", getProgressPercent(sessionInfo));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return sendIntent;
    }

    /**
     * Sets transfer_result to 3 on the row matching both session id and path. Callers pass the
     * canonical path, which is the form insertFilesInfoInDb stored.
     */
    public final void updateTransferResultWhenFileMissing(String sessionId, String filePath)
    {
        if (sessionId == null)
            HwWifiDirectLog.e("FileTransferManager", "updateTransferResultWhenFileNotExits sessionId is null. ");
        else
        {
            String selectionArgs[] = {
                sessionId, filePath
            };
            ContentValues values = new ContentValues();
            values.put("transfer_result", Integer.valueOf(3));
            Context context = AppContextHolder.getContext();
            Uri uri = FtcProviderUris.getTransferListInfoUri();
            context.getContentResolver().update(uri, values, "session_id = ? and file_path=?", selectionArgs);
        }
    }

    /**
     * Either closes a finished session or sends the next existing file. A file that no longer
     * exists is recorded as missing, and the method calls itself again to move past it.
     */
    public final void handleReadyAndFinishedStatus2(TransferSession sessionInfo, String status)
    {
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("handleReadyAndFinishedStatus : Get response ").append(status).toString());
        Context context = AppContextHolder.getContext();
        // Resources are cleared before the close command goes out, so the session is already gone
        // from the maps when AllFilesCloseCallback runs.
        if (sessionInfo.isFinished())
        {
            HwWifiDirectLog.i("FileTransferManager", "handleReadyAndFinishedStatus() All Files Transfer.");
            clearResourceBySessionId(sessionInfo.getErrorMessage());
            AllFilesCloseCallback closeCallback = new AllFilesCloseCallback(this, context, sessionInfo);
            sendControlCommand(sessionInfo.getPeerDevice(), sessionInfo.getErrorMessage(), "CloseSession", closeCallback);
        } else
        {
            // nextFile() advances the session's current index, so each pass of the recursion below
            // moves one file further.
            File fileNeedTransfer = sessionInfo.nextFile();
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("handleReadyAndFinishedStatus after getFileAndMoveNext: currentIndex = ").append(sessionInfo.getCurrentIndex()).append("fileNumber = ").append(sessionInfo.getTransferType()).toString());
            if (fileNeedTransfer != null && fileNeedTransfer.exists())
            {
                sendItem(sessionInfo.getPeerDevice(), sessionInfo.getErrorMessage(), fileNeedTransfer);
            } else
            {
                // A missing file gets transfer_result 3 through its canonical path. If that path
                // cannot be resolved, the row is left unchanged. In both branches the method then
                // recurses to try the following file.
                if (fileNeedTransfer != null)
                {
                    try
                    {
                        String fileNotExitsPath = fileNeedTransfer.getCanonicalPath();
                        updateTransferResultWhenFileMissing(sessionInfo.getErrorMessage(), fileNotExitsPath);
                    }
                    catch (IOException e)
                    {
                        HwWifiDirectLog.e("FileTransferManager", "updateTransferResultWhenFileNotExits: get path failed");
                    }
                } else
                {
                    HwWifiDirectLog.e("FileTransferManager", "handleReadyAndFinishedStatus: nextFile is null");
                }
                // Skip the missing file and continue with the next one
                handleReadyAndFinishedStatus2(sessionInfo, status);
            }
        }
    }

    /**
     * Handles every status other than FINISHED and READY_FOR_TRANSPORT, matched by suffix. Any
     * null argument is logged and nothing else happens.
     */
    public final void handleOtherStatus(String sessionId, TransferSession sessionInfo, String status)
    {
        if (sessionId == null || sessionInfo == null || status == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "handleOtherStatus sessionId/sessionInfo/transferStatusNewValue is null");
        } else
        {
            if (status.endsWith("TRANSPORTING"))
            {
                HwWifiDirectLog.i("FileTransferManager", "handleOtherStatus response TRANSPORTING");
                // TRANSPORTING only drops the timeout and does not arm a new one. onProgress arms
                // it again once positive byte counts arrive.
                removeSessionTimeout(sessionId);
            } else
            if (status.endsWith("CANCELED"))
            {
                HwWifiDirectLog.i("FileTransferManager", "handleOtherStatus Get response CANCELED");
                // Reason 1 if this side asked to cancel through cancelSession2, otherwise 2, which
                // the log treats as cancelled by the receiver.
                int failedReason = 2;
                if (cancelledSessions.containsKey(sessionId))
                    failedReason = 1;
                else
                    HwWifiDirectLog.i("FileTransferManager", "handleOtherStatus() cancel by receiver");
                // Clearing first is possible because showSentResult gets the session object
                // directly rather than looking it up in the map.
                clearResourceBySessionId(sessionId);
                showSentResult(sessionInfo, true, failedReason);
                finishFtcSendDialog(sessionId, false);
            } else
            if (status.endsWith("ERROR"))
            {
                HwWifiDirectLog.e("FileTransferManager", "handleOtherStatus Get response ERROR");
                // The reason has to be computed before clearResourceBySessionId, because it reads
                // the session's send list and status.
                int failedReason = getFailedReason(sessionInfo);
                clearResourceBySessionId(sessionId);
                sendControlCommand(sessionInfo.getPeerDevice(), sessionId, "CloseSession", new TaskCompletionCallback(this, sessionInfo, failedReason, sessionId));
            } else
            {
                HwWifiDirectLog.e("FileTransferManager", "handleOtherStatus transferStatusNewValue is not enable");
            }
        }
    }

    /**
     * Returns the text before the first colon. For example, "17:READY_FOR_TRANSPORT" gives "17". A
     * null status or one with no colon gives null.
     */
    public String getSessionIdFromStatus(String status)
    {
        if (status == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "getSessionIdFromStatus status is null.");
            return status;
        }
        int index = status.indexOf(":");
        if (index != -1)
            return status.substring(0, index);
        HwWifiDirectLog.e("FileTransferManager", "getSessionIdFromStatus return null.");
        return null;
    }

    public RemoteCallbackList getSendingInfoCallbacks()
    {
        return sSendingInfoCallbacks;
    }

    /**
     * Returns the empty string, never null, when the id is empty, the session is unknown or it has
     * no peer device. Callers test the result with TextUtils.isEmpty.
     */
    public final String getTargetUdn(String sessionId)
    {
        String errorMessage;
        if (TextUtils.isEmpty(sessionId))
            errorMessage = "getTargetUdnBySessionId sessionId is null";
        else
        {
            TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            if (sessionInfo == null)
                errorMessage = "getTargetUdnBySessionId sessionInfo is null.";
            else
            {
                DeviceItemParcelable deviceItem = sessionInfo.getPeerDevice();
                if (deviceItem != null)
                    return deviceItem.getUdn();
                errorMessage = "getTargetUdnBySessionId deviceItem is null.";
            }
        }
        HwWifiDirectLog.e("FileTransferManager", errorMessage);
        return "";
    }

    /**
     * putIfAbsent followed by get makes concurrent first callers read one stored time instead of
     * each keeping their own. An empty id gives 0 and stores nothing.
     */
    public long getSessionStartTime(String sessionId)
    {
        long startTime;
        if (TextUtils.isEmpty(sessionId))
        {
            startTime = 0L;
        } else
        {
            Long time = (Long)sessionStartTimes.get(sessionId);
            if (time == null)
            {
                long now = System.currentTimeMillis();
                sessionStartTimes.putIfAbsent(sessionId, Long.valueOf(now));
                time = (Long)sessionStartTimes.get(sessionId);
            }
            startTime = time.longValue();
        }
        return startTime;
    }

    /**
     * Tells each remote callback, through onDeviceStatusChanged, that the session's sending dialog
     * should close. bForced is passed through. A RemoteException from one callback does not stop
     * the others.
     */
    public void finishFtcSendDialog(String sessionId, boolean bForced)
    {
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("finishFtcSendDialogOnTerminated , bForced = ").append(bForced).toString());
        if (sSendingInfoCallbacks != null)
        {
            synchronized (sSendingInfoCallbacks)
            {
                int count = sSendingInfoCallbacks.beginBroadcast();
                for (int i = 0; i < count; i++)
                    try
                    {
                        ((IFtcCallback)sSendingInfoCallbacks.getBroadcastItem(i)).onDeviceStatusChanged(sessionId, bForced);
                    }
                    catch (RemoteException e)
                    {
                        HwWifiDirectLog.e("FileTransferManager", "RemoteException: finishFTCSendDialog failed");
                    }
                sSendingInfoCallbacks.finishBroadcast();
            }
        } else
        {
            HwWifiDirectLog.e("FileTransferManager", "finishFtcSendDialogOnTerminated mSendingInfoCallbacks is null.");
        }
    }

    /**
     * Returns the paths of the session's files whose transfer_result is 1, in insertion order. It
     * returns an empty list when the query fails.
     */
    public final List getFileListFromDb(String sessionId)
    {
        ArrayList fileList = new ArrayList();
        queryFileListFromDb(fileList, sessionId);
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("getFileListFromDb :").append(fileList.size()).toString());
        return fileList;
    }

    /**
     * Sends the session totals as a broadcast restricted to holders of the access permission,
     * shows a short success or failure result, and posts message 1003 or 1004 to messageHandler.
     */
    public final void sendFinishedBroadcast(TransferSession sessionInfo, boolean finishFlag, int failedReasonInt, int successCnt, int failedCnt)
    {
        Intent intent = new Intent("android.intent.action.FTC_SESSION_FINISHED");
        intent.putExtra("FirstFriendName", sessionInfo.getPeerDevice().getDeviceName());
        intent.putExtra("FirstSuccNum", successCnt);
        intent.putExtra("FirstFaildNum", failedCnt);
        intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(sessionInfo.getErrorMessage()));
        intent.putExtra("FirstFaildReason", failedReasonInt);
        Context context = AppContextHolder.getContext();
        context.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        String lastFileName = sessionInfo.getCurrentFile() != null ? sessionInfo.getCurrentFile().getName() : null;
        // Success requires finishFlag to be false and the sent-file count to equal the total. For
        // example, 4 of 4 sent gives 1003. Three of 4, or any call with finishFlag true, gives
        // 1004 carrying failedCnt, the session and the reason.
        if (!finishFlag && sessionInfo.getStatus() == sessionInfo.getTransferType())
        {
            ResultNotifier.showResult(context, 0, getFileSuffix(lastFileName));
            HwWifiDirectLog.i("FileTransferManager", "displaySentResult SHOW_SEND_RESULT_SUCCESS");
            Message msg = messageHandler.obtainMessage(1003);
            messageHandler.sendMessage(msg);
        } else
        {
            ResultNotifier.showResult(context, 1, getFileSuffix(lastFileName));
            HwWifiDirectLog.i("FileTransferManager", "displaySentResult SHOW_SEND_RESULT_FAILED");
            Message msg = messageHandler.obtainMessage(1004);
            msg.arg1 = failedCnt;
            msg.obj = sessionInfo;
            msg.arg2 = failedReasonInt;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the suffix including its dot, taken at the last dot. "a.b.jpg" gives ".jpg", a name
     * without a dot gives "", and null is logged and gives "".
     */
    public final String getFileSuffix(String fileName)
    {
        String suffix = "";
        if (fileName == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "getFileType fileName is null");
        } else
        {
            int lastPoint = fileName.lastIndexOf(".");
            if (lastPoint >= 0)
                suffix = fileName.substring(lastPoint);
        }
        return suffix;
    }

    public int getSessionCount()
    {
        return sessionInfos.size();
    }

    /**
     * addSessionInfo stores a session only after createSession2 has returned its id, so a status
     * for a new id may arrive first. The loop gives it up to three 500 ms sleeps to appear.
     */
    private void handleTransportStatusChanged2(String status, String sessionId)
    {
        TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
        // Tracing the loop: count 0, 1 and 2 each sleep and look again. Reaching 3 with the
        // session still missing ends the wait. A CANCELED status is still answered with message
        // 1006 and a timeout removal before returning.
        int count = 0;
        // Wait up to three times for the session to be registered
        while (sessionInfo == null && count <= 3)
        {
            if (count == 3)
            {
                if (status.endsWith("CANCELED"))
                {
                    HwWifiDirectLog.i("FileTransferManager", "onTransportStatusChanged /transferStatusNewValue is CANCELED.");
                    messageHandler.sendEmptyMessage(1006);
                    removeSessionTimeout(sessionId);
                }
                HwWifiDirectLog.e("FileTransferManager", "onTransportStatusChanged sessionInfo still is null, after try 3 times.");
                return;
            }
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException e)
            {
                HwWifiDirectLog.e("FileTransferManager", "Thread sleep failed");
            }
            catch (Exception e)
            {
                HwWifiDirectLog.e("FileTransferManager", "Exception: wait onTransportStatusChanged");
            }
            sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            count++;
        }
        if (sessionInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "onTransportStatusChanged the sessionInfo is null");
            return;
        }
        // FINISHED only restarts the session timeout. The next file is sent when
        // READY_FOR_TRANSPORT arrives.
        if (status.endsWith("FINISHED"))
        {
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("onTransportStatusChanged transferStatusNewValue is FINISHED. do nothing when ").append(status).toString());
            removeSessionTimeout(sessionId);
            scheduleSessionTimeout(sessionId);
        } else
        if (status.endsWith("READY_FOR_TRANSPORT"))
        {
            // The timeout is restarted before the ready handling. If handleTransportReady then
            // closes the session, clearResourceBySessionId removes that new timeout again.
            removeSessionTimeout(sessionId);
            scheduleSessionTimeout(sessionId);
            if (handleTransportReady(status, sessionId, sessionInfo))
                return;
            handleReadyAndFinishedStatus2(sessionInfo, status);
        } else
        {
            handleOtherStatus(sessionId, sessionInfo, status);
        }
        // Not reached when handleTransportReady returns true or the session was never found, so
        // lastStatus keeps its earlier value in those cases.
        lastStatus = status;
    }

    /**
     * Picks the first device in the control point's list whose UDN ends with this device's MAC
     * address. It returns null when the control point or MAC is missing or nothing matches.
     */
    public Device getLocalDevice()
    {
        String macAddr = DeviceInfo.getMacAddress();
        if (controlPoint == null || macAddr == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "getLocalDevice mTransferControlPoint or MAC is null.");
            return null;
        }
        DeviceList devList = controlPoint.getDeviceList();
        int devListSize = devList.size();
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("getLocalDevice size = ").append(devListSize).toString());
        for (int i = 0; i < devListSize; i++)
        {
            Device tempDevice = devList.getDevice(i);
            if (tempDevice != null && tempDevice.getUDN() != null && tempDevice.getUDN().endsWith(macAddr))
                return tempDevice;
        }
        HwWifiDirectLog.e("FileTransferManager", "getLocalDevice LocalDevice is null.");
        return null;
    }

    /**
     * Ends every stored session at once. Each one is cleared and a message 1002 with finishFlag
     * false is posted for it.
     */
    public void showAllSessionResults()
    {
        HwWifiDirectLog.i("FileTransferManager", "immediateShowAllSessionSentResult");
        // The keys are copied into an array first, so clearing sessions inside the loop cannot
        // disturb the iteration.
        Object keys[] = ((AbstractMap)sessionInfos).keySet().toArray();
        int i = 0;
        do
        {
            if (i >= keys.length)
                return;
            if (keys[i] instanceof String)
            {
                String sessionId = (String)keys[i];
                clearResourceBySessionId(sessionId);
                sendSendingInfoMessage(1002, false, sessionId);
            }
            i++;
        } while (true);
    }

    /**
     * Appends to fileArray the file_path of each row of this session whose transfer_result is 1,
     * in ascending _id order. A query exception is logged and leaves whatever was already added.
     */
    public final void queryFileListFromDb(ArrayList fileArray, String sessionId)
    {
        fileUri = FtcProviderUris.getTransferListInfoUri();
        String selectionArgs[] = {
            sessionId
        };
        String where = (new StringBuilder()).append("session_id").append("=?").toString();
        Cursor transferCursor = null;
        try
        {
            transferCursor = AppContextHolder.getContext().getContentResolver().query(fileUri, FileRecordColumns.getProjection(), where, selectionArgs, "_id ASC");
            if (transferCursor != null)
            {
                // On an empty cursor isAfterLast is already true after moveToFirst, so the loop
                // body never runs.
                transferCursor.moveToFirst();
                while (!transferCursor.isAfterLast())
                {
                    int transResult = transferCursor.getInt(transferCursor.getColumnIndexOrThrow("transfer_result"));
                    String pathName = transferCursor.getString(transferCursor.getColumnIndexOrThrow("file_path"));
                    if (transResult == 1)
                        fileArray.add(pathName);
                    transferCursor.moveToNext();
                }
            }
        }
        catch (SQLException | IllegalArgumentException | SecurityException e)
        {
            HwWifiDirectLog.e("FileTransferManager", "queryRecords query failed for exception");
        }
        finally
        {
            if (transferCursor != null)
                try
                {
                    transferCursor.close();
                }
                catch (SQLException e)
                {
                    HwWifiDirectLog.e("FileTransferManager", "transferCursor close failed");
                }
        }
    }

    /**
     * Removes the pending task from the handler and the map together, so the next
     * postSessionTimeout builds a new task. An id with no task is a no-op.
     */
    public void removeSessionTimeout(String sessionId)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "removeSessionTimeout sessionId is null");
        } else
        {
            SessionTimeoutTask task = (SessionTimeoutTask)sessionTimeouts.get(sessionId);
            if (task != null)
            {
                timeoutHandler.removeCallbacks(task);
                sessionTimeouts.remove(sessionId);
            }
        }
    }

    /**
     * Keep-alive goes back to true only when the last session leaves the map, matching the false
     * that addSessionInfo sets when it stores one.
     */
    public void removeSenderSessionById(String sessionId)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "removeSenderSessionById sessionId is null");
        } else
        {
            sessionInfos.remove(sessionId);
            if (sessionInfos.isEmpty())
                ConnectionKeeper.setKeepAlive(true);
            cancelledSessions.remove(sessionId);
        }
    }

    /**
     * The delay is 15000 ms when the system property is true, otherwise 30000 ms. Each call pushes
     * the deadline back by the full delay.
     */
    public final void scheduleSessionTimeout(String sessionId)
    {
        if (SystemPropertiesEx.getBoolean("ro.config.wfdft_time_out_short", false))
        {
            postSessionTimeout(sessionId, 15000L);
            HwWifiDirectLog.i("FileTransferManager", "onProgress set short time out");
        } else
        {
            postSessionTimeout(sessionId, 30000L);
        }
    }

    /**
     * Stores the task under the peer's UDN, replacing the map entry for that target, and posts it
     * on messageHandler. If no UDN can be found, nothing is scheduled.
     */
    public final void scheduleUdnTimeout(String sessionId, long timeout)
    {
        String udn = getTargetUdn(sessionId);
        if (TextUtils.isEmpty(udn))
        {
            return;
        } else
        {
            UdnTimeoutTask task = new UdnTimeoutTask(this, udn);
            udnTimeouts.put(udn, task);
            messageHandler.postDelayed(task, timeout);
            return;
        }
    }

    /**
     * Reuses the stored task, or creates one with putIfAbsent followed by get so that concurrent
     * callers agree on one task. Removing before posting keeps one pending run per session and
     * moves its deadline to now plus timeout.
     */
    public final void postSessionTimeout(String sessionId, long timeout)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "scheduleSessionTimeout sessionId is null");
        } else
        {
            SessionTimeoutTask task = (SessionTimeoutTask)sessionTimeouts.get(sessionId);
            if (task == null)
            {
                task = new SessionTimeoutTask(this, sessionId);
                sessionTimeouts.putIfAbsent(sessionId, task);
                task = (SessionTimeoutTask)sessionTimeouts.get(sessionId);
            }
            timeoutHandler.removeCallbacks(task);
            timeoutHandler.postDelayed(task, timeout);
        }
    }

    /**
     * Asks the control point's file server, if there is one, to remove and then close the files it
     * holds for this session.
     */
    public final void clearJpgFiles(String sessionId)
    {
        SimpleFileServer fileServer = controlPoint.getFileServer();
        if (fileServer != null)
        {
            fileServer.removeSessionFiles(sessionId);
            fileServer.closeSessionFiles(sessionId);
        }
    }

    /**
     * Clamps the sent count into the send list. A negative count becomes 0, and a count of size or
     * more becomes the last index. For example, 3 items with count 5 checks item 2. The reason is
     * 5 if that file no longer exists, otherwise 2.
     */
    public final int getFailedReason(TransferSession sessioninfo)
    {
        ArrayList sendItems = sessioninfo.getSendItems();
        int sendingFileNum = sessioninfo.getStatus();
        if (sendingFileNum < 0)
            sendingFileNum = 0;
        else
        if (sendItems.size() <= sendingFileNum)
            sendingFileNum = sendItems.size() - 1;
        else
            HwWifiDirectLog.e("FileTransferManager", "updateFailedFilesReasonWhenError sentCount is not enable");
        String sendingFilePath = (String)sendItems.get(sendingFileNum);
        File sendingFile = new File(sendingFilePath);
        int failedReasonInt;
        if (!sendingFile.exists())
            failedReasonInt = 5;
        else
            failedReasonInt = 2;
        return failedReasonInt;
    }

    /**
     * Builds an ongoing upload notification whose progress bar and percent come from the session's
     * byte counters. It returns null for a null session.
     */
    public Notification buildNotification(TransferSession sessionInfo, long currentBytes)
    {
        Notification notification;
        if (sessionInfo == null)
        {
            notification = null;
            HwWifiDirectLog.e("FileTransferManager", "getNotification sessionInfo is null");
        } else
        {
            long totalFileSize = sessionInfo.getStartTime();
            long maxSize = sessionInfo.getStartTime();
            int maxBytes;
            long downloadBytes;
            // Large transfers are scaled down so the progress values fit into an int
            if (totalFileSize > 0x1f400000L)
            {
                maxBytes = (int)(maxSize / 100L);
                downloadBytes = sessionInfo.getTotalSize() / 100L;
            } else
            {
                maxBytes = (int)maxSize;
                downloadBytes = sessionInfo.getTotalSize();
            }
            int dowbloadsize = (int)downloadBytes;
            // A value that still came out negative after the cast is flipped with Math.abs rather
            // than rejected.
            if (maxBytes < 0 || dowbloadsize < 0)
            {
                HwWifiDirectLog.i("FileTransferManager", "getNotification TotalSize or downloadsize < 0");
                maxBytes = Math.abs(maxBytes);
                dowbloadsize = Math.abs(dowbloadsize);
            }
            HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("getNotification build version = ").append(Build.VERSION.SDK_INT).toString());
            Context context = AppContextHolder.getContext();
            String contentTitle = FileTransferUi.getStringSafe(context, R.string.file_sending_result_summary_change) + " " + sessionInfo.getCurrentFile().getName();
            Intent intent = buildFtcSendIntent(context, sessionInfo);
            // The parsed session id serves as the PendingIntent request code, so the tap intents
            // of different sessions do not replace each other.
            int requestCode = WiFiDirectFtUtils.parseSessionId(sessionInfo.getErrorMessage());
            int percent = getProgressPercent(sessionInfo);
            PendingIntent pendingIntent = IntentUtils.getActivityPendingIntent(context, requestCode, intent);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId("WifiDirect FileTransferManager");
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(contentTitle);
            builder.setSubText(context.getString(R.string.transmission_notification_new, FileTransferUi.formatPercent(percent)));
            builder.setProgress(maxBytes, dowbloadsize, false);
            builder.setSmallIcon(android.R.drawable.stat_sys_upload);
            builder.setShowWhen(false);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
        }
        return notification;
    }

    /**
     * The parsed session id is also the notification id, so repeated calls for one session update
     * a single notification rather than stacking new ones.
     */
    public final void showAndUpdateNotification(TransferSession sessionInfo, long currentBytes)
    {
        if (sessionInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "showAndUpdateNotification sessionInfo is null.");
            return;
        }
        Context appContext = AppContextHolder.getContext();
        Object service = appContext.getSystemService("notification");
        if (service instanceof NotificationManager)
        {
            notificationManager = (NotificationManager)service;
            // The channel is created before each notify because the builder uses this channel id.
            // Creating a channel that already exists does not add a second one.
            createNotificationChannel(notificationManager);
            int requestCode = WiFiDirectFtUtils.parseSessionId(sessionInfo.getErrorMessage());
            Notification notification = buildNotification(sessionInfo, currentBytes);
            if (null != notification)
                notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Same rule as in updateSendingInfoCallBack. For example, 750 of 3000 bytes gives 25, and a
     * total of 0 or less gives 0.
     */
    public final int getProgressPercent(TransferSession sessionInfo)
    {
        int percent;
        long currentSize = sessionInfo.getTotalSize();
        long totalSize = sessionInfo.getStartTime();
        if (totalSize <= 0L)
            percent = 0;
        else
            percent = (int)((100L * currentSize) / totalSize);
        return percent;
    }

    public final void createNotificationChannel(NotificationManager notificationManager)
    {
        NotificationChannel channel = new NotificationChannel("WifiDirect FileTransferManager", "FileTransferManager Channel", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("FileTransferManager notifications");
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Looks up the peer by UDN and returns the control point's checkDevice result for it against
     * this device's UDN. A null target gives false.
     */
    public boolean subscribeDevice(DeviceItemParcelable targetDevice)
    {
        boolean isSubscribeSuccess;
        if (targetDevice == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "deviceItem is null");
            isSubscribeSuccess = false;
        } else
        {
            String udn = targetDevice.getUdn();
            Device device = TransferControlPoint.getInstance().getDevice(udn);
            isSubscribeSuccess = TransferControlPoint.getInstance().checkDevice(device, DeviceInfo.getUdn());
        }
        return isSubscribeSuccess;
    }

    /**
     * Undoes subscribeDevice for the device whose UDN is given, through cancelCheckDevice. A null
     * argument is only logged.
     */
    public void disconnectDevice(String devInfo)
    {
        if (devInfo == null)
            HwWifiDirectLog.e("FileTransferManager", "deviceItem is null");
        else
        {
            Device device = TransferControlPoint.getInstance().getDevice(devInfo);
            TransferControlPoint.getInstance().cancelCheckDevice(device);
        }
    }

    /**
     * Removes everything kept for one session id: timeout, map entry and cancel mark, start time,
     * and file-server files. It then starts a background ClearJpgFileThread for the id. The peer
     * UDN timeout is not touched here.
     */
    public final void clearResourceBySessionId(String sessionId)
    {
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "clearResourceBySessionId sessionId is null");
        } else
        {
            removeSessionTimeout(sessionId);
            removeSenderSessionById(sessionId);
            sessionStartTimes.remove(sessionId);
            clearJpgFiles(sessionId);
            clearThread = new ClearJpgFileThread(this, sessionId);
            clearThread.setName("ClearJpgFileThread");
            clearThread.start();
        }
    }

    /**
     * Returns the live key view of the session map, so it reflects later additions and removals.
     */
    public Set getSessionIds()
    {
        return ((AbstractMap)sessionInfos).keySet();
    }

    /**
     * Opens a session on the peer and returns its id, or the empty string when the session is null
     * or the control point gives no id. The id is stored into the session with setErrorMessage,
     * which the rest of this class reads back as the session id.
     */
    public String addSessionInfo(TransferSession sessionInfo)
    {
        HwWifiDirectLog.i("FileTransferManager", "addSessionInfo ");
        String resultSessionId;
        if (sessionInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "addSessionInfo : the SessionInfo is null");
            resultSessionId = "";
        } else
        {
            Device localDevice = getLocalDevice();
            String senderDescription = null;
            // An ImportRequest describes the sender by the local device's UDN, or by the device
            // name when the local device is not in the list. Other sessions use the current file
            // name. Without a file the description stays null.
            if ("ImportRequest".equals(sessionInfo.getSessionTitle()))
            {
                HwWifiDirectLog.i("FileTransferManager", "addSessionInfo SenderDescription is IMPORT_REQUEST.");
                if (localDevice != null)
                    senderDescription = localDevice.getUDN();
                else
                    senderDescription = DeviceInfo.getDeviceName();
            } else
            if (sessionInfo.getCurrentFile() != null)
                senderDescription = sessionInfo.getCurrentFile().getName();
            else
                HwWifiDirectLog.e("FileTransferManager", "addSessionInfo failed");
            SessionParams params = new SessionParams(sessionInfo.getSessionTag(), senderDescription, sessionInfo.getSessionTitle());
            params.setTotalCount(sessionInfo.getTransferType());
            params.setTotalBytes(sessionInfo.getStartTime());
            String sessionId = createSession2(sessionInfo.getPeerDevice(), params);
            if (!TextUtils.isEmpty(sessionId))
            {
                sessionInfo.setErrorMessage(sessionId);
                if (!"ImportRequest".equals(sessionInfo.getSessionTitle()))
                {
                    HwWifiDirectLog.i("FileTransferManager", "addSessionInfo SenderDescription is not IMPORT_REQUEST.");
                    sessionInfos.put(sessionId, sessionInfo);
                    ConnectionKeeper.setKeepAlive(false);
                }
                // Non-ImportRequest sessions were just put into the map, so this timeout is armed
                // only for an ImportRequest session, and only when no other session is stored.
                if (sessionInfos.size() == 0)
                {
                    HwWifiDirectLog.i("FileTransferManager", "addSessionInfo mSessions size is 0 scheduleSessionTimeout");
                    scheduleSessionTimeout(sessionId);
                }
                resultSessionId = sessionId;
            } else
            {
                HwWifiDirectLog.e("FileTransferManager", "addSessionInfo : the sessionId is null");
                resultSessionId = "";
            }
        }
        return resultSessionId;
    }

    /**
     * Finds the peer by UDN and its FileTransport service, then tries to subscribe up to three
     * times, stopping at the first success. Any missing piece gives false.
     */
    public boolean connectToDevice(DeviceItemParcelable deviceInfo)
    {
        boolean bSubscribe = false;
        HwWifiDirectLog.i("FileTransferManager", "connectToDevice");
        if (deviceInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "connectToDevice deviceItem is null.");
            return false;
        }
        String uuid = deviceInfo.getUdn();
        if (controlPoint == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "connectToDevice mTransferControlPoint is null.");
            return false;
        }
        Device device = controlPoint.getDevice(uuid);
        if (device == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "connectToDevice device is null.");
            return false;
        }
        Service service = device.getService("urn:samsung.com:service:FileTransport:1");
        if (service == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "connectToDevice service is null.");
            return false;
        }
        // Up to three subscription attempts
        for (int i = 1; !bSubscribe && i <= 3; i++)
            bSubscribe = controlPoint.subscribe(service);
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("connectToDevice isSubscribedToDevice = ").append(bSubscribe).toString());
        return bSubscribe;
    }

    /**
     * Returns "" for a null device. Otherwise it returns whatever the control point's
     * createSession gives for the device found by UDN.
     */
    public final String createSession2(DeviceItemParcelable deviceInfo, SessionParams params)
    {
        HwWifiDirectLog.i("FileTransferManager", "createSession().");
        if (deviceInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "deviceItem is null");
            return "";
        }
        Device device = TransferControlPoint.getInstance().getDevice(deviceInfo.getUdn());
        return TransferControlPoint.getInstance().createSession(device, params);
    }

    /**
     * Only 1001 and 1002 are given their code. Both carry FinishFlag and SessionID in the bundle,
     * which the handler unpacks.
     */
    public void sendSendingInfoMessage(int messageType, boolean finishFlag, String sessionId)
    {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putBoolean("FinishFlag", finishFlag);
        data.putString("SessionID", sessionId);
        switch (messageType)
        {
        default:
            HwWifiDirectLog.e("FileTransferManager", "setSendingInfoHandle index is not enable");
            break;

        case 1001: 
            msg.what = 1001;
            break;

        case 1002: 
            msg.what = 1002;
            break;
        }
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    /**
     * The cancel mark makes the later CANCELED status report reason 1. The timeout armed here lets
     * the session end even if the peer never answers. An unknown id does nothing.
     */
    public void cancelSession2(String sessionId)
    {
        HwWifiDirectLog.i("FileTransferManager", "cancelSession().");
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "cancelSession sessionId is null");
        } else
        {
            TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            if (sessionInfo == null)
            {
                HwWifiDirectLog.e("FileTransferManager", "cancelSession() sessionInfo is null.");
            } else
            {
                DeviceItemParcelable deviceItem = sessionInfo.getPeerDevice();
                cancelledSessions.put(sessionId, Boolean.TRUE);
                scheduleSessionTimeout(sessionId);
                sendControlCommand(deviceItem, sessionId, "CancelSession", new ActionCallback(this, sessionId));
            }
        }
    }

    /**
     * Called once the CancelSession command for this session was posted. The session ends when
     * the peer reports CANCELED, or by the timeout cancelSession2 armed.
     */
    public void handleAction(String sessionId)
    {
        HwWifiDirectLog.i("FileTransferManager", "cancelSession command done for " + sessionId);
    }

    public void setControlPoint(TransferControlPoint controlPoint)
    {
        this.controlPoint = controlPoint;
    }

    /**
     * Sends one file of the session to the peer through the control point. It logs and skips when
     * the device or the control point is null.
     */
    public final void sendItem(DeviceItemParcelable deviceItem, String sessionId, File file)
    {
        if (deviceItem == null || controlPoint == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "sendItem deviceItem or mTransferControlPoint is null.");
        } else
        {
            HwWifiDirectLog.i("FileTransferManager", "sendItem Receive READY_FOR_TRANSPORT, and prepare to send files");
            String udn = deviceItem.getUdn();
            Device device = controlPoint.getDevice(udn);
            controlPoint.sendTransportItem(device, sessionId, file);
        }
    }

    /**
     * Marks the file's row as transfer_result 1 and stamps complete_time with minute precision.
     * The row is matched on session id and the canonical path, the same path form
     * insertFilesInfoInDb stored.
     */
    @SuppressLint({
        "HwHardCodeDateFormat"
    })
    public final void updateFileStatusInDb(File file, String sessionId)
    {
        if (file == null)
            HwWifiDirectLog.e("FileTransferManager", "updateFileStatusInDb file is null");
        else
        {
            String selectionArgs[] = new String[0];
            try
            {
                String canonicalPath = file.getCanonicalPath();
                selectionArgs = (new String[] {
                    sessionId, canonicalPath
                });
            }
            catch (IOException e)
            {
                HwWifiDirectLog.e("FileTransferManager", "updateFileStatusInDb get path failed");
            }
            ContentValues values = new ContentValues();
            values.put("transfer_result", Integer.valueOf(1));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentDate = sdf.format(new Date());
            values.put("complete_time", currentDate);
            Context context = AppContextHolder.getContext();
            Uri uri = FtcProviderUris.getTransferListInfoUri();
            String where = (new StringBuilder()).append("session_id").append(" = ? and ").append("file_path").append("=?").toString();
            try
            {
                context.getContentResolver().update(uri, values, where, selectionArgs);
            }
            catch (SQLException e)
            {
                HwWifiDirectLog.e("FileTransferManager", "updateFileStatusInDb update exception failed");
            }
        }
    }

    /**
     * Inserts one row per path with direction 1, result 2, the given failure reason and the
     * current time. Paths are stored in canonical form. A path that does not exist is recorded
     * with size 0, as File.length() gives.
     */
    @SuppressLint({
        "HwHardCodeDateFormat"
    })
    public void insertFilesInfoInDb(TransferSession sessionInfo, ArrayList filePathList, int failedReason)
    {
        if (sessionInfo == null || filePathList == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "insertFilesInfoInDb SessionInfo or filePathList is null.");
        } else
        {
            String sessionId = sessionInfo.getErrorMessage();
            for (String name : (ArrayList<String>)filePathList)
            {
                // Returns at the first path starting with contactsRequest. Rows already inserted
                // for earlier paths stay, and later paths are not inserted.
                if (name.startsWith("contactsRequest"))
                {
                    HwWifiDirectLog.i("FileTransferManager", "insertFilesInfoInDb If contactsRequest, don't save into DB.");
                    return;
                }
                File file = new File(name);
                ContentValues values = new ContentValues();
                values.put("session_id", sessionId);
                try
                {
                    values.put("file_path", file.getCanonicalPath());
                }
                catch (IOException e)
                {
                    HwWifiDirectLog.i("FileTransferManager", "insertFilesInfoInDb get path failed");
                }
                long fileSize = file.length();
                values.put("file_size", Long.valueOf(fileSize));
                DeviceItemParcelable deviceInfo = sessionInfo.getPeerDevice();
                String udn = "";
                String deviceName = "";
                if (deviceInfo != null)
                {
                    udn = deviceInfo.getUdn();
                    deviceName = deviceInfo.getDeviceName();
                }
                values.put("device_uuid", udn);
                values.put("friendly_name", deviceName);
                values.put("transfer_direction", Integer.valueOf(1));
                values.put("transfer_result", Integer.valueOf(2));
                values.put("failed_reason", Integer.valueOf(failedReason));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String currentDate = sdf.format(new Date());
                values.put("complete_time", currentDate);
                Uri uri = FtcProviderUris.getTransferListInfoUri();
                AppContextHolder.getContext().getContentResolver().insert(uri, values);
            }
        }
    }

    /**
     * After this, getInstance() builds a new manager, and keep-alive is set back to true as when
     * the last session is removed.
     */
    public static void reset()
    {
        synchronized (instanceLock)
        {
            instance = null;
            ConnectionKeeper.setKeepAlive(true);
        }
    }

    public boolean isSessionMapEmpty()
    {
        return sessionInfos.isEmpty();
    }

    /**
     * Shows the first progress notification for the session. The large-size check only adds a log
     * line.
     */
    @Override
    public void onStarted(String sessionId)
    {
        HwWifiDirectLog.i("FileTransferManager", "onStarted ");
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "onStarted sessionId is null");
        } else
        {
            TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            if (sessionInfo != null && sessionInfo.getTotalSize() > 0x1f400000L)
                HwWifiDirectLog.i("FileTransferManager", "onStarted TotalSize is LARGE_SIZE");
            long startTime = getSessionStartTime(sessionId);
            showAndUpdateNotification(sessionInfo, startTime);
        }
    }

    /**
     * Adds byteSent to the running sent count of the session. For example, 4096 followed by 1000
     * leaves 5096. It returns the session, or null for a null or unknown id.
     */
    public final TransferSession updateSentBytes(String sessionId, long byteSent)
    {
        TransferSession sessionInfo = null;
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "updateSentBytes sessionId is null");
        } else
        {
            sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            if (sessionInfo != null)
            {
                long currentSize = sessionInfo.getTotalSize();
                currentSize += byteSent;
                sessionInfo.setTotalSize(currentSize);
            }
        }
        return sessionInfo;
    }

    /**
     * Only a positive byteSent pushes the timeout back, so repeated zero reports let it expire.
     * Each call also refreshes the notification and posts message 1001 for the remote callbacks.
     */
    @Override
    public void onProgress(String sessionId, long byteSent)
    {
        if (byteSent > 0L)
            scheduleSessionTimeout(sessionId);
        TransferSession sessionInfo = updateSentBytes(sessionId, byteSent);
        long startTime = getSessionStartTime(sessionId);
        showAndUpdateNotification(sessionInfo, startTime);
        sendSendingInfoMessage(1001, false, sessionId);
    }

    /**
     * Counts the final bytes and restarts the timeout. The session stays stored because the next
     * file is triggered by a later READY_FOR_TRANSPORT status.
     */
    @Override
    public void onFinished(String sessionId, long byteSent)
    {
        HwWifiDirectLog.i("FileTransferManager", (new StringBuilder()).append("onFinished progress = ").append(byteSent).toString());
        TransferSession sessionInfo = updateSentBytes(sessionId, byteSent);
        if (sessionInfo == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "onFinished SessionInfo is null.");
            return;
        }
        removeSessionTimeout(sessionId);
        scheduleSessionTimeout(sessionId);
        long startTime = getSessionStartTime(sessionId);
        showAndUpdateNotification(sessionInfo, startTime);
    }

    /**
     * The close command is sent while the session is still stored. The session is then cleared,
     * and message 1002 with finishFlag true is posted. An unknown id skips the close but is still
     * cleared.
     */
    @Override
    public void onTerminated(String sessionId)
    {
        HwWifiDirectLog.i("FileTransferManager", "onTerminated");
        if (sessionId == null)
        {
            HwWifiDirectLog.e("FileTransferManager", "onTerminated sessionId is null");
        } else
        {
            TransferSession sessionInfo = (TransferSession)sessionInfos.get(sessionId);
            if (sessionInfo != null)
            {
                ImportRequestHandler handler = new ImportRequestHandler(this, sessionInfo);
                sendControlCommand(sessionInfo.getPeerDevice(), sessionId, "CloseSession", handler);
            }
            clearResourceBySessionId(sessionId);
            sendSendingInfoMessage(1002, true, sessionId);
        }
    }

    /**
     * Only the status string is used. A status from which no session id can be read is logged and
     * dropped.
     */
    @Override
    public void onTransportStatusChanged(String source, String status)
    {
        String tempSessionId = getSessionIdFromStatus(status);
        if (tempSessionId == null)
            HwWifiDirectLog.e("FileTransferManager", "onTransportStatusChanged /sessionId is null");
        else
            handleTransportStatusChanged2(status, tempSessionId);
    }

}
