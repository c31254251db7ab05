/*
 * Handles the receiving side of a UPnP file-transfer service. Incoming control actions are checked
 * and turned into per-session records, then driven through timeouts, status updates and download
 * messages. actionControlReceived sends CheckDevice, CancelCheckDevice and OnDataTransmit to the
 * auth steps, and every other action through dispatchSessionAction using its SessionID, which
 * clears and re-arms a 30-second timeout around CreateSession and TransportItem. Sessions live in
 * mSessions, and status changes post a TransferStatusTask carrying "sessionId:status" on the
 * worker handler. Confirmed sessions wait in confirmedQueue under confirmedLock, item downloads
 * move from the worker handler to a FileDownloader thread, and cancels, timeouts and closes end in
 * notifications, stored counts and permission-guarded broadcasts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.fts.TransferService$TimeoutType;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;

public final class TransferService implements ActionListener, QueryListener {

    /**
     * Session records keyed by the decimal session id string; entries are added in
     * actionCreateSessionReceived and dropped by removeSession on close, cancel or error.
     */
    public ConcurrentHashMap<String, FtsSessionInfo> mSessions = new ConcurrentHashMap();
    /**
     * Pending timeout runnables keyed by session id, or by the literal "CheckDevice" or
     * "CancelCheckDevice" for the device-check actions, so each key has at most one pending
     * timeout.
     */
    public final Map<String, TransferTimeoutRunnable> timeoutMap = Collections.synchronizedMap(new HashMap());
    /**
     * Sessions the user confirmed, in arrival order; every change made to it in this class happens
     * while holding confirmedLock.
     */
    public final LinkedList<FtsSessionInfo> confirmedQueue = new LinkedList();
    public final Object confirmedLock = new Object();
    /**
     * Written under confirmedLock by setCurrentSessionRunning and stopSessionQueueManager;
     * clearing it is paired with notifyAll on that lock.
     */
    public boolean currentSessionRunning;
    public FtsSessionInfo currentSession;
    public FileDownloader downloader;
    public HandlerThread downloadThread;
    public TransferServiceHandler handler;
    /**
     * UPnP state variables taken from the device; TransportStatus starts as "FINISHED" and is
     * later set to strings of the form "sessionId:status".
     */
    public StateVariable transportData = null;
    public StateVariable transportStatus = null;
    public Object listenerLock = null;
    public ServiceListener mListener;
    public Object managerLock = null;
    public ConnectionStateListener mSessionListener;
    public SecureRandom random = null;
    public TransferDevice serviceDataStore = null;
    public SessionQueueManager sessionsManager;
    public HandlerThread workerThread;

    /**
     * Receivers must hold the named permission to get the broadcast; any exception is logged and
     * swallowed, so callers never see a send failure.
     */
    public static void sendBroadcastAction(String action) {
        try {
            AppContextHolder.getContext().sendBroadcast(new Intent(action), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "sendCheckDeviceResult failed IllegalArgumentException");
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "sendCheckDeviceResult failed exception");
        }
    }

    /**
     * Sets up two looper threads, the worker handler and downloader, and the initial state
     * variable values, then starts the session queue manager last, after everything it could touch
     * exists.
     */
    public TransferService(TransferDevice device) {
        this.currentSessionRunning = false;
        this.currentSession = null;
        this.mSessionListener = null;
        this.mListener = null;
        this.downloader = null;
        this.downloadThread = null;
        this.handler = null;
        this.workerThread = null;
        setServiceDataStore(device);
        this.random = WiFiDirectFtUtils.getSecureRandom();
        this.managerLock = new Object();
        this.listenerLock = new Object();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, and it
        // returns null only if the thread is no longer alive, which the null checks guard.
        this.workerThread = new HandlerThread("Transfer Service Worker");
        this.workerThread.start();
        if (this.workerThread.getLooper() != null) {
            this.handler = new TransferServiceHandler(this, this.workerThread.getLooper());
        }
        this.downloadThread = new HandlerThread("SimpleFile Downloader Worker");
        this.downloadThread.start();
        if (this.downloadThread.getLooper() != null) {
            // The downloader is built after the worker handler so setHandler receives a non-null
            // handler and can post results back to the worker thread.
            this.downloader = new FileDownloader(this.downloadThread.getLooper());
            this.downloader.setHandler(this.handler);
        }
        // Without a device, both state variables stay null, and later status writes that
        // dereference transportStatus would fail.
        if (this.serviceDataStore != null) {
            this.transportStatus = this.serviceDataStore.getStateVariable("TransportStatus");
            if (this.transportStatus != null) {
                this.transportStatus.setValue("FINISHED");
            }
            this.transportData = this.serviceDataStore.getStateVariable("TransportData");
            if (this.transportData != null) {
                this.transportData.setValue("");
            }
        }
        this.sessionsManager = new SessionQueueManager(this);
        this.sessionsManager.setName("Sessions Manager");
        startSessionQueueManager();
    }

    public void setServiceDataStore(TransferDevice device) {
        this.serviceDataStore = device;
    }

    /**
     * Draws a random decimal id in the range 0 to 2147483646, for example "48213", and writes it
     * into the action's SessionID argument, where actionCreateSessionReceived later reads it.
     */
    public final String generateSessionId(Argument sessionId) {
        String rndStr = String.valueOf(this.random.nextInt(Integer.MAX_VALUE));
        if (mSessions != null) {
            // The key set is a live view of the concurrent map, so the check sees sessions added
            // by other threads up to the moment of each test.
            Set keys = ((AbstractMap) mSessions).keySet();
            // Draw again until the id is not used by an existing session.
            while (keys.contains(rndStr)) {
                rndStr = String.valueOf(this.random.nextInt(Integer.MAX_VALUE));
            }
        }
        sessionId.setValue(rndStr);
        return sessionId.getValue();
    }

    /**
     * State variable queries are not answered here; returning false leaves the query unhandled.
     */
    @Override
    public boolean queryControlReceived(StateVariable entry) {
        return false;
    }

    /**
     * Builds a SenderInfo and a session record from six required arguments. By the time this runs,
     * SessionID already holds the id generated in actionControlReceived, so the record is stored
     * under that id.
     */
    public final boolean actionCreateSessionReceived(Action actionCreateSession) {
        if (actionCreateSession == null) {
            HwWifiDirectLog.logError("TransferService", "actionCreateSessionReceived action is null");
            return false;
        }
        try {
            Argument sessionIdObj = actionCreateSession.getArgument("SessionID");
            Argument senderNameObj = actionCreateSession.getArgument("SenderFriendlyName");
            Argument messageObj = actionCreateSession.getArgument("Message");
            Argument transportDescribeObj = actionCreateSession.getArgument("TransportDescription");
            Argument totalCountObj = actionCreateSession.getArgument("TotalCount");
            Argument totalBytesObj = actionCreateSession.getArgument("TotalBytes");
            if (sessionIdObj == null || senderNameObj == null || messageObj == null) {
                HwWifiDirectLog.logError("TransferService", "actionCreateSessionReceived argSessionId|argSenderName|argMessage is null");
                return false;
            } else if (transportDescribeObj == null || totalCountObj == null || totalBytesObj == null) {
                HwWifiDirectLog.logError("TransferService", "actionCreateSessionReceived argTransportDescribe|argTotalCount argTotalBytes is null");
                return false;
            } else {
                String argSessionId = sessionIdObj.getValue();
                String argSenderName = senderNameObj.getValue();
                String argMessage = messageObj.getValue();
                String argTransportDescribe = transportDescribeObj.getValue();
                // A non-numeric count or byte total such as "abc" throws NumberFormatException, a
                // kind of IllegalArgumentException, which is caught below so the method returns
                // false and nothing is stored.
                int argTotalCount = Integer.parseInt(totalCountObj.getValue());
                long argTotalBytes = Long.parseLong(totalBytesObj.getValue());
                SenderInfo sendInfo = new SenderInfo(argSessionId, argSenderName, argMessage, argTransportDescribe);
                sendInfo.setTotalCount(argTotalCount);
                sendInfo.setTotalBytes(argTotalBytes);
                FtsSessionInfo sessionInfo = new FtsSessionInfo(argSessionId, "FINISHED", sendInfo);
                // Sessions whose description is "ImportRequest" are never put into mSessions, so
                // later TransportItem or CloseSession actions for that id find no record.
                if (!"ImportRequest".equals(sendInfo.getDescription()) && mSessions != null) {
                    mSessions.put(argSessionId, sessionInfo);
                }
                mSessionListener.onDisconnected(sendInfo);
                // Called only after a record was built and stored, so the refresh happens for
                // successfully parsed sessions only.
                TransferStatusHelper.refresh();
                return true;
            }
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionCreateSessionReceived: parse data error !");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionCreateSessionReceived: parse data error !");
            return false;
        }
    }

    /**
     * Starts device authentication by storing the peer's auth id and returning the local one in
     * the PeerAuthId argument, then shows the receive auth dialog for the sender.
     */
    public final boolean actionCheckDeviceReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "begin actionCheckDeviceReceived");
        if (action == null) {
            HwWifiDirectLog.logError("TransferService", "actionCheckDeviceReceived action is null");
            return false;
        }
        try {
            Argument argSenderUdn = action.getArgument("SenderUdn");
            Argument argAuthId = action.getArgument("AuthId");
            if (argSenderUdn == null || argAuthId == null) {
                HwWifiDirectLog.logError("TransferService", "actionCheckDeviceReceived SENDER_UDN or AUTH_ID is null");
                return false;
            }
            // Auth state is reset before the peer's id is stored, so nothing from an earlier check
            // carries over.
            AuthManager.getInstance().reset();
            // Base64 input must be unwrapped (NO_WRAP); malformed text throws
            // IllegalArgumentException and the method returns false. The peer id is already stored
            // when a missing PeerAuthId argument later fails the call.
            AuthManager.getInstance().setPeerAuthId(Base64.decode(argAuthId.getValue(), Base64.NO_WRAP));
            Argument argPeerAuthId = action.getArgument("PeerAuthId");
            if (argPeerAuthId == null) {
                HwWifiDirectLog.logError("TransferService", "actionCheckDeviceReceived SENDER_UDN is null");
                return false;
            }
            // Writing the local id into the action argument is how it travels back to the caller
            // in the action response.
            argPeerAuthId.setValue(Base64.encodeToString(AuthManager.getInstance().getLocalAuthId(), Base64.NO_WRAP));
            FileTransferUi.showReceiveAuthDialog(argSenderUdn.getValue());
            mSessionListener.onConnected(null);
            return true;
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionCheckDeviceReceived: parse data error !");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionCheckDeviceReceived: parse data error !");
            return false;
        }
    }

    /**
     * Only announces the cancelled check through a permission-guarded broadcast; no auth state is
     * reset here.
     */
    public final boolean actionCancelCheckDeviceReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "begin actionCancelCheckDeviceReceived");
        if (action == null) {
            HwWifiDirectLog.logError("TransferService", "actionCancelCheckDeviceReceived action is null");
            return false;
        }
        try {
            sendBroadcastAction("com.huawei.wfdft.action.CANCEL_CHECK");
            return true;
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionCancelCheckDeviceReceived: parse data error !");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionCancelCheckDeviceReceived: parse data error !");
            return false;
        }
    }

    /**
     * Passes one Base64-decoded chunk to the auth manager and sets Result to 1 only after
     * handleData returns. A decode or handling exception is caught, so Result stays unset and
     * false is returned.
     */
    public final boolean actionOnDataTransmitReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "begin actionOnDataTransmitReceived");
        if (action == null) {
            HwWifiDirectLog.logError("TransferService", "actionOnDataTransmitReceived action is null");
            return false;
        }
        try {
            Argument argData = action.getArgument("Data");
            if (argData == null) {
                HwWifiDirectLog.logError("TransferService", "actionOnDataTransmitReceived argData is null");
                return false;
            }
            byte[] data = Base64.decode(argData.getValue(), Base64.NO_WRAP);
            AuthManager.getInstance().handleData(data);
            Argument resultObj = action.getArgument("Result");
            if (resultObj == null) {
                HwWifiDirectLog.logError("TransferService", "actionOnDataTransmitReceived argResult is null");
                return false;
            }
            resultObj.setValue(1);
            return true;
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionOnDataTransmitReceived: parse data error !");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionOnDataTransmitReceived: parse data error !");
            return false;
        }
    }

    /**
     * Accepts one item for a known session that is READY_FOR_TRANSPORT. It queues a status message
     * and then the item download on the worker handler when storage allows, or posts a failure
     * message otherwise.
     */
    public final boolean actionTransportItemReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "actionTransportItemReceived: is called ");
        if (action == null) {
            HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived() action is null");
            return false;
        }
        String sessionId;
        String argItemDescriptor;
        try {
            Argument argSessionId = action.getArgument("SessionID");
            if (argSessionId == null) {
                HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived argSessionId is null");
                return false;
            }
            Argument argItemDescriptorObj = action.getArgument("ItemDescriptor");
            if (argItemDescriptorObj == null) {
                HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived argItemDescriptor is null");
                return false;
            }
            sessionId = argSessionId.getValue();
            argItemDescriptor = argItemDescriptorObj.getValue();
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived getArgument failed");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived getArgument error");
            return false;
        }
        // Both a parse failure and an unknown session id give the same false result and log line.
        TransferItem item = TransferItem.parse(argItemDescriptor);
        FtsSessionInfo sessionInfo = mSessions.get(sessionId);
        if (item == null || sessionInfo == null) {
            HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived: Send Item Action is invoked with invalid session id");
            return false;
        }
        HwWifiDirectLog.logInfo("TransferService", "actionTransportItemReceived: sessionInfo status is: " + sessionInfo.getStatus());
        // Any other status, including the "FINISHED" a record gets at creation, rejects the item.
        if ("READY_FOR_TRANSPORT".equals(sessionInfo.getStatus())) {
            SenderInfo sender = sessionInfo.getSenderInfo();
            if (sender == null) {
                HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived: SenderInfo is null");
                return false;
            }
            // The index advances before the storage check, so a rejected item still counts toward
            // the session's position.
            sessionInfo.setCurrentIndex(sessionInfo.getCurrentIndex() + 1);
            item.setOwner(sender);
            if (FileTransferUi.hasInternalMemorySpace2(item.getSize())) {
                // Both messages go to the same worker handler: the status message is queued now
                // and the item 10 ms later, so the status message is handled first.
                handler.sendMessage(handler.obtainMessage(99000, sessionId));
                HwWifiDirectLog.logInfo("TransferService", "actionTransportItemReceived: TRANSPORT_ITEM_FOR_STATUS");
                handler.sendMessageDelayed(handler.obtainMessage(99001, item), 10);
                HwWifiDirectLog.logInfo("TransferService", "actionTransportItemReceived: TRANSPORT_ITEM_DOWNLOADING");
                // Clears the pending timeout on success; dispatchSessionAction re-arms a
                // TRANSPORT_TIMEOUT right after this returns.
                removeSessionTimeout(sessionId);
                return true;
            }
            // Storage shortage is reported with arg1 = 6 and the item, and the caller sees false.
            handler.sendMessage(handler.obtainMessage(99005, 6, 0, item));
            return false;
        } else {
            HwWifiDirectLog.logError("TransferService", "actionTransportItemReceived: sessionInfo status error !");
            return false;
        }
    }

    /**
     * Maps reason 1 (cancelled) and 2 (failed) onto arg1. Any other value leaves arg1 at its
     * default 0 from obtainMessage, and the message is still sent.
     */
    public final void sendCancelReceiveMessage(String sessionId, int cancelReason) {
        Message cancelTransferMsg = handler.obtainMessage(99007, sessionId);
        switch (cancelReason) {
            case 1:
                cancelTransferMsg.arg1 = 1;
                break;
            case 2:
                cancelTransferMsg.arg1 = 2;
                break;
            default:
                HwWifiDirectLog.logError("TransferService", "cancelReceiveFile failedReason is not enable");
                break;
        }
        handler.sendMessage(cancelTransferMsg);
    }

    /**
     * Cancels a receive and records its outcome. When the session is still in mSessions, the
     * failed count is total minus the first stored result, floored at 0. Example: total 10, first
     * result 7 gives 3 failed; first result 12 gives 0.
     */
    public final void cancelReceiveFile(String sessionId, int cancelReason) {
        if (sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "cancelReceiveFile sessionId is null");
            return;
        }
        HwWifiDirectLog.logInfo("TransferService", "cancelReceiveFile failedReason:" + cancelReason);
        sendCancelReceiveMessage(sessionId, cancelReason);
        FtsSessionInfo sessionInfo = mSessions.get(sessionId);
        SenderInfo info = null;
        if (sessionInfo != null) {
            info = sessionInfo.getSenderInfo();
        }
        // finishUnfinishedSession returns true only when there is no SenderInfo, and it handles
        // that case itself, so counts are stored here only for sessions with a sender.
        if (!finishUnfinishedSession(sessionId, cancelReason, info) && info != null) {
            int faildNum = 0;
            // The first element is the same value sendTimeoutBroadcast sends as the success count.
            ArrayList<Integer> transferCountLists = WifiDirectDbManager.queryTransferResults(info.getSessionId(), 2);
            if (transferCountLists.size() > 0) {
                int remaining = info.getTotalCount() - transferCountLists.get(0).intValue();
                if (remaining >= 0) {
                    faildNum = remaining;
                }
            }
            String outerCardName = info.getSenderName();
            WifiDirectDbManager.storeTransferCountInfo(info.getSessionId(), new ReceiveResult(info.getTotalCount(), faildNum, cancelReason, 2), outerCardName);
        }
    }

    /**
     * Handles a cancel for a session with no in-memory record. It reads the failed count and
     * sender name from the stored transfer-count row, replaces the progress notification with a
     * result notification, and broadcasts the finished session. The success count reported is
     * always 0.
     */
    public final boolean finishUnfinishedSession(String sessionId, int cancelReason, SenderInfo sender) {
        int faildNum = 0;
        if (sender == null) {
            int succNum = 0;
            Uri transferCountUri = TransferCountUri.getTransferCountUri();
            String where = "session_id" + "=?";
            String[] whereArgs = new String[]{sessionId};
            String outerCardName = "";
            Cursor cursor = null;
            try {
                // A SQL, argument or security failure is logged and leaves faildNum 0 and the name
                // empty, but the notifications and broadcast below still go out.
                cursor = AppContextHolder.getContext().getContentResolver().query(transferCountUri, FileRecordColumns.getTransferCountColumns(), where, whereArgs, null);
                // A null cursor returns true without any notification or broadcast, and
                // cancelReceiveFile then stores nothing either.
                if (cursor == null) {
                    HwWifiDirectLog.logError("TransferService", "cancelReceiveFile failedCur is null.");
                    return true;
                }
                if (cursor.moveToNext()) {
                    // Column indexes refer to the order of FileRecordColumns.getTransferCountColumns().
                    faildNum = cursor.getInt(5);
                    outerCardName = cursor.getString(4);
                }
            } catch (SQLException e) {
                HwWifiDirectLog.logError("TransferService", "cancelReceiveFile query failed for exception");
            } catch (IllegalArgumentException e) {
                HwWifiDirectLog.logError("TransferService", "cancelReceiveFile query failed for exception");
            } catch (SecurityException e) {
                HwWifiDirectLog.logError("TransferService", "cancelReceiveFile query failed for exception");
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (SQLException e) {
                        HwWifiDirectLog.logError("TransferService", "failedCursor close failed");
                    }
                }
            }
            // WiFiDirectFtUtils.parseSessionId converts the string id into the form the
            // notification and broadcast extras use.
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            FileTransferUi.displayResultNotification(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(sessionId), succNum, faildNum, 2, outerCardName), cancelReason);
            Intent intent = new Intent("android.intent.action.FTS_SESSION_FINISHED");
            intent.putExtra("FirstFriendName", outerCardName);
            intent.putExtra("FirstSuccNum", succNum);
            intent.putExtra("FirstFaildNum", faildNum);
            intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(sessionId));
            intent.putExtra("FirstFaildReason", cancelReason);
            // User handle -2 targets the current user, and receivers must hold the interface
            // permission.
            AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
            return true;
        }
        // False tells cancelReceiveFile that a sender exists and it must store the counts itself.
        return false;
    }

    /**
     * Reason 2 marks the receive as failed rather than cancelled by the user.
     */
    public void cancelSessionAsFailed(String sessionId) {
        cancelReceiveFile(sessionId, 2);
    }

    /**
     * Reason 1 marks a user cancel, the same code sendCancelReceiveMessage puts into arg1.
     */
    public void cancelSessionAsCancelled(String sessionId) {
        cancelReceiveFile(sessionId, 1);
    }

    /**
     * Resolves a remote cancel from the pending timeout's kind. During transport it cancels the
     * receive, and while the accept dialog is open it closes that dialog. Returns true for every
     * case past argument parsing.
     */
    public final boolean actionCancelSessionReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "actionCancelSessionReceived: received cancelSession");
        String sessionId;
        if (action != null) {
            try {
                Argument argSessionId = action.getArgument("SessionID");
                if (argSessionId == null) {
                    HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived argSessionId is null");
                    return false;
                }
                sessionId = argSessionId.getValue();
            } catch (IllegalArgumentException e) {
                HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived getArgument failed!");
                return false;
            } catch (Exception e) {
                HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived getArgument error!");
                return false;
            }
            // A repeated cancel is detected by the TransportStatus text, for example
            // "48213:CANCELED", which sendConfirmDialogFinish and the status path set after the
            // first cancel.
            if (transportStatus.getValue().equals(sessionId + ":" + "CANCELED")) {
                HwWifiDirectLog.logInfo("TransferService", "actionCancelSessionReceived: current session already cancelled,no need to handle it any more.");
                return true;
            }
            if (timeoutMap.containsKey(sessionId)) {
                TransferTimeoutRunnable timeoutProcess = timeoutMap.get(sessionId);
                // A key mapped to null returns true without cancelling anything.
                if (timeoutProcess == null) {
                    HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived:timeoutProcess is null.");
                    return true;
                }
                if (timeoutProcess.getTimeoutType() == TransferService$TimeoutType.TRANSPORT_TIMEOUT) {
                    cancelSessionAsCancelled(sessionId);
                } else if (timeoutProcess.getTimeoutType() == TransferService$TimeoutType.RECEIVE_ACCEPT_TIMEOUT) {
                    sendConfirmDialogFinish(sessionId);
                } else {
                    HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived getTimeoutType is not enable");
                }
            } else {
                // With no pending timeout, the session is treated as an active receive and
                // cancelled with reason 1.
                cancelSessionAsCancelled(sessionId);
            }
            return true;
        }
        HwWifiDirectLog.logError("TransferService", "actionCancelSessionReceived action is null.");
        return false;
    }

    /**
     * Ends a session the sender closed. It clears the running flag when this is the current
     * session, drops the record, reports an incomplete transfer if there is one, and releases the
     * Wi-Fi lock.
     */
    public final boolean actionCloseSessionReceived(Action action) {
        HwWifiDirectLog.logInfo("TransferService", "actionCloseSessionReceived: received closeSession");
        if (action == null) {
            HwWifiDirectLog.logInfo("TransferService", "actionCloseSessionReceived: action is null.");
            return false;
        }
        String sessionId;
        try {
            Argument argSessionId = action.getArgument("SessionID");
            if (argSessionId == null) {
                HwWifiDirectLog.logError("TransferService", "actionCloseSessionReceived argSessionId is null");
                return false;
            }
            sessionId = argSessionId.getValue();
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("TransferService", "actionCloseSessionReceived getArgument failed");
            return false;
        } catch (Exception e) {
            HwWifiDirectLog.logError("TransferService", "actionCloseSessionReceived getArgument error");
            return false;
        }
        FtsSessionInfo sessionInfo = mSessions.get(sessionId);
        if (sessionInfo == null) {
            HwWifiDirectLog.logInfo("TransferService", "actionCloseSessionReceived: sessionInfo is null.");
            return false;
        }
        // The sender info is read before removeSession so the result report below still has the
        // counts.
        SenderInfo sendInfo = sessionInfo.getSenderInfo();
        String sessionType = sendInfo.getDescription();
        // Clearing the flag notifies waiters on confirmedLock, letting queued work proceed.
        if (isCurrentSession(sessionId)) {
            setCurrentSessionRunning(false);
        }
        removeSession(sessionId);
        // Reports only incomplete, non-import transfers; a complete one produces no notification
        // here.
        sendReceiveResultTransfer(sessionId, sendInfo, sessionType);
        TransferStatusHelper.refresh();
        TransferDeviceManager.releaseWifiLock();
        return true;
    }

    /**
     * Wraps each session action in timeout handling. The old timeout is removed first, so
     * scheduleSessionTimeout creates a fresh runnable of the new type instead of reusing one of
     * the old type.
     */
    public final boolean dispatchSessionAction(Action action, String invokeAction, String sessionId) {
        boolean result = false;
        if ("CreateSession".equals(invokeAction)) {
            removeSessionTimeout(sessionId);
            result = actionCreateSessionReceived(action);
            // The accept timeout is armed even when creation failed, keyed by the generated id.
            scheduleSessionTimeout(sessionId, TransferService$TimeoutType.RECEIVE_ACCEPT_TIMEOUT, 30000);
        }
        if ("TransportItem".equals(invokeAction)) {
            removeSessionTimeout(sessionId);
            result = actionTransportItemReceived(action);
            // Each item re-arms the 30-second transport timeout, so a gap of 30 s between items or
            // status updates fires it.
            scheduleSessionTimeout(sessionId, TransferService$TimeoutType.TRANSPORT_TIMEOUT, 30000);
        }
        if ("CloseSession".equals(invokeAction)) {
            removeSessionTimeout(sessionId);
            result = actionCloseSessionReceived(action);
        }
        // Cancel leaves timeouts as they are, because actionCancelSessionReceived reads the
        // pending timeout's type to decide what to do.
        if ("CancelSession".equals(invokeAction)) {
            return actionCancelSessionReceived(action);
        }
        return result;
    }

    /**
     * Entry point for all UPnP control actions. Device-check and data actions are handled
     * directly, and every other name needs a SessionID argument before dispatch.
     */
    @Override
    public boolean actionControlReceived(Action action) {
        if (action == null) {
            HwWifiDirectLog.logError("TransferService", "actionControlReceived action is null");
            return false;
        }
        String invokeAction = action.getName();
        if (invokeAction == null) {
            return false;
        }
        HwWifiDirectLog.logInfo("TransferService", "actionControlReceived: Received action = " + invokeAction);
        if ("CheckDevice".equals(invokeAction)) {
            // The literal key allows only one pending device-check timeout, so a new CheckDevice
            // restarts the 30-second window.
            removeSessionTimeout("CheckDevice");
            boolean result = actionCheckDeviceReceived(action);
            scheduleSessionTimeout("CheckDevice", TransferService$TimeoutType.CHECK_DEVICE_TIMEOUT, 30000);
            return result;
        } else if ("CancelCheckDevice".equals(invokeAction)) {
            removeSessionTimeout("CancelCheckDevice");
            boolean result = actionCancelCheckDeviceReceived(action);
            scheduleSessionTimeout("CancelCheckDevice", TransferService$TimeoutType.CHECK_DEVICE_TIMEOUT, 30000);
            return result;
        } else if ("OnDataTransmit".equals(invokeAction)) {
            return actionOnDataTransmitReceived(action);
        } else {
            String sessionId;
            try {
                Argument argSessionId = action.getArgument("SessionID");
                if (argSessionId == null) {
                    HwWifiDirectLog.logError("TransferService", "actionControlReceived argSessionId is null");
                    return false;
                }
                // For CreateSession the caller's SessionID value is replaced by a freshly
                // generated unique id; other actions use the value the peer sent.
                if ("CreateSession".equals(invokeAction)) {
                    sessionId = generateSessionId(argSessionId);
                } else {
                    sessionId = argSessionId.getValue();
                }
            } catch (IllegalArgumentException e) {
                HwWifiDirectLog.logError("TransferService", "actionControlReceived getArgument failed!");
                return false;
            } catch (Exception e) {
                HwWifiDirectLog.logError("TransferService", "actionControlReceived getArgument error!");
                return false;
            }
            // Unknown action names fall through dispatch and return false.
            return dispatchSessionAction(action, invokeAction, sessionId);
        }
    }

    /**
     * Removing an absent id is a no-op.
     */
    public void removeSession(String sessionId) {
        if (mSessions.containsKey(sessionId)) {
            mSessions.remove(sessionId);
        }
    }

    /**
     * Called once from the constructor; the running flag is set before the thread starts so its
     * loop sees true from the beginning.
     */
    public void startSessionQueueManager() {
        sessionsManager.setRunning(true);
        sessionsManager.start();
    }

    /**
     * Stops the manager by clearing its running flag and then waking it under confirmedLock.
     */
    public void stopSessionQueueManager() {
        HwWifiDirectLog.logInfo("TransferService", "stopSessionQueueManager is called!!!");
        sessionsManager.setRunning(false);
        synchronized (confirmedLock) {
            // An empty session wakes the waiting queue manager.
            confirmedQueue.add(new FtsSessionInfo(null, "", null));
            // Cleared under the same lock as the sentinel is added, so a woken waiter sees both
            // changes together.
            currentSessionRunning = false;
            confirmedLock.notifyAll();
        }
    }

    /**
     * The manager is stopped before the loopers quit; Looper.quit drops messages still pending,
     * including queued timeouts and downloads.
     */
    public void shutdown() {
        stopSessionQueueManager();
        downloadThread.quit();
        workerThread.quit();
    }

    /**
     * Queues the existing session record, wakes waiters on confirmedLock, then posts message 99002
     * with the record to the worker handler. Ids with no record are ignored.
     */
    public void addToConfirmedQueue(String sessionId) {
        if (sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "addToConfirmedQueue: SessionId is null ");
            return;
        }
        FtsSessionInfo sessionInfo = mSessions.get(sessionId);
        if (sessionInfo == null) {
            HwWifiDirectLog.logError("TransferService", "addToConfirmedQueue: SessionInfo is null ");
            return;
        }
        synchronized (confirmedLock) {
            confirmedQueue.add(sessionInfo);
            confirmedLock.notifyAll();
        }
        HwWifiDirectLog.logInfo("TransferService", "addToConfirmedQueue: notifyAll ");
        handler.sendMessage(handler.obtainMessage(99002, sessionInfo));
    }

    /**
     * LinkedList.remove drops the first element equal to the record; when the id has no record in
     * mSessions, nothing is removed and nobody is woken.
     */
    public final void removeSessionFromConfirmedQueue(String sessionId) {
        HwWifiDirectLog.logInfo("TransferService", "removeSessionFromConfirmedQueue");
        if (sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "removeSessionFromConfirmedQueue sessionId is null.");
            return;
        }
        FtsSessionInfo sessionInfo = mSessions.get(sessionId);
        synchronized (confirmedLock) {
            if (sessionInfo != null) {
                confirmedQueue.remove(sessionInfo);
                confirmedLock.notifyAll();
            }
        }
    }

    /**
     * Arms or restarts the timeout for a key. An existing runnable is reused with its original
     * type, so timeoutType only takes effect when no entry exists. Example: scheduling
     * RECEIVE_ACCEPT_TIMEOUT over a pending TRANSPORT_TIMEOUT keeps the transport type.
     */
    public void scheduleSessionTimeout(String sessionId, TransferService$TimeoutType timeoutType, long timeout) {
        if (sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "scheduleSessionTimeout sessionId is null");
            return;
        }
        TransferTimeoutRunnable timeoutProcess = timeoutMap.get(sessionId);
        if (timeoutProcess == null) {
            timeoutProcess = new TransferTimeoutRunnable(this, sessionId, timeoutType);
            synchronized (timeoutMap) {
                timeoutMap.put(sessionId, timeoutProcess);
            }
        }
        HwWifiDirectLog.logInfo("TransferService", "scheduleSessionTimeout setTimer type:" + timeoutType + " timeoutMap size=" + timeoutMap.size());
        // removeCallbacks before postDelayed keeps a single pending run per runnable, restarting
        // the countdown instead of stacking runs.
        handler.removeCallbacks(timeoutProcess);
        handler.postDelayed(timeoutProcess, timeout);
    }

    /**
     * Cancels the pending run and drops the map entry, so the next schedule for this key builds a
     * new runnable.
     */
    public void removeSessionTimeout(String sessionId) {
        if (sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "removeSessionTimeout sessionId is null");
            return;
        }
        TransferTimeoutRunnable timeoutProcess = timeoutMap.get(sessionId);
        if (timeoutProcess != null) {
            handler.removeCallbacks(timeoutProcess);
            synchronized (timeoutMap) {
                timeoutMap.remove(sessionId);
            }
            HwWifiDirectLog.logInfo("TransferService", "removeSessionTimeout" + TransferTimeoutRunnable.timeoutTypeOf(timeoutProcess) + "timeoutMap size=" + timeoutMap.size());
        }
    }

    /**
     * Runs on the worker thread and hands the item to the downloader's own looper, so the download
     * work stays off the worker thread.
     */
    public final void handleTransportItemMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof TransferItem) {
            TransferItem item = (TransferItem) obj;
            downloader.sendMessage(downloader.obtainMessage(99001, item));
        }
    }

    /**
     * Posts two status tasks in order, FINISHED then READY_FOR_TRANSPORT, so the session ends as
     * ready for the next item. Each call also re-arms the 30-second transport timeout.
     */
    public final void handleSessionFinishedMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof String) {
            String sessionId = (String) obj;
            setServiceTransferStatus(sessionId, "FINISHED");
            setServiceTransferStatus(sessionId, "READY_FOR_TRANSPORT");
        }
    }

    /**
     * Closes the receive confirm dialog and cancels its notification, reports the session's total
     * count in message 20's arg1 (0 when the record is gone), and sets the status to CANCELED.
     */
    public final void sendConfirmDialogFinish(String sessionId) {
        Intent intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
        intent.putExtra("SessionID", sessionId);
        AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
        FtsSessionInfo currentSessionInfo = mSessions.get(sessionId);
        int totalNum = currentSessionInfo != null ? currentSessionInfo.getSenderInfo().getTotalCount() : 0;
        handler.sendMessage(handler.obtainMessage(20, totalNum, 0));
        // CANCELED is one of the statuses for which setServiceTransferStatus does not re-arm a
        // timeout.
        setServiceTransferStatus(sessionId, "CANCELED");
    }

    /**
     * Broadcasts a dialog timeout for the accept or transport phase. Any other type only logs, and
     * no broadcast is sent.
     */
    public final void sendTimeoutBroadcast(String sessionId, TransferService$TimeoutType timeoutType) {
        int totalNum;
        String outerCardName;
        HwWifiDirectLog.logInfo("TransferService", "sendBroadcastToFtsService." + timeoutType);
        Intent intent = null;
        if (timeoutType == TransferService$TimeoutType.RECEIVE_ACCEPT_TIMEOUT) {
            intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT");
        } else if (timeoutType == TransferService$TimeoutType.TRANSPORT_TIMEOUT) {
            intent = new Intent("android.intent.action.TRANSPORT_DIALOG_TIMEOUT");
        } else {
            HwWifiDirectLog.logError("TransferService", "sendBroadcastToFtsService timeoutType is not enable");
        }
        // The first element is sent as SuccessCount; when the record is gone and the list has two
        // elements, their sum is the total.
        ArrayList<Integer> transferCountLists = WifiDirectDbManager.queryTransferResults(sessionId, 2);
        FtsSessionInfo currentSessionInfo = mSessions.get(sessionId);
        if (currentSessionInfo != null) {
            SenderInfo sender = currentSessionInfo.getSenderInfo();
            totalNum = sender.getTotalCount();
            outerCardName = sender.getSenderName();
        } else if (transferCountLists.size() <= 1) {
            outerCardName = "";
            totalNum = 0;
        } else {
            // Example: stored results [4, 2] give a total of 6 with an empty sender name.
            totalNum = transferCountLists.get(0).intValue() + transferCountLists.get(1).intValue();
            outerCardName = "";
        }
        Context context = AppContextHolder.getContext();
        if (intent != null) {
            intent.putExtra("SessionID", sessionId);
            intent.putExtra("TotalCount", totalNum);
            intent.putExtra("SuccessCount", (Serializable) transferCountLists.get(0));
            intent.putExtra("SenderFriendlyName", outerCardName);
            context.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        }
    }

    /**
     * Returns the live key view, so callers see later additions and removals.
     */
    public Set getSessionIds() {
        return ((AbstractMap) mSessions).keySet();
    }

    public ConcurrentHashMap<String, FtsSessionInfo> getSessionMap() {
        return mSessions;
    }

    public int getSessionCount() {
        return mSessions.size();
    }

    public boolean isSessionMapEmpty() {
        return mSessions.isEmpty();
    }

    /**
     * The lock is held only while the reference is read, and the same list object is returned.
     */
    public LinkedList<FtsSessionInfo> getConfirmedQueueLocked() {
        LinkedList linkedList;
        synchronized (confirmedLock) {
            linkedList = confirmedQueue;
        }
        return linkedList;
    }

    /**
     * Written under managerLock; readers in this class use the field directly without that lock.
     */
    public void setSessionListener(ConnectionStateListener listener) {
        synchronized (managerLock) {
            mSessionListener = listener;
        }
    }

    public void setListener(ServiceListener listener) {
        synchronized (listenerLock) {
            mListener = listener;
        }
    }

    /**
     * Only clearing the flag notifies waiters on confirmedLock; setting it to true wakes no one.
     */
    public void setCurrentSessionRunning(boolean isRunning) {
        HwWifiDirectLog.logInfo("TransferService", "setCurrentSessionRunning isRunning:" + isRunning);
        synchronized (confirmedLock) {
            currentSessionRunning = isRunning;
            if (!isRunning) {
                confirmedLock.notifyAll();
            }
        }
    }

    /**
     * Central status change. It updates the record, clears the timeout, and posts the
     * "sessionId:status" text to the worker handler, then re-arms a 30-second transport timeout
     * unless the status is CANCELED or ERROR.
     */
    public void setServiceTransferStatus(String sessionId, String status) {
        if (sessionId == null || status == null) {
            HwWifiDirectLog.logError("TransferService", "setSessionTransferStatus sessionId or status is null. ");
            return;
        }
        HwWifiDirectLog.logInfo("TransferService", "setServiceTransferStatus : status= " + status);
        updateSessionStatus(sessionId, status);
        // Example: id "48213" and status "FINISHED" give "48213:FINISHED", the form
        // TransportStatus holds and the cancel check compares against.
        String sessionTransferStatus = sessionId + ":" + status;
        removeSessionTimeout(sessionId);
        TransferStatusTask task = new TransferStatusTask(this, sessionId, sessionTransferStatus);
        // Posted rather than run inline, so the state variable update happens on the worker thread
        // in posting order.
        handler.post(task);
        if (!("CANCELED".equals(status) || "ERROR".equals(status))) {
            scheduleSessionTimeout(sessionId, TransferService$TimeoutType.TRANSPORT_TIMEOUT, 30000);
        }
    }

    /**
     * Writes TransportStatus only for the current session and only when the combined text ends
     * with READY_FOR_TRANSPORT or FINISHED; anything else is logged and dropped.
     */
    public final void setReadyOrFinishedStatus(String sessionId, String finalStatus) {
        HwWifiDirectLog.logInfo("TransferService", "setReadyOrFinishedStatus finalStatus: " + finalStatus);
        if (!isCurrentSession(sessionId)) {
            HwWifiDirectLog.logError("TransferService", "setReadyOrFinishedStatus it is not CurrentSession. ");
        } else if (finalStatus.endsWith("READY_FOR_TRANSPORT") || finalStatus.endsWith("FINISHED")) {
            transportStatus.setValue(finalStatus);
        } else {
            HwWifiDirectLog.logError("TransferService", "finalStatus is not enable");
        }
    }

    /**
     * CANCELED and ERROR end the session: the running flag is cleared for the current one and the
     * record is dropped. TransportStatus is written for every status, current session or not.
     */
    public final void setOtherSessionStatus(String sessionId, String finalStatus) {
        HwWifiDirectLog.logInfo("TransferService", "setOtherStatus : finalStatus = " + finalStatus);
        if (finalStatus.endsWith("CANCELED") || finalStatus.endsWith("ERROR")) {
            if (isCurrentSession(sessionId)) {
                setCurrentSessionRunning(false);
            }
            removeSession(sessionId);
        }
        transportStatus.setValue(finalStatus);
    }

    /**
     * Compares ids by value; returns false when there is no current session or the id is null.
     */
    public final boolean isCurrentSession(String sessionId) {
        if (currentSession == null || sessionId == null) {
            HwWifiDirectLog.logError("TransferService", "isCurrentSessionId mCurrentSession or sessionId is null. ");
            return false;
        }
        return sessionId.equals(currentSession.getSessionId());
    }

    /**
     * Changes the existing record in place; the put stores the same object again. Returns false
     * when the id has no record.
     */
    public boolean updateSessionStatus(String sessionId, String status) {
        if (mSessions == null) {
            HwWifiDirectLog.logError("TransferService", "setSessionTransferStatus mSessions or sessionId is null.");
            return false;
        } else if (mSessions.containsKey(sessionId)) {
            FtsSessionInfo sesInfo = mSessions.get(sessionId);
            if (sesInfo != null) {
                sesInfo.setStatus(status);
                mSessions.put(sessionId, sesInfo);
                return true;
            }
            HwWifiDirectLog.logWarn("TransferService", "setSessionTransferStatus false. ");
            return false;
        } else {
            HwWifiDirectLog.logWarn("TransferService", "setSessionTransferStatus false. ");
            return false;
        }
    }

    /**
     * No null check: the device must have provided TransportData.
     */
    public void updateTransportDataStatus(String status) {
        transportData.setValue(status);
    }

    /**
     * Reports a transfer with reason 3 when bytes or file counts fall short and the description is
     * non-null and does not start with "importTransfer". Example: total 5, success 3 gives a
     * notification, stored counts and a broadcast with 2 failed.
     */
    public final void sendReceiveResultTransfer(String sessionId, SenderInfo sendInfo, String sessionType) {
        if (sendInfo == null) {
            HwWifiDirectLog.logInfo("TransferService", "receiveFileResultTransfer sendInfo is null");
            return;
        }
        if ((sendInfo.getDownloadBytes() < sendInfo.getTotalBytes() || sendInfo.getSuccessCount() != sendInfo.getTotalCount()) && sessionType != null && !sessionType.startsWith("importTransfer")) {
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            FileTransferUi.displayResultNotification(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(sessionId), sendInfo.getSuccessCount(), sendInfo.getTotalCount() - sendInfo.getSuccessCount(), 2, sendInfo.getSenderName()), 3);
            WifiDirectDbManager.storeTransferCountInfo(sessionId, new ReceiveResult(sendInfo.getTotalCount(), sendInfo.getTotalCount() - sendInfo.getSuccessCount(), 3, 2), sendInfo.getSenderName());
            Intent intent = new Intent("android.intent.action.FTS_SESSION_FINISHED");
            intent.putExtra("FirstFriendName", sendInfo.getSenderName());
            intent.putExtra("FirstSuccNum", sendInfo.getSuccessCount());
            intent.putExtra("FirstFaildNum", sendInfo.getTotalCount() - sendInfo.getSuccessCount());
            intent.putExtra("FirstSessionId", WiFiDirectFtUtils.parseSessionId(sessionId));
            intent.putExtra("FirstFaildReason", 3);
            AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        }
    }

    /**
     * Static helpers that take the service as a parameter. They read or write the same fields and
     * call the same methods as the instance members, and add no locking of their own.
     */
    public static boolean forwardIsCurrentSession(TransferService service, String sessionId) {
        return service.isCurrentSession(sessionId);
    }

    public static void forwardSendBroadcast(String action) {
        sendBroadcastAction(action);
    }

    public static void forwardSendTimeoutBroadcast(TransferService service, String sessionId, TransferService$TimeoutType timeoutType) {
        service.sendTimeoutBroadcast(sessionId, timeoutType);
    }

    public static FtsSessionInfo getCurrentSession(TransferService service) {
        return service.currentSession;
    }

    public static FileDownloader getDownloader(TransferService service) {
        return service.downloader;
    }

    public static TransferServiceHandler getHandler(TransferService service) {
        return service.handler;
    }

    public static ServiceListener getListener(TransferService service) {
        return service.mListener;
    }

    public static ConcurrentHashMap getSessions(TransferService service) {
        return service.mSessions;
    }

    public static ConnectionStateListener getSessionListener(TransferService service) {
        return service.mSessionListener;
    }

    public static StateVariable getTransportStatus(TransferService service) {
        return service.transportStatus;
    }

    public static Map getTimeoutMap(TransferService service) {
        return service.timeoutMap;
    }

    public static void forwardHandleSessionFinishedMessage(TransferService service, Message message) {
        service.handleSessionFinishedMessage(message);
    }

    public static void forwardHandleTransportItemMessage(TransferService service, Message message) {
        service.handleTransportItemMessage(message);
    }

    /**
     * Returns the session it stored, so a caller can assign and use it in one expression.
     */
    public static FtsSessionInfo setCurrentSession(TransferService service, FtsSessionInfo session) {
        service.currentSession = session;
        return session;
    }

    public static void forwardOtherStatus(TransferService service, String sessionId, String finalStatus) {
        service.setOtherSessionStatus(sessionId, finalStatus);
    }

    public static void forwardReadyOrFinishedStatus(TransferService service, String sessionId, String finalStatus) {
        service.setReadyOrFinishedStatus(sessionId, finalStatus);
    }

    public static void forwardRemoveSessionFromConfirmedQueue(TransferService service, String sessionId) {
        service.removeSessionFromConfirmedQueue(sessionId);
    }

    /**
     * Reads the flag without confirmedLock.
     */
    public static boolean isCurrentSessionRunning(TransferService service) {
        return service.currentSessionRunning;
    }

    /**
     * Callers changing the returned list should hold the lock from getConfirmedLock, since every
     * change made inside this class happens under it.
     */
    public static LinkedList getConfirmedQueue(TransferService service) {
        return service.confirmedQueue;
    }

    public static Object getConfirmedLock(TransferService service) {
        return service.confirmedLock;
    }
}
