/*
 * Receives incoming file transfers offered over UPnP control actions and drives them to completion
 * one session at a time. actionControlReceived dispatches CreateSession, TransportItem,
 * CloseSession and CancelSession; sessions live in mSessions, and accepted ones wait in
 * mConfirmedSessionsQueue until the SessionQueueManager thread makes one the current session.
 * Downloads run on a separate downloader thread, whose events come back to TransferServiceHandler
 * on the worker thread, which updates listeners, database counts and timeouts. Every status change
 * goes through setServiceTransferStatus, which publishes "sessionId:STATUS" on the TransportStatus
 * state variable from a short-lived thread and ends sessions on FINISHED, CANCELED or ERROR.
 */
package com.huawei.android.wfdft.fts.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.huawei.android.wfdft.common.FTSSessionInfo;
import com.huawei.android.wfdft.common.TransferItem;
import com.huawei.android.wfdft.common.WiFiDirectFTApplication;
import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.fts.filedownloader.SimpleFileDownloader;
import com.huawei.android.wfdft.provider.WiFiDirectStore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;

public class TransferService implements ActionListener, QueryListener {
    /**
     * Used only by the constructor to look up the TransportStatus state variable.
     */
    private TransferDevice mDevice = null;

    /**
     * Holds the last published "sessionId:STATUS" string, starting as "FINISHED";
     * actionCancelSessionReceived compares against it to drop duplicate cancels.
     */
    private StateVariable mTransferStatus = null;

    /**
     * Produces receiver-side session IDs; SecureRandom makes them hard to predict for peers
     * sending actions.
     */
    private Random mRandom = null;

    /**
     * Sessions keyed by the ID handed back in CreateSession; entries are removed on close, finish,
     * cancel or error.
     */
    public ConcurrentHashMap<String, FTSSessionInfo> mSessions = new ConcurrentHashMap<String, FTSSessionInfo>();
    
    /**
     * The latest pending timeout per session; its type tells actionCancelSessionReceived whether
     * the session is still awaiting acceptance or already transporting.
     */
    ConcurrentHashMap<String, TimeoutRunnable> mSessionsTimeOutMap = new ConcurrentHashMap<String, TimeoutRunnable>();

    /**
     * Accepted sessions waiting to run; its monitor also guards mCurrentSessionRunning and is what
     * the manager thread waits on.
     */
    private LinkedList<FTSSessionInfo> mConfirmedSessionsQueue = new LinkedList<FTSSessionInfo>();

    /**
     * The session the manager thread last took from the queue; its file index is read by the
     * handler to number items.
     */
    private FTSSessionInfo mCurrentSession = null;

    /**
     * While true the manager thread will not start another session; it is cleared on close,
     * finish, cancel or error of the current session.
     */
    private boolean mCurrentSessionRunning = false;
    
    private Object mSessionListenerMutex = null;

    private ISessionRequestReceivedListener mSessionListener = null;

    private Object mTransferListenerMutex = null;

    private ITransferStateListener mTransferListener = null;

    /**
     * Runs downloads on mDownloaderThread and reports back through mWorkerHandler.
     */
    private SimpleFileDownloader mFileGetter = null;

    private HandlerThread mDownloaderThread = null;

    /**
     * Runs timeouts, status messages and downloader events serially on mWorkerThread.
     */
    private TransferServiceHandler mWorkerHandler = null;

    private HandlerThread mWorkerThread = null;
    
    private SessionQueueManager mSessionQueueManager;

    /**
     * Builds the worker handler before the downloader so setFileEventHandler receives a non-null
     * handler, then starts the manager thread last, once every field it touches exists.
     */
    public TransferService(TransferDevice device) {
        setDevice(device);
        mRandom = new SecureRandom();
        mSessionListenerMutex = new Object();
        mTransferListenerMutex = new Object();
        
        mWorkerThread = new HandlerThread("Transfer Service Worker");
        mWorkerThread.start();

        // HandlerThread.getLooper waits for the started thread's looper, so null here means the
        // thread died.
        if (mWorkerThread.getLooper() != null) {
            mWorkerHandler = new TransferServiceHandler(mWorkerThread.getLooper());
        }

        mDownloaderThread = new HandlerThread("SimpleFile Downloader Worker");
        mDownloaderThread.start();

        if (mDownloaderThread.getLooper() != null) {
            mFileGetter = new SimpleFileDownloader(mDownloaderThread.getLooper());
            mFileGetter.setFileEventHandler(mWorkerHandler);
        }

        if (mDevice != null) {
            // Publishing "FINISHED" first means no session appears active before any request
            // arrives.
            mTransferStatus = mDevice.getStateVariable("TransportStatus");
            if (mTransferStatus != null) {
                // We assume that the Finished will be the initial status
                mTransferStatus.setValue("FINISHED");
            }
        }
        // start a thread to monitor of sessions queue
        mSessionQueueManager = new SessionQueueManager();
        // The manager thread is started here, so creating a TransferService already begins waiting
        // for confirmed sessions.
        mSessionQueueManager.setName("Sessions Manager");
        startSessionQueueManager();
    }

    /**
     * Stops the manager first, then quits both loopers; Looper.quit discards pending messages,
     * including any scheduled timeouts.
     */
    public void stop() {
        stopSessionQueueManager();

        mDownloaderThread.quit();
        mWorkerThread.quit();
    }

    /**
     * Distinguishes waiting for the user to accept a session from waiting for the next item of an
     * accepted one.
     */
    private enum TimeoutType {
        RECEIVE_ACCEPT_TIMEOUT,
        TRANSPORT_TIMEOUT;
    }
   
    /**
     * Posted on the worker handler by scheduleSessionTimeout; when it fires it broadcasts the
     * timeout and then cancels the session.
     */
    class TimeoutRunnable implements Runnable {
        private String mSessionId;
        private TimeoutType timeoutType; 

        public TimeoutType getTimeoutType() {
            return timeoutType;
        }

        public TimeoutRunnable(String sessionId, TimeoutType type) {
            mSessionId = sessionId;
            timeoutType = type;
        }

        @Override
        public void run() {
            // Does nothing when the device had no TransportStatus variable.
            if (mTransferStatus != null) {
                String finalStatus = mTransferStatus.getValue();
                WiFiDirectFTUtils.log(
                        "TransferService/TimeoutRunnable: finalStatus is " + finalStatus
                        + " timeoutType is " + timeoutType, Log.VERBOSE);
                // Broadcasting before marking CANCELED matters: the status change removes the
                // session, and the broadcast needs its total count and sender name.
                sendBroadcastToFTSService(mSessionId, timeoutType);
                setServiceTransferStatus(mSessionId, "CANCELED");
                WiFiDirectFTUtils.log("TransferService/TimeoutRunnable: mSessionId is " + mSessionId, Log.VERBOSE);
            }
            
        }
    }

    /**
     * Registers a new incoming session under a freshly generated ID, returns that ID through the
     * SessionID argument, and gives the user 30 seconds to accept before the timeout cancels it. A
     * non-numeric TotalCount or TotalBytes makes valueOf throw. mSessionListener is called
     * directly, so setSessionRequestListener must have run first.
     */
    private boolean actionCreateSessionReceievd(Action action) {
        if (action == null) {
            return false;
        }

        Argument argSessionID = action.getArgument("SessionID");
        Argument argSenderName = action.getArgument("SenderFriendlyName");
        Argument argMsg = action.getArgument("Message");
        Argument argTransportDes = action.getArgument("TransportDescription");
        Argument argTotalCount = action.getArgument("TotalCount");
        Argument argTotalBytes = action.getArgument("TotalBytes");

        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the ID always parses back into a
        // non-negative int for notification IDs.
        String newSessionID = String.valueOf(mRandom.nextInt(Integer.MAX_VALUE));
        String senderName = argSenderName.getValue();
        String msg = argMsg.getValue();
        String transportDes = argTransportDes.getValue();
        int totalCount = Integer.valueOf(argTotalCount.getValue());
        long totalBytes = Long.valueOf(argTotalBytes.getValue());

        SenderInfo senderInfo =
                new SenderInfo(newSessionID, senderName, msg, transportDes, totalCount, totalBytes);

        // New sessions start as "FINISHED", which is neither TRANSPORTING nor CANCELED, so their
        // first TransportItem is accepted.
        FTSSessionInfo sessionInfo = new FTSSessionInfo(newSessionID, "FINISHED", senderInfo);
        mSessions.put(newSessionID, sessionInfo);

        // The incoming SessionID value is overwritten; the sender must use the returned ID in
        // later actions.
        argSessionID.setValue(newSessionID);

        // Schedule a timer waitting for receiver handle the createSession request
        scheduleSessionTimeout(newSessionID, TimeoutType.RECEIVE_ACCEPT_TIMEOUT, 
                30000L); 
        
        mSessionListener.onCreateSessionRequested(senderInfo);

        return true;
    }

    /**
     * Accepts one item of a known session and hands it to the downloader. It rejects items whose
     * descriptor does not parse, whose session is unknown, whose session is busy or cancelled, or
     * that do not fit in storage. On success it queues two worker messages: 99000 marks the
     * session TRANSPORTING, and 99001, delayed 10 ms, forwards the item to the downloader.
     */
    private boolean actionTransportItemReceived(Action action) {
        WiFiDirectFTUtils.log("TransferService/actionTransportItemReceived: is called ", Log.DEBUG);
        if (action == null) {
            return false;
        }

        String sessionID;
        String itemDescriptor;

        Argument argSessionID = action.getArgument("SessionID");
        Argument argItemDescriptor = action.getArgument("ItemDescriptor");

        sessionID = argSessionID.getValue();
        itemDescriptor = argItemDescriptor.getValue();

        TransferItem transferItem = TransferItem.parseString(itemDescriptor);

        if (transferItem == null) {
            WiFiDirectFTUtils.log(
                    "TransferService/actionTransportItemReceived: Send Item Action is invoked with invalid item information",
                    Log.DEBUG);
            return false;
        }
        FTSSessionInfo sessionInfo = mSessions.get(sessionID);
        if (sessionInfo == null) {
            WiFiDirectFTUtils.log(
                    "TransferService/actionTransportItemReceived: Send Item Action is invoked with invalid session id",
                    Log.WARN);
            return false;
        }

        // While an item is TRANSPORTING further items are refused; the status returns to
        // READY_FOR_TRANSPORT when handleItemTransFinished completes the item.
        if ("TRANSPORTING".equals(sessionInfo.getStatus())
                || "CANCELED".equals(sessionInfo.getStatus())) {
            WiFiDirectFTUtils.log("TransferService/actionTransportItemReceived: sessionInfo state is: "
                    + sessionInfo.getStatus() + " returned...", Log.DEBUG);
            return false;
        }
        // Items carry their session's SenderInfo so downloader events can be traced back to the
        // session and its totals.
        transferItem.setSenderInfo(sessionInfo.getSender());
        
        boolean hasEnoughMemory = WiFiDirectFTUtils.hasEnoughMemory(transferItem.getFileSize());
        if (!hasEnoughMemory) {
            // arg1 6 is the one value handleItemTransFailed keeps as the failure reason; every
            // other arg1 becomes 3.
            Message message = mWorkerHandler.obtainMessage(99005,
            		6, 0, transferItem);
            mWorkerHandler.sendMessage(message);
            return false;
        }
        
        Message msgState = mWorkerHandler.obtainMessage(
                99000, sessionID);
        mWorkerHandler.sendMessage(msgState);
        WiFiDirectFTUtils.log("TransferService/actionTransportItemReceived: TRANSFORT_ITEM_FOR_STATE",  Log.VERBOSE);

        Message msgDownload = mWorkerHandler.obtainMessage(
                99001, transferItem);
        // Both messages go to the same handler, and the delay keeps the TRANSPORTING update ahead
        // of the download request.
        mWorkerHandler.sendMessageDelayed(msgDownload, 10L);
        WiFiDirectFTUtils.log("TransferService/actionTransportItemReceived: TRANSFORT_ITEM_DOWNLOADING",  Log.VERBOSE);
        return true;
    }

    /**
     * Ends a session at the sender's request without publishing a status; clearing the running
     * flag is what lets the manager start the next queued session.
     */
    private boolean actionCloseSessionReceived(Action action) {
        WiFiDirectFTUtils.log("TransferService/actionCloseSessionReceived: received closeSession", Log.VERBOSE);

        if (action == null) {
            return false;
        }

        Argument argSessionID = action.getArgument("SessionID");

        String sessionID = argSessionID.getValue();
        if(isCurrentSessionId(sessionID)) {
            setCurrentSessionRunning(false);
        }
        // The timeout is removed before the session so a pending timeout cannot fire for a session
        // that is gone.
        removeSessionTimeout(sessionID);
        removeSessionByID(sessionID);
        return true;
    }

    /**
     * Cancels a session at the sender's request; the pending timeout type tells how far the
     * session got. With a transport timeout, or with no timeout at all, the receive is cancelled
     * as sender-initiated. With an accept timeout the confirmation dialog is closed, its
     * notification dropped, a toast shows every announced file as failed, and the session is
     * marked CANCELED.
     */
    private boolean actionCancelSessionReceived(Action action) {
        WiFiDirectFTUtils.log("TransferService/actionCancelSessionReceived: received cancelSession", Log.VERBOSE);

        if (action == null) {
            return false;
        }

        Argument argSessionID = action.getArgument("SessionID");
        String sessionID = argSessionID.getValue();
        // Reads the state variable without a null check, so this path relies on the device having
        // TransportStatus.
        String finalStatus = mTransferStatus.getValue();
        
        // A repeated cancel for a session already published as "<id>:CANCELED" is acknowledged
        // without doing anything.
        if(finalStatus.equals(sessionID + ":CANCELED")) {
        	WiFiDirectFTUtils.log("TransferService/actionCancelSessionReceived: current session already cancelled, no need to handle it any more.", Log.VERBOSE);
        	return true;
        }        
        
        if(mSessionsTimeOutMap.containsKey(sessionID)) {
            TimeoutRunnable timoutProcess = mSessionsTimeOutMap.get(sessionID);
            if (timoutProcess != null) {
                if (TimeoutType.TRANSPORT_TIMEOUT == timoutProcess.getTimeoutType()) {
                    cancelReceiveFileBySender(sessionID);
                } else if (TimeoutType.RECEIVE_ACCEPT_TIMEOUT == timoutProcess.getTimeoutType()) {
                   Intent intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
                   intent.putExtra("SessionID", sessionID);
                   Context context = WiFiDirectFTApplication.getsContext();
                   context.sendBroadcast(intent);
                   // The session ID doubles as the notification ID, so it is parsed as an int
                   // here.
                   WiFiDirectFTUtils.cancelNotificationById(Integer.parseInt(sessionID));
                   
                   int failedCount = 0;
                   FTSSessionInfo sessionInfo = mSessions.get(sessionID);
                   if (sessionInfo != null) {
                       failedCount = sessionInfo.getSender().getTotalCount();
                   }
                   // Message 20 shows a result toast whose count comes from arg1.
                   Message msg = mWorkerHandler.obtainMessage(20);
                   msg.arg1 = failedCount;
                   mWorkerHandler.sendMessage(msg);
                   setServiceTransferStatus(sessionID, "CANCELED");
                }
            }
            
        } else {
            cancelReceiveFileBySender(sessionID);
        }
        
        return true;
    }
    
    /**
     * Queues message 99007 so the worker thread stops the session, then records failed counts for
     * it. While the session is still in mSessions, the failed count is the announced total minus
     * the successes already stored. Once it is gone, the stored count row is read back and shown
     * as a notification instead.
     */
    public void cancelReceiveFile(String sessionID, int failedReason) {
        Message msg = mWorkerHandler.obtainMessage(99007,
                sessionID);
        // Only reasons 1 (sender) and 2 (receiver) are copied into arg1; any other value leaves
        // arg1 at 0 for handleCancelRequest.
        if (1 == failedReason) {
            msg.arg1 = 1;
        } else if (2 == failedReason) {
            msg.arg1 = 2;
        }
        mWorkerHandler.sendMessage(msg);
        FTSSessionInfo mFTSSessionInfo = mSessions.get(sessionID);
        SenderInfo info = null;
        if (mFTSSessionInfo != null) {
            info = mFTSSessionInfo.getSender();
        }

        // info is null once the session has been removed, so the only record left is the stored
        // count row.
        if (info == null) {
            // query database
            Uri mFailedUri = WiFiDirectStore.TransferCountTable.getContentUri();
            String mFailedUserWhere = "session_id" + "=?";
            String[] mUserWhereArgs =
                    new String[] {
                        sessionID
                    };

            Cursor failedCur = WiFiDirectFTApplication.getsContext().getContentResolver().query(mFailedUri,
                    WiFiDirectStore.getTransferCountColumns(), mFailedUserWhere, mUserWhereArgs,
                    null);

            if (failedCur != null) {
                int failedFileCnt = 0;
                String friendlyName = "";
                try {
                    // Only the first matching row is used; the break ends the loop after it.
                    while (failedCur.moveToNext()) {
                        failedFileCnt = failedCur.getInt(5);
                        friendlyName = failedCur.getString(4);
                        break;
                    }
                } finally {
                    failedCur.close();
                }
                WiFiDirectFTUtils.cancelNotificationById(Integer.parseInt(sessionID));
                WiFiDirectFTUtils.displayResultOnlyByNotification(Integer.parseInt(sessionID), 0, failedFileCnt,
                        2, friendlyName, failedReason);
            }
        } else {

            String sendFriendlyName = info.getFriendlyName();
            ArrayList<Integer> resultList =
                    WiFiDirectFTUtils.queryTransferResultFromDB(info.getSenderSessionID(),
                            2);

            // Example: 5 files announced and 3 successes stored gives 2 failed; the clamp keeps it
            // at 0 if more successes than the total are stored.
            int failedCount = info.getTotalCount() - resultList.get(0);
            if (failedCount < 0) {
                failedCount = 0;
            }

            WiFiDirectFTUtils.storeTransferCountInfoToDB(info.getSenderSessionID(), 
                    info.getTotalCount(), failedCount, failedReason,
                    2, sendFriendlyName);
        }
    }
    
    /**
     * Cancel started on this side; reason 2 reaches handleCancelRequest as the cancel type.
     */
    public void cancelReceiveFileByReceiver(String sessionID) {
        cancelReceiveFile(sessionID, 2);
    }
    
    /**
     * Cancel started by the peer; reason 1 reaches handleCancelRequest as the cancel type.
     */
    public void cancelReceiveFileBySender(String sessionID) {
        cancelReceiveFile(sessionID, 1);
    }

    /**
     * State variable queries are not answered by this service.
     */
    public boolean queryControlReceived(StateVariable stateVar) {
        return false;
    }

    /**
     * Dispatches by exact action name; any other name, or a null name, returns false.
     */
    public boolean actionControlReceived(Action action) {
        String actionName = action.getName();

        if (actionName != null) {
            if (actionName.equals("CreateSession")) {
                return actionCreateSessionReceievd(action);
            }
            
            if (actionName.equals("TransportItem")) {
                return actionTransportItemReceived(action);
            }

            if (actionName.equals("CloseSession")) {
                return actionCloseSessionReceived(action);
            }
            
            if (actionName.equals("CancelSession")) {
                return actionCancelSessionReceived(action);
            }
        }

        return false;
    }

    /**
     * mTransferStatus is looked up only in the constructor, so calling this later does not change
     * which state variable is published.
     */
    public void setDevice(TransferDevice mDevice) {
        this.mDevice = mDevice;
    }
    
    private boolean isCurrentSessionId(String sessionId) {
        if(mCurrentSession != null && sessionId != null) {
            String currSessionId = mCurrentSession.getFTSSessionID();
            if(sessionId.equals(currSessionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the stored session's status and returns false when the ID is not in mSessions.
     */
    public boolean setSessionTransferStatus(String sessionID, String status) {
        if (mSessions != null && mSessions.containsKey(sessionID)) {
            FTSSessionInfo sessionInfo = mSessions.get(sessionID);
            if (sessionInfo != null) {
                sessionInfo.setTransferStatus(status);
                mSessions.put(sessionID, sessionInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Central path for every status change: it updates the session object at once, cancels any
     * pending timeout, then publishes "id:STATUS" on a new thread. Example: ("42",
     * "READY_FOR_TRANSPORT") publishes "42:READY_FOR_TRANSPORT". A null ID is ignored.
     */
    public void setServiceTransferStatus(String sessionId, String status) {
        if (sessionId != null) {
            WiFiDirectFTUtils.log("TransferService/setServiceTransferStatus : status= " + status,  Log.VERBOSE);
            setSessionTransferStatus(sessionId, status);
            String finalStatus = sessionId + ':' + status;

            // Cancelling the timeout here lets setReadyOrFinishedStatus schedule a fresh one
            // without a stale runnable firing.
            removeSessionTimeout(sessionId);
            
            SetServiceStatusThread statusProcessThread = new SetServiceStatusThread(sessionId, finalStatus);
            statusProcessThread.start();
        }
    }
    
    /**
     * Chooses the handler by the status suffix of the combined string.
     */
    class SetServiceStatusThread extends Thread {
        private String mSessionId;
        private String mFinalStatus;

        public SetServiceStatusThread(String sessionId, String finalStatus) {
            mSessionId = sessionId;
            mFinalStatus = finalStatus;
        }

        @Override
        public void run() {
            if (mFinalStatus.endsWith("READY_FOR_TRANSPORT") || mFinalStatus.endsWith("FINISHED")) {
                setReadyOrFinishedStatus(mSessionId, mFinalStatus);
            } else {
                setOtherStatus(mSessionId, mFinalStatus);
            }
        }
    }

    /**
     * Acts only for the current session; these statuses for any other session are dropped.
     * READY_FOR_TRANSPORT advances the current file index by one and, unless every file is
     * downloaded, allows 30 seconds for the next item. FINISHED ends the session, which frees the
     * manager to start the next one.
     */
    private void setReadyOrFinishedStatus(String sessionId, String finalStatus) {
        WiFiDirectFTUtils.log("TransferService/setReadyOrFinishedStatus",  Log.VERBOSE);
        if (isCurrentSessionId(sessionId)) {
            if (finalStatus.endsWith("READY_FOR_TRANSPORT")) {
                // move on to the next file of the current session
                int fileIdx = mCurrentSession.getCurrFileIndex();
                // Each READY_FOR_TRANSPORT moves the index forward by one; handleItemTransFinished
                // compares this index with the announced total count.
                mCurrentSession.setCurrFileIndex(++fileIdx);
                // if not all files are downloaded, set 30s timeout.
                if (!mCurrentSession.isAllFileDownloaded()) {
                    scheduleSessionTimeout(sessionId,TimeoutType.TRANSPORT_TIMEOUT, 
                            30000L);
                }
                mTransferStatus.setValue(finalStatus);
            } else if (finalStatus.endsWith("FINISHED")) {
                mTransferStatus.setValue(finalStatus);
                // Already known to be true from the outer check, so the running flag is always
                // cleared here.
                if (isCurrentSessionId(sessionId)) {
                    setCurrentSessionRunning(false);
                }
                removeSessionByID(sessionId);
            }
        }
    }

    /**
     * Publishes every other status for any session; only CANCELED and ERROR end the session.
     */
    private void setOtherStatus(String sessionId, String finalStatus) {
        WiFiDirectFTUtils.log("TransferService/setOtherStatus : finalStatus = " + finalStatus,  Log.VERBOSE);
        mTransferStatus.setValue(finalStatus);
        if (finalStatus.endsWith("CANCELED") || finalStatus.endsWith("ERROR")) {
            if(isCurrentSessionId(sessionId)) {
                setCurrentSessionRunning(false);
            }
            removeSessionByID(sessionId);
        }
    }

    /**
     * Also used when closing, cancelling or failing a session; an unknown ID is ignored.
     */
    public void removeSessionByID(String sessionID) {
        if (mSessions.containsKey(sessionID)) {
            mSessions.remove(sessionID);
        }
    }

    /**
     * Makes an accepted session eligible to run and wakes the manager thread, then posts 99002 so
     * the ready listener is called on the worker thread. Null or unknown IDs are ignored.
     */
    public void addToConfirmedQueue(String sessionId) {
        if (sessionId != null) {
            FTSSessionInfo sessionInfo = mSessions.get(sessionId);
            if (sessionInfo != null) {
                synchronized (mConfirmedSessionsQueue) {
                    if (sessionInfo != null) {
                       
                        // add it into sessionQueue
                        mConfirmedSessionsQueue.add(sessionInfo);                 
                        mConfirmedSessionsQueue.notifyAll();
                    }                             
                }
                // notify ui that the session is ready
                Message msgNotify = mWorkerHandler.obtainMessage(
                        99002, sessionInfo);
                mWorkerHandler.sendMessage(msgNotify);
            }
        }
    }

    /**
     * Looks the session up in mSessions, so it must be called before the session is removed there,
     * or nothing is dequeued.
     */
    private void removeSessionFromConfirmedQueue(String sessionId) {
        if (sessionId != null) {
            FTSSessionInfo sessionInfo = mSessions.get(sessionId);

            synchronized (mConfirmedSessionsQueue) {
                if (sessionInfo != null) {
                    mConfirmedSessionsQueue.remove(sessionInfo);                 
                    mConfirmedSessionsQueue.notifyAll();
                }
            }           
        }
    }
    
    /**
     * Records the runnable before posting it, so removeSessionTimeout can find and cancel it; the
     * timeout is in milliseconds.
     */
    public void scheduleSessionTimeout(String sessionId,  TimeoutType type, long timeout) {

        TimeoutRunnable timeoutProcess = new TimeoutRunnable(sessionId,type);
        mSessionsTimeOutMap.put(sessionId, timeoutProcess);
        
        WiFiDirectFTUtils.log("TransferService/scheduleSessionTimeout: sessionId=" + sessionId
                + "add a timeout callback into timeoutMap size=" + mSessionsTimeOutMap.size(),  Log.VERBOSE);
        
        mWorkerHandler.postDelayed(timeoutProcess, timeout);  
    }

    /**
     * Removes both the posted callback and the map entry; a session with no pending timeout is
     * left unchanged.
     */
    public void removeSessionTimeout(String sessionId) {
        TimeoutRunnable timoutProcess = mSessionsTimeOutMap.get(sessionId);
        
        if (timoutProcess != null) {          
            mWorkerHandler.removeCallbacks(timoutProcess);
            mSessionsTimeOutMap.remove(sessionId);
            WiFiDirectFTUtils.log("TransferService/removeSessionTimeout: sessionId=" + sessionId
                    + "timeoutMap size=" + mSessionsTimeOutMap.size(),  Log.VERBOSE);
        }
    }
    
    /* This class used to management the sessions */
    class SessionQueueManager extends Thread {
        /**
         * Checked between waits; stopSessionQueueManager clears it and adds a placeholder session
         * so the wait returns.
         */
        private boolean mIsRunning = true;

        public void setRunning(boolean isRunning) {
            mIsRunning = isRunning;
        }

        /**
         * Takes confirmed sessions one at a time: it waits until the queue is non-empty and no
         * session is running, then makes the head the current session and marks it
         * READY_FOR_TRANSPORT. That status advances the file index and starts the transport
         * timeout. The loop ends when mIsRunning is cleared or the thread is interrupted.
         */
        @Override
        public void run() {
            try {
                while (mIsRunning) {
                    synchronized (mConfirmedSessionsQueue) {
                        WiFiDirectFTUtils.log("TransferServiceSessionQueueManager/run() : 1 queue len= "
                                + mConfirmedSessionsQueue.size(),  Log.VERBOSE);
                        // now no session info in session queue, wait...
                        while (mConfirmedSessionsQueue.isEmpty() || mCurrentSessionRunning) {
                            mConfirmedSessionsQueue.wait();
                        }
                    }    

                    // Stop is checked only after the wait, which is why stopping adds a
                    // placeholder entry to make the queue non-empty.
                    if (!mIsRunning) {
                        break;
                    }
                    
                    synchronized (mConfirmedSessionsQueue) {
                        WiFiDirectFTUtils.log("TransferServiceSessionQueueManager/run() : 2 queue len= "
                                + mConfirmedSessionsQueue.size(),  Log.VERBOSE);
                        // The lock was released between the two blocks, so another thread may have
                        // emptied the queue meanwhile.
                        if (mConfirmedSessionsQueue.isEmpty()) {
                            continue;
                        }
                        // Set before the status change so the next pass waits until this session
                        // ends.
                        setCurrentSessionRunning(true);
                        mCurrentSession = mConfirmedSessionsQueue.removeFirst(); 
                        if (mCurrentSession != null) {
                            String sessionId = mCurrentSession.getFTSSessionID();
                            // The placeholder added on stop has a null ID, which
                            // setServiceTransferStatus ignores.
                            setServiceTransferStatus(sessionId, "READY_FOR_TRANSPORT");
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only clearing the flag notifies, because only that can let the waiting manager proceed.
     */
    public void setCurrentSessionRunning(boolean isRunning) {
        synchronized (mConfirmedSessionsQueue) {
            mCurrentSessionRunning = isRunning;
            if (mCurrentSessionRunning == false) {
                mConfirmedSessionsQueue.notifyAll();
            }
        }
    }

    public void startSessionQueueManager() {
        mSessionQueueManager.setRunning(true);
        mSessionQueueManager.start();
    }

    /**
     * The placeholder FTSSessionInfo with a null ID plus notifyAll wakes the manager so it can see
     * mIsRunning is false.
     */
    public void stopSessionQueueManager() {
        WiFiDirectFTUtils.log("TransferService/stopSessionQueueManager is called!!!", Log.VERBOSE);
        mSessionQueueManager.setRunning(false);
        synchronized (mConfirmedSessionsQueue) {
            mConfirmedSessionsQueue.add(new FTSSessionInfo(null, "", null));
            mCurrentSessionRunning = false;
            // activate the manager with dummy object
           
            mConfirmedSessionsQueue.notifyAll();
        }
    }

    /**
     * Broadcasts which timeout fired, with the session's total count, sender name and the first
     * value from queryTransferResultFromDB as the success count. A session already removed reports
     * 0 files and an empty name.
     */
    private void sendBroadcastToFTSService(String sessionId, TimeoutType timeoutType) {
        Intent intent = null;
        Context context = WiFiDirectFTApplication.getsContext();
        if (TimeoutType.RECEIVE_ACCEPT_TIMEOUT == timeoutType) {
            intent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT");
        } else if (TimeoutType.TRANSPORT_TIMEOUT == timeoutType) {
            intent = new Intent("android.intent.action.TRANSPORT_DIALOG_TIMEOUT");
        }
        int totalCount = 0;
        String sendFriendlyName = "";
        FTSSessionInfo mFTSSessionInfo = mSessions.get(sessionId);
        if (mFTSSessionInfo != null) {
            SenderInfo info = mFTSSessionInfo.getSender();
            totalCount = info.getTotalCount();
            sendFriendlyName = info.getFriendlyName();
        }
       
        ArrayList<Integer> resultList = WiFiDirectFTUtils.queryTransferResultFromDB(sessionId, 
                2);
       
        if (intent != null) {
            intent.putExtra("SessionID", sessionId);
            intent.putExtra("TotalCount", totalCount);
            intent.putExtra("SuccessCount", resultList.get(0));
            intent.putExtra("SenderFriendlyName", sendFriendlyName);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Guarded by its own mutex; callers read mSessionListener without taking it.
     */
    void setSessionRequestListener(ISessionRequestReceivedListener listener) {
        synchronized (mSessionListenerMutex) {
            mSessionListener = listener;
        } 
    }

    void setTransferListener(ITransferStateListener listener) {
        synchronized (mTransferListenerMutex) {
            mTransferListener = listener;
        }
    }

    /**
     * Runs on the worker thread; freq is the next 1%-step number at which progress is reported.
     */
    class TransferServiceHandler extends Handler {
        private int freq = 1;
        public TransferServiceHandler(Looper looper) {
            super(looper);
        }
        
        public void clearfreq() {
            freq = 1;
        }
        
        /**
         * Reports at most once per message, when the sender's downloaded bytes reach freq steps of
         * 1% of the total. Example: 1,000,000 total bytes gives a 10,000-byte step, so reports
         * come at 10,000, 20,000 and so on. A jump across several steps reports once and advances
         * freq by one. Below 100 total bytes the step is 0, so every message reports.
         */
        private void handleDownloadProgress(TransferItem transferItem) {

            if (mCurrentSession != null) {
                TransferItem item = transferItem;
                FTSSessionInfo fileInfo = mCurrentSession;
                SenderInfo info = item.getSenderInfo();
                long totalSize = info.getTotalSize();
                long downloadSize = info.getDownloadSize();
                long stepSize = totalSize / 100;
                int fileId = fileInfo.getCurrFileIndex();
                item.setFileIndex(fileId);
                if (downloadSize >= freq * stepSize) {
                    freq++;
                    mTransferListener.onTransferProgress(item);
                    WiFiDirectFTUtils.log("TransferService/handleMessage: TRANSFORT_ITEM_FOR_PROGRESS:\r\n"
                            + "File Name: " + item.getTitle() + "\r\n"
                            + "File Index: " + item.getFileIndex() + "\r\n"
                            + "File Count: " + info.getTotalCount() + "\r\n"
                            + "Download Size: " + info.getDownloadSize() + "\r\n",  Log.VERBOSE);
                }
            }
        }

        /**
         * Handles an item the downloader finished. When the sender's whole byte total is
         * downloaded, it repeats the progress 1 second later and resets freq. If the file index
         * equals the total count, it stores full success and finishes. Otherwise a
         * non-"importTransfer" session is failed for the remaining files, while an import transfer
         * is stored as one successful file. Unless the session failed, it returns to
         * READY_FOR_TRANSPORT for the next item.
         */
        private void handleItemTransFinished(Message msg) {
            TransferItem finishedItem = (TransferItem) msg.obj;
            // store to db, send to UI to display
            if (finishedItem != null) {
                SenderInfo info = finishedItem.getSenderInfo();
                long downloadSize = info.getDownloadSize();
                long totalSize = info.getTotalSize();
                String id = info.getSenderSessionID();
                int totalCount = info.getTotalCount();
                int fileId = 0;
                String sendFriendlyName = info.getFriendlyName();
                if (mCurrentSession != null) {
                    fileId = mCurrentSession.getCurrFileIndex();
                    finishedItem.setFileIndex(fileId);
                }
                mTransferListener.onTransferProgress(finishedItem);

                // Bytes are counted per sender, so equality means every announced byte has
                // arrived, not just this item.
                if (downloadSize == totalSize) {
                    Message updateUIAgain = mWorkerHandler.obtainMessage(
                            21, finishedItem);
                    // Message 21 sends the same item to onTransferProgress again after 1000 ms.
                    mWorkerHandler.sendMessageDelayed(updateUIAgain, 1000);

                    clearfreq();
                    // all files are transferred, DATABASE send out to ui
                    if (fileId == totalCount) {
                        WiFiDirectFTUtils.storeTransferCountInfoToDB(info.getSenderSessionID(),
                                info.getTotalCount(), 0,
                                0, 2,
                                sendFriendlyName);
                        mTransferListener.onTransferFinished(info);
                    } else {
                        // if we can not transfer the multiple files
                        if (!info.getTransportDescription().startsWith("importTransfer")) {
                            // Example: 3 files announced and all bytes in at index 2 stores 1
                            // failed file; the index is then advanced before the failure is
                            // reported.
                            WiFiDirectFTUtils.storeTransferCountInfoToDB(info.getSenderSessionID(),
                                    info.getTotalCount(), info.getTotalCount() - fileId,
                                    5, 2,
                                    sendFriendlyName);
                            fileId = fileId + 1;
                            finishedItem.setFileIndex(fileId);
                            mTransferListener.onTransferFailed(info);
                            setServiceTransferStatus(id, "ERROR");
                            return;
                        }

                        // store the result as single file transfer
                        WiFiDirectFTUtils.storeTransferCountInfoToDB(info.getSenderSessionID(), 
                                1, 0,
                                0, 2,
                                sendFriendlyName);
                        mTransferListener.onTransferFinished(info);
                    }
                }
                // Marks the item done, which re-opens the session for TransportItem and advances
                // the file index.
                setServiceTransferStatus(id, "READY_FOR_TRANSPORT");
            }
        }

        /**
         * Handles a failed item, including the storage check in actionTransportItemReceived. It
         * stores the files not yet counted as successful as failed, reports the failure and marks
         * the session ERROR. It also flags the downloader's session as errored and resets
         * progress.
         */
        private void handleItemTransFailed(Message msg) {
            int failedreason = 6;
            if (msg.arg1 != 6) {
                failedreason = 3;
            }
            WiFiDirectFTUtils.log("TransferService/handleItemTransFailed : failedreason=" + failedreason,  Log.VERBOSE);
            
            TransferItem itemFailed = (TransferItem) msg.obj;
            if (itemFailed != null) {
                SenderInfo infoFailed = itemFailed.getSenderInfo();
                String idx = infoFailed.getSenderSessionID();
                int failedCount = infoFailed.getTotalCount();
                String sendFriendlyName = infoFailed.getFriendlyName();
                if (mCurrentSession != null) {
                    int failedIndex = mCurrentSession.getCurrFileIndex();
                    itemFailed.setFileIndex(failedIndex);
                    failedCount = failedCount - (failedIndex - 1);
                }
                ArrayList<Integer> resultList =
                        WiFiDirectFTUtils.queryTransferResultFromDB(infoFailed.getSenderSessionID(),
                                2);
                
                // Example: 4 announced and 1 success stored gives 3 remaining; negative results
                // are clamped to 0.
                int remainFileCount = infoFailed.getTotalCount() - resultList.get(0);
                if (remainFileCount < 0) {
                    remainFileCount = 0;
                }

                WiFiDirectFTUtils.storeTransferCountInfoToDB(infoFailed.getSenderSessionID(),
                       infoFailed.getTotalCount(), remainFileCount,
                        failedreason, 2, sendFriendlyName);
                mTransferListener.onTransferFailed(infoFailed);

                // failed, we should abort current request
                setServiceTransferStatus(idx, "ERROR");
                
                // we should set session status error
                mFileGetter.setSessionStatusError(true);
                clearfreq();
            }
        }
        
        /**
         * Routes a cancel: the current session is cancelled inside the downloader with the given
         * type. Any other session is only waiting, so the listener is told, it leaves the queue,
         * and it is marked CANCELED. Dequeuing comes first because marking CANCELED removes the
         * session that removeSessionFromConfirmedQueue looks up.
         */
        private void handleCancelRequest(String sessionId, int type) {
            if (isCurrentSessionId(sessionId)) {
                mFileGetter.setCancelType(type, sessionId);
            } else {
                FTSSessionInfo session = mSessions.get(sessionId);
                if (session != null) {
                    SenderInfo info = session.getSender();
                    mSessionListener.onCancelSessionRequested(info);
                    removeSessionFromConfirmedQueue(info.getSenderSessionID());
                }
                setServiceTransferStatus(sessionId,"CANCELED");
            }
        }
        
        /**
         * Reports a cancelled item with its current file index, ends the session as CANCELED and
         * resets progress.
         */
        private void handleTransportCanceled(Message msg) {
            TransferItem itemCanceled = (TransferItem) msg.obj;
            if (itemCanceled != null) {
                SenderInfo info = itemCanceled.getSenderInfo();
                String id = info.getSenderSessionID();
                if (mCurrentSession != null) {
                    int index = mCurrentSession.getCurrFileIndex();
                    itemCanceled.setFileIndex(index);
                }
                mTransferListener.onTransferCanceled(info);
                setServiceTransferStatus(id, "CANCELED");
                clearfreq();
            }
        }

        /**
         * Codes 99003, 99004 and 99008 are not posted anywhere in this class; the downloader is
         * handed this handler through setFileEventHandler.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99002:                   
                    FTSSessionInfo sessionInfo = (FTSSessionInfo) msg.obj;             
                    mSessionListener.onReadySessionRequested(sessionInfo.getSender());
                    break;
                    
                case 99000: 
                    String sessionId = (String) msg.obj;
                    setServiceTransferStatus(sessionId, "TRANSPORTING");
                    break;
                    
                // Forwards the item under the same code to the downloader's handler so the
                // download runs on the downloader thread.
                case 99001:
                    TransferItem item = (TransferItem) msg.obj;
                    Message downloadMessage = mFileGetter.obtainMessage(
                            99001, item);
                    mFileGetter.sendMessage(downloadMessage);   
                    
                    break;
                    
                case 99003:
                    TransferItem progressItem = (TransferItem) msg.obj;
                    if (progressItem != null) {
                        handleDownloadProgress(progressItem);
                    }
                    break;
                    
                case 99004:
                    handleItemTransFinished(msg);
                    break;
                    
                case 99005:
                    handleItemTransFailed(msg);
                    break;
                    
                case 99007:
                	handleCancelRequest((String) msg.obj, msg.arg1);
                    break;
                    
                case 99008:
                    handleTransportCanceled(msg);
                    break;
                	
                case 20:
                    WiFiDirectFTUtils.displayResultOnlyByToast(
                                    2, true,
                                    msg.arg1);
                    break;
                    
                case 21:
                    WiFiDirectFTUtils.log("TransferService handleMessage() UPDATE_UI_AGAIN ",  Log.VERBOSE);
                    TransferItem finishedItem = (TransferItem) msg.obj;
                    mTransferListener.onTransferProgress(finishedItem);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Returns the concurrent map's live key view, so it reflects later additions and removals.
     */
    public Set<String> getSessionIdSet() {
        return mSessions.keySet();
    }

    /**
     * Returns the live list itself; the lock covers only the return, so callers iterating it need
     * to hold the list's monitor, the same one the manager thread uses.
     */
    public LinkedList<FTSSessionInfo> getConfirmedSessionsQueue() {
        synchronized (mConfirmedSessionsQueue) {
            return mConfirmedSessionsQueue;
        }
            
    }
}
