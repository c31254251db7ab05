/*
 * Tracks outgoing file-transfer sessions to UPnP devices and turns their status and progress
 * events into next-file sends, database rows, notifications and callbacks to the sending dialog. A
 * single instance comes from getInstance and registers itself as the TransferControlPoint's device
 * event listener. createSession, cancelSession and connectToDevice each start a worker thread for
 * the blocking UPnP call and make the caller wait on a lock until a shared finished flag is set.
 * Sessions live in mSessions under the id returned by createSession, and status strings of the
 * form id:STATUS are routed to handleReadyAndFinishedStatus, which sends files one after another,
 * or to handleOtherStatus for cancel and error. Handler-posted timeouts end sessions that stop
 * reporting progress, clearResourceBySessionId drops the per-session state, and UI updates go
 * through mHandler messages.
 */
package com.huawei.android.wfdft.ftc.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.common.SessionInfo;
import com.huawei.android.wfdft.common.WiFiDirectFTApplication;
import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.ftc.fileserver.IFileTransferProgressListener;
import com.huawei.android.wfdft.ftc.fileserver.SimpleFileServer;
import com.huawei.android.wfdft.provider.WiFiDirectStore;
import com.huawei.android.wfdft.ui.FTCSendDialog;
import com.huawei.android.wfdft.ui.FTSReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.ISendingInfoCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;

/**
 * This class processes all the file transfer events
 * 
 */
public class FileTransferManager implements IFileTransferProgressListener,
                                            ITransferDeviceEventListener
{
    /**
     * This parameter store the only instance of this manager
     */
    private static FileTransferManager mSingleton = null;

    /**
     * Guards creating and clearing mSingleton in getInstance and destroyInstance.
     */
    private static final Object sMutex = new Object();

    /**
     * Lock and wait/notify monitor pairing connectToDevice with SubscribeDeviceThread; the
     * finished flag is written and read only while holding it.
     */
    private static final Object sMutexForSubscribeDevice = new Object();

    /**
     * Lock and wait/notify monitor pairing createSession with CreateSessionThread.
     */
    private static final Object sMutexForCreateSession = new Object();

    /**
     * Lock and wait/notify monitor pairing cancelSession with CancelSessionThread.
     */
    private static final Object sMutexForCancelSession = new Object();

    /**
     * This parameter store the instance of the TransferControlPoint
     */
    private TransferControlPoint mTransferControlPoint;

    /**
     * Active sessions, keyed by session id
     */
    private ConcurrentHashMap<String, SessionInfo> mSessions = new ConcurrentHashMap<String, SessionInfo>();

    /**
     * Holds an entry for each session cancelled from this side. On a CANCELED status,
     * handleOtherStatus checks for the key to choose failed reason 1 (local cancel) or 2 (receiver
     * cancel); removeSessionById drops the entry.
     */
    private ConcurrentHashMap<String, Boolean> mSessionIsFTCCancelMap = new ConcurrentHashMap<String, Boolean>();
    
    /**
     * Remote listeners of the sending dialog, broadcast to by updateSendingInfoCallBack and
     * finishFTCSendDialogOnTerminated under a lock on this list.
     */
    public final RemoteCallbackList<ISendingInfoCallback> mSendingInfoCallbacks = new RemoteCallbackList<ISendingInfoCallback>();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * builds the singleton; the session TimeoutRunnables run there.
     */
    private Handler mSentTimeOutHandler = new Handler();
    
    /**
     * Keeps one TimeoutRunnable per session id, so scheduleSessionTimeout can cancel and repost
     * the same object instead of stacking several.
     */
    ConcurrentHashMap<String, TimeoutRunnable> mSessionsTimeOutMap = new ConcurrentHashMap<String, TimeoutRunnable>();

    /**
     * Keyed by target device UDN, not by session id; scheduleSameTargetSessions stores the latest
     * runnable posted for that device here, and that is the one removeSameTargetSessionsTimeOut
     * can cancel.
     */
    ConcurrentHashMap<String, SameTargetSessionsTimeOutRunnable> mSameTargetSessionsTimeOutMap = new ConcurrentHashMap<String, SameTargetSessionsTimeOutRunnable>();
    
    /**
     * The first notification time of each session, reused on every update so the session's
     * notification keeps a fixed "when" value; cleared in clearResourceBySessionId.
     */
    ConcurrentHashMap<String, Long> mNotificationTimeStampQueue = new ConcurrentHashMap<String, Long>();

    /**
     * Looked up again from the context on each showAndUpdateNotification call.
     */
    private NotificationManager mNotificationManager;

    /**
     * Ends a session that reported no progress before its delay ran out; posted and cancelled by
     * scheduleSessionTimeout and removeSessionTimeout.
     */
    class TimeoutRunnable implements Runnable
    {
        private String mSessionId;
        
        public TimeoutRunnable(String sessionId)
        {
            mSessionId = sessionId;
        }
        
        @Override
        public void run()
        {
            // This must run before onTerminated: onTerminated removes the session from mSessions,
            // after which getTargetUdnBySessionId would return null and no same-device timer would
            // be armed.
            scheduleSameTargetSessions(mSessionId, 30000L);
            onTerminated(mSessionId);
        }
    }
    
    /**
     * When it fires, ends every session still in mSessions whose target UDN equals mDevUdn,
     * ignoring case.
     */
    class SameTargetSessionsTimeOutRunnable implements Runnable
    {
    
        private String mDevUdn;
        
        public SameTargetSessionsTimeOutRunnable(String devUdn)
        {
            mDevUdn = devUdn;
        }
        
        @Override
        public void run()
        {
            if( null != mDevUdn )
            {
                // A snapshot array is used because onTerminated removes entries from mSessions
                // during the loop.
                Object[] sessions = mSessions.values().toArray();
                for (Object info : sessions)
                {
                    DeviceItemParcelable devItem = ((SessionInfo) info)
                                                           .getTargetFileShareDevice();
                    if (null != devItem)
                    {
                        String currUdn = devItem.getUdn();
                        if (mDevUdn.equalsIgnoreCase(currUdn))
                        {
                            onTerminated(((SessionInfo) info).getID());
                        }
                    }
                }
            }
        }
    }

    /**
     * Private so that instances come only from getInstance; it connects to the shared
     * TransferControlPoint and subscribes to its device events.
     */
    private FileTransferManager()
    {
        setTransferControlPoint(TransferControlPoint.getInstance());
        mTransferControlPoint.setTransferDeviceEventListener(this);

    }

    /**
     * Builds the manager lazily on the first call; holding sMutex for the check and the assignment
     * stops two threads from each creating one.
     */
    public static FileTransferManager getInstance()
    {
        synchronized (sMutex)
        {
            if (null == mSingleton)
            {
                mSingleton = new FileTransferManager();
            }
            return mSingleton;
        }
    }
    
    /**
     * Clears only the static reference; the next getInstance call builds a new manager with empty
     * maps and registers it as the listener again.
     */
    public static void destroyInstance()
    {
        synchronized (sMutex)
        {
            mSingleton = null;
        }
    }
    
    /**
     * Blocks the caller until CreateSessionThread has stored the id returned by
     * TransferControlPoint.createSession, then returns it, which may be null.
     */
    public String createSession(DeviceItemParcelable deviceItem,
                                String senderName,
                                String message,
                                String desc,
                                int totalCount,
                                long totalByteSize)
    {
        // The flag must be reset before the thread starts; otherwise a true value left by an
        // earlier call would let the wait loop exit at once with a stale id.
        initializeCreateSessionVariable();
        
        // An unknown UDN yields a null device, which is passed on unchanged.
        Device device = TransferControlPoint.getInstance()
                                            .getDevice(deviceItem.getUdn());
        
        CreateSessionThread createSession = new CreateSessionThread(device,
                                                                    senderName,
                                                                    message,
                                                                    desc,
                                                                    totalCount,
                                                                    totalByteSize);
        createSession.start();
        
        synchronized(sMutexForCreateSession)
        {
            try
            {
                // The loop rechecks the flag, so a notifyAll that happened before this wait, or a
                // spurious wakeup, does not cause a missed or early return.
                while(!mIsCreateSessionFinished)
                {
                    sMutexForCreateSession.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
        // After an interrupt the wait ends early, and this can still be the null set by
        // initializeCreateSessionVariable.
        return mCreatedSessionId;
    }

    // used to indicate finish UPNP call createSession in other thread OK
    private boolean mIsCreateSessionFinished = false;
    
    /**
     * Result slot written by CreateSessionThread and read by createSession once
     * mIsCreateSessionFinished is true.
     */
    private String mCreatedSessionId = null;
    
    /**
     * Clears the result slot and the finished flag shared by createSession and its worker thread.
     */
    private void initializeCreateSessionVariable()
    {
        mCreatedSessionId = null;
        
        mIsCreateSessionFinished = false;
    }
    
    /**
     * Runs the UPnP createSession call off the caller's thread and hands the id back through
     * mCreatedSessionId.
     */
    class CreateSessionThread extends Thread
    {
    
        private Device device;
        
        private String senderName;
        
        private String message;
        
        private String transportDescription;
        
        private int totalCount;
        
        private long totalByteSize;
        
        public CreateSessionThread(Device device, String senderName,
                                   String message, String transportDescription,
                                   int totalCount, long totalByteSize)
        {
            this.device = device;
            this.senderName = senderName;
            this.message = message;
            this.transportDescription = transportDescription;
            this.totalCount = totalCount;
            this.totalByteSize = totalByteSize;
        }
        
        @Override
        public void run()
        {
            // The id is stored before the flag is set under the lock, so the waiting caller reads
            // the new value once it wakes.
            mCreatedSessionId = TransferControlPoint.getInstance()
                                                      .createSession(device,
                                                                     senderName,
                                                                     message,
                                                                     transportDescription,
                                                                     totalCount,
                                                                     totalByteSize);
            
            // The flag is set and notifyAll is called inside the same lock the caller waits on, so
            // the wake-up cannot fall between its check and its wait.
            synchronized(sMutexForCreateSession)
            {
                mIsCreateSessionFinished = true;
                
                sMutexForCreateSession.notifyAll();
            }
        }
    }
    
    /**
     * Asks the device to close the session. It returns at once when deviceItem is null; a UDN the
     * control point does not know gives a null Device that is still passed to closeSession.
     */
    public void closeSession(DeviceItemParcelable deviceItem, String sessionId)
    {
        // step 1: get TransferControlPoint according to the UDN in current
        // thread
        TransferControlPoint transferCP = TransferControlPoint.getInstance();

        // step 2: check if it is existing
        if (null == transferCP || null == deviceItem)
        {
            return;
        }

        // step 3: get the Device according to the UDN, note: in this case, it
        // will not
        // block the UPnP thread
        Device device = transferCP.getDevice(deviceItem.getUdn());

        // step 4: no need to check if Device is existing
        // step 5: close it
        transferCP.closeSession(device, sessionId);
    }

    /**
     * Cancels a session known to mSessions and blocks until CancelSessionThread finishes the UPnP
     * cancel; an unknown id returns at once.
     */
    public void cancelSession(String sessionId)
    {
        SessionInfo sessionInfo = mSessions.get(sessionId);

        if (null == sessionInfo)
        {
            return;
        }

        DeviceItemParcelable deviceItem = sessionInfo.getTargetFileShareDevice();

        // step 3: get the Device according to the UDN, note: in this case, it
        // will not
        // block the UPnP thread
        Device device = TransferControlPoint.getInstance()
                                            .getDevice(deviceItem.getUdn());
        
        // Recorded before the cancel is sent, so a CANCELED status that arrives afterwards is
        // counted as a local cancel (reason 1).
        mSessionIsFTCCancelMap.put(sessionId, true);
        
        // Reset before the thread starts, for the same reason as in
        // initializeCreateSessionVariable.
        mIsCancelSessionFinished = false;
        
        CancelSessionThread cancelSessionThread = new CancelSessionThread(device, sessionId);
        cancelSessionThread.start();
        
        // Same wait pattern as in createSession: the flag is rechecked under the lock until the
        // worker sets it.
        synchronized(sMutexForCancelSession)
        {
            try
            {
                while(!mIsCancelSessionFinished)
                {
                    sMutexForCancelSession.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Finished flag shared by cancelSession and CancelSessionThread, guarded by
     * sMutexForCancelSession.
     */
    private boolean mIsCancelSessionFinished = false;
    
    /**
     * Runs the UPnP cancelSession call off the caller's thread.
     */
    class CancelSessionThread extends Thread
    {
        private Device device;
        
        private String sessionId;
        
        public CancelSessionThread(Device device, String sessionId)
        {
            this.device = device;
            
            this.sessionId = sessionId;
        }
        
        @Override
        public void run()
        {
            // The control point is fetched here rather than through mTransferControlPoint.
            TransferControlPoint.getInstance().cancelSession(device, sessionId);
            
            // The flag is set and the waiter woken under the lock, which makes the loop in
            // cancelSession exit.
            synchronized(sMutexForCancelSession)
            {
                mIsCancelSessionFinished = true;
                
                sMutexForCancelSession.notifyAll();
            }
        }
    }
    
    // transferStatusNewValue = <sessionID>:<status>
    @Override
    public void onTransportStatusChanged(String subSid,
            String transferStatusNewValue)
    {
        // Parses the session id, ignores unknown sessions, and then treats READY_FOR_TRANSPORT and
        // FINISHED the same way: the previous file is recorded as sent and the next one is
        // dispatched. Every other status goes to handleOtherStatus.
        WiFiDirectFTUtils.log("FileTransferManager/onTransportStatusChanged : at beginning transferStatusNewValue = "
                + transferStatusNewValue, 2);

        // Takes the text before the first colon; for "12:FINISHED" the session id is "12".
        String sessionId = getSessionIdFromStatus(transferStatusNewValue);
        if (sessionId == null)
        {
            return;
        }
        
        SessionInfo sessionInfo = mSessions.get(sessionId);
        if (sessionInfo == null)
        {
            return;
        }
        
        // Matching is on the end of the string, so the status word must be the last part of the
        // value.
        if (transferStatusNewValue.endsWith("READY_FOR_TRANSPORT")
                || transferStatusNewValue.endsWith("FINISHED")) 
        {
            //1. remove same target time out
            removeSameTargetSessionsTimeOut(sessionId);

            //2. update the transferResult.
            int currentFileIndex = sessionInfo.getCurrentFileIndex();
            WiFiDirectFTUtils.log("FileTransferManager onTransportStatusChanged() sessionId = "
                    + sessionId + "\r\n currentFileIndex = " + currentFileIndex, 2);

            // The current item is marked as sent in the database and counted in sentCount only
            // when currentFileIndex is 1 or more; a lower index skips both steps.
            if(1 <= currentFileIndex)
            {
                File transferedFile = sessionInfo.getCurrentSendingItem();
                updateFileStatusInDB(transferedFile, sessionId);
                int sentCount = sessionInfo.getSentCount();
                sentCount++;
                sessionInfo.setSentCount(sentCount);
            }
            // Sends the next file, or finishes the session when all files are done.
            handleReadyAndFinishedStatus(sessionInfo,transferStatusNewValue);
        } 
        else
        {
            // TRANSPORTING, CANCELED and ERROR are handled there; other statuses have no effect.
            handleOtherStatus(sessionId, sessionInfo,transferStatusNewValue);   
        }
    }

    /**
     * Ends every live session through onTerminated, which reports each one as cancelled with
     * reason 3. The keys are copied first because onTerminated removes entries from mSessions.
     */
    public void immediateShowAllSessionSentResult()
    {
        Object[] sessions = mSessions.keySet().toArray();
        for (Object sessionId : sessions)
        {
            onTerminated((String) sessionId);
        }
    }

    /**
     * Also called from the constructor; sendItem, connectToDevice and getLocalDevice use this
     * reference, while some other methods call TransferControlPoint.getInstance() directly.
     */
    public void setTransferControlPoint(
            TransferControlPoint transferControlPoint)
    {
        this.mTransferControlPoint = transferControlPoint;
    }

    /**
     * Returns false for a null item, a null control point or an unknown device. Otherwise it
     * blocks until SubscribeDeviceThread has made up to three subscribe attempts, then returns
     * their outcome.
     */
    public boolean connectToDevice(DeviceItemParcelable deviceItem)
    {
        boolean isSubscribedToDevice = false;
        
        if (null != deviceItem)
        {
            String udn = deviceItem.getUdn();

            if (null == mTransferControlPoint)
            {
                return isSubscribedToDevice;
            }

            Device device = mTransferControlPoint.getDevice(udn);

            if (null != device)
            {
                // Both flags are cleared before the thread starts, so an earlier success cannot
                // end the retry loop or the wait early.
                initializeSubscribeDeviceVariable();
                
                // The FileTransport service of the device; if the device does not offer it, a null
                // Service goes to the subscribe thread.
                Service service = device.getService("urn:samsung.com:service:FileTransport:1");
                
                SubscribeDeviceThread subscribeDevice = new SubscribeDeviceThread(service);
                subscribeDevice.start();
                
                synchronized(sMutexForSubscribeDevice)
                {
                    try
                    {
                        // Rechecked under the lock, so a notify that comes before this wait cannot
                        // be lost.
                        while(!mIsSubscribeDeviceFinished)
                        {
                            sMutexForSubscribeDevice.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // Read after the finished flag was seen under the lock, so it holds the worker's
                // final result.
                isSubscribedToDevice = mIsSubscribedToDevice;
            }
        }
        
        return isSubscribedToDevice;
    }
    
    /**
     * Result of the last subscribe attempt, written by SubscribeDeviceThread.
     */
    private boolean mIsSubscribedToDevice = false;
    
    /**
     * Finished flag for the subscribe worker, guarded by sMutexForSubscribeDevice.
     */
    private boolean mIsSubscribeDeviceFinished = false;
    
    /**
     * Clears both subscribe flags before a new attempt.
     */
    private void initializeSubscribeDeviceVariable()
    {
        mIsSubscribedToDevice = false;
        
        mIsSubscribeDeviceFinished = false;
    }
    
    /**
     * Tries to subscribe to the service and signals connectToDevice when it is done.
     */
    class SubscribeDeviceThread extends Thread
    {
        private Service service;
        
        public SubscribeDeviceThread(Service service)
        {
            this.service = service;
        }
        
        @Override
        public void run()
        {
            // try to subscribe at most 3 times
            for(int subscribeDeviceCount = 1; 
                subscribeDeviceCount <= 3 
                && !mIsSubscribedToDevice; 
                subscribeDeviceCount++)
            {
                // The loop stops at the first success: fail, fail, succeed makes three calls and
                // ends true, while three failures end false.
                mIsSubscribedToDevice = mTransferControlPoint.subscribe(service);
            }
            
            // Signals the waiting caller under the shared lock.
            synchronized(sMutexForSubscribeDevice)
            {
                mIsSubscribeDeviceFinished = true;
                
                sMutexForSubscribeDevice.notifyAll();
            }
        }
    }

    /**
     * Creates the remote session, stores info under the returned id and shows a progress
     * notification. It returns null for null info or when no id comes back, and in that case
     * nothing is stored.
     */
    public String addSessionInfo(SessionInfo info)
    {

        if (null == info)
        {
            return null;
        }

        String sessionId = null;
        String message = null;

        Device localDevice = getLocalDevice();
        // The message sent with the session is the local device's UDN for an ImportRequest when
        // the local device is found, and otherwise the name of the current item, which must then
        // be non-null.
        if (null != localDevice
                && "ImportRequest".equals(info.getSenderDescription()))
            /* if local Device is WFD device and desc is ImportRequest */
        {
            message = localDevice.getUDN();
        }
        else /* if local Device is WFD and desc is something or local devcie is
              * WLAN */
        {
            message = info.getCurrentSendingItem().getName();
        }
        sessionId = createSession(info.getTargetFileShareDevice(),
                                  info.getSenderName(),
                                  message,
                                  info.getSenderDescription(),
                                  info.getTotalCount(),
                                  info.getTotalByteSize());

        if (null == sessionId)
        {
            return null;
        }

        // The id is set on info before it is stored, so the map key and info.getID() match; later
        // lookups rely on this.
        info.setID(sessionId);

        mSessions.put(sessionId, info);

        // show notification.
        if (!"ImportRequest".equals(info.getSenderDescription())
                && !info.getSenderDescription().startsWith("importTransfer"))
        {
            // Sessions described as ImportRequest or starting with importTransfer get no progress
            // notification here. The first call to getTimestampById also fixes the notification's
            // time.
            showAndUpdateNotification(info, getTimestampById(sessionId));
        }

        return sessionId;
    }

    /**
     * Hands one file to the target device for the session; it does nothing for a null device item
     * or control point.
     */
    private void sendItem(DeviceItemParcelable deviceItem, String sessionID, File file)
    {
        if (null == deviceItem || null == mTransferControlPoint)
        {
            return;
        }

        String deviceUdn = deviceItem.getUdn();

        Device device = mTransferControlPoint.getDevice(deviceUdn);

        mTransferControlPoint.transportItem(device, sessionID, file);
    }

    /**
     * This method extracts the session id from a status value of the form
     * <sessionID>:<status>.
     */
    public String getSessionIdFromStatus(String values)
    {
        // For "7:TRANSPORTING" the result is "7"; a null value or one with no colon gives null,
        // and the split is made at the first colon.
        String sessionId = null;

        if (null != values)
        {
            int colonIdx = values.indexOf(":");

            if (-1 != colonIdx)
            {
                sessionId = values.substring(0, colonIdx);
            }
        }

        return sessionId;
    }

    /**
     * This method is used to get current Device object.
     * 
     * @return current Device object.
     */
    public Device getLocalDevice()
    {
        // Finds the device in the control point's list whose UDN ends with the MAC string from
        // WiFiDirectFTUtils; the first match is returned, and null if either is missing or nothing
        // matches.
        String mac = WiFiDirectFTUtils.getMacByInterfaceName();

        WiFiDirectFTUtils.log("FileTransferManager-----mTransferControlPoint = "
                                      + mTransferControlPoint
                                      + "---mac = "
                                      + mac,
                              2);
        if (null != mTransferControlPoint && null != mac)
        {
            DeviceList deviceList = mTransferControlPoint.getDeviceList();
            Device device = null;
            int size = deviceList.size();
            WiFiDirectFTUtils.log("FileTransferManager---------size = " + size,
                                  2);

            // A linear scan; entries with a null device or UDN are skipped.
            for (int index = 0; index < size; index++)
            {
                device = deviceList.getDevice(index);
                if (device != null
                        && device.getUDN() != null
                        && device.getUDN().endsWith(mac))
                {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Restarts the session's countdown: with progress every second and a delay of 30000 ms, the
     * timeout keeps moving forward and fires only after 30 s without progress.
     */
    public void scheduleSessionTimeout(String sessionId, long delayMillis)
    {
        TimeoutRunnable timeoutProcess = mSessionsTimeOutMap.get(sessionId);
        if (null == timeoutProcess)
        {
            timeoutProcess = new TimeoutRunnable(sessionId);
            mSessionsTimeOutMap.put(sessionId, timeoutProcess);
        }

        // The pending post is removed first, so at most one instance of this runnable is waiting
        // on the handler.
        mSentTimeOutHandler.removeCallbacks(timeoutProcess);
        mSentTimeOutHandler.postDelayed(timeoutProcess, delayMillis);
    }

    /**
     * Cancels the pending timeout and forgets the runnable; unknown ids are ignored.
     */
    public void removeSessionTimeout(String sessionId)
    {
        TimeoutRunnable timeoutProcess = mSessionsTimeOutMap.get(sessionId);
        if (null != timeoutProcess)
        {
            mSentTimeOutHandler.removeCallbacks(timeoutProcess);
            mSessionsTimeOutMap.remove(sessionId);
        }
    }

    /**
     * Drops the session entry and its local-cancel flag.
     */
    private void removeSessionById(String sessionId)
    {
        // remove session information (sessionID, Device and files)
        mSessions.remove(sessionId);
        
        mSessionIsFTCCancelMap.remove(sessionId);
    }

    /**
     * Removes the timeout, session, cancel flag, notification timestamp and file-server data for
     * the id. It does not cancel the same-device timer, the notification or the database rows.
     */
    private void clearResourceBySessionId(String sessionId)
    {
        // remove timeout
        removeSessionTimeout(sessionId);

        // remove session related
        removeSessionById(sessionId);
        
        mNotificationTimeStampQueue.remove(sessionId);

        // The file server keeps its own per-session files and event streams, which are released
        // here.
        clearFileServerResource(sessionId);
    }

    /**
     * Frees the file server's state for the session; nothing happens when the control point has no
     * file server.
     */
    private void clearFileServerResource(String sessionId)
    {
        SimpleFileServer fileServer = mTransferControlPoint.getSimpleFileServer();
        if (fileServer != null)
        {
            fileServer.clearSessionFiles(sessionId);
            fileServer.clearSessionEventInputSream(sessionId);
        }
    }

    /**
     * Inserts one row per path with transfer_direction 1 and transfer_result 2.
     * updateFileStatusInDB later changes a sent file's result to 1, and
     * updateTransferResultWhenFileNotExits sets 3 for a missing file.
     */
    public void insertFilesInfoInDB(SessionInfo sessionInfo,
            ArrayList<String> list, int failedReason)
    {
        if (null != sessionInfo && null != list)
        {
            String sessionId = sessionInfo.getID();
            for (String filePathName : list)
            {
                // a contacts request stops storing the transfer results.
                if (filePathName.startsWith("contactsRequest"))
                {
                    // The loop ends at the first contactsRequest entry, so rows for the paths
                    // before it have already been inserted.
                    break;
                }

                File file = new File(filePathName);
                ContentValues value = new ContentValues();
                value.put("session_id", sessionId);
                value.put("file_path",
                        file.getAbsolutePath());
                // java.io.File.length returns 0 for a file that does not exist, so missing files
                // are stored with size 0.
                value.put("file_size", file.length());

                DeviceItemParcelable tempDevice = sessionInfo.getTargetFileShareDevice();
                // Empty strings are stored when the session has no target device.
                String deviceUuid = "";
                String deviceName = "";
                if (tempDevice != null)
                {
                    deviceUuid = tempDevice.getUdn();
                    deviceName = tempDevice.getFriendlyName();
                }
                value.put("device_uuid", deviceUuid);
                value.put("friendly_name", deviceName);
                value.put("transfer_direction",
                        1);
                value.put("transfer_result",
                        2);
                value.put("failed_reason", failedReason);
                // Only hours and minutes are stored; the row carries no date.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date date = new Date();
                value.put("complete_time", format.format(date));

                Uri apUri = WiFiDirectStore.TransferListTable.getContentUri();
                Context context = WiFiDirectFTApplication.getsContext();
                context.getContentResolver().insert(apUri, value);
            }
        }
    }
    
    /**
     * Posts a UI update to mHandler so the remote broadcast runs on the handler's thread. An index
     * other than 1001 or 1002 leaves the message's what at its obtained value, which the handler's
     * switch does not match.
     */
    public void setSendingInfoHandle(int index, Boolean finishFlag, String sessionID)
    {
        Message handleMsg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FinishFlag", finishFlag);
        bundle.putString("SessionID", sessionID);
        if(1001 == index)
        {
            handleMsg.what = 1001;
        }
        else if (1002 == index)
        {
            handleMsg.what = 1002;
        }
        handleMsg.setData(bundle);
        mHandler.sendMessage(handleMsg);
    }
    /**
     * This method process FINISHED events and refresh UI.
     */
    @Override
    public void onFinished(String sessionID, long currentLength)
    {
        // Adds currentLength to the session's sent bytes and refreshes its notification. Unlike
        // onProgress, it neither reschedules the timeout nor messages the dialog.
        WiFiDirectFTUtils.log("FileTransferManager  /onFinished \r\n sessionId = "
                + sessionID + "\r\n progress = " + currentLength, 2);
        
        SessionInfo sessionInfo = updateSentBytes(sessionID,currentLength);
        if( null != sessionInfo )
        {
            showAndUpdateNotification(sessionInfo, getTimestampById(sessionID));
        }
    }

    /**
     * This method process SENDING events and refresh notification and UI.
     */
    @Override
    public void onProgress(String sessionID, long currentLength)
    {
        // A zero or negative chunk does not restart the 30 s timeout. The bytes are still added,
        // the notification refreshed (skipped for an unknown session) and message 1001 sent to the
        // dialog.
        if(currentLength > 0)
        {
            scheduleSessionTimeout(sessionID, 30000L);
        }

        //1. update bytes   
        SessionInfo sessionInfo = updateSentBytes(sessionID,currentLength);
        
        // 2. show/update notification
        showAndUpdateNotification(sessionInfo, getTimestampById(sessionID));
        
        // Notify the dialog to update the interface
        setSendingInfoHandle(1001, false, sessionID);

    }

    /**
     * This method process progress is started event and refresh UI.
     */
    @Override
    public void onStarted(String sessionID)
    {
        // Shows the first notification for the session; an unknown id gives null, which
        // showAndUpdateNotification ignores.
        WiFiDirectFTUtils.log("FileTransferManager  /onStarted \r\n sessionId = "
                + sessionID, 2);
        
        SessionInfo sessionInfo = mSessions.get(sessionID);
        
        showAndUpdateNotification(sessionInfo, getTimestampById(sessionID));
    }

    /**
     * This method process progress is terminated events and refresh UI.
     */
    @Override
    public void onTerminated(String sessionID)
    {
        // Reached from the timeout runnables and immediateShowAllSessionSentResult. A known
        // session is reported as cancelled with reason 3 and its resources freed. The dialog is
        // told to finish even when the id is unknown.
        WiFiDirectFTUtils.log("FileTransferManager  /onTerminated",
                2);
        
        // sessionInfo is existing or not
        SessionInfo sessionInfo = mSessions.get(sessionID);
        if (null != sessionInfo)
        {
            // Reason 3 skips the first notification branch in displaySentResult and takes the
            // second, so exactly one result notification is shown.
            displaySentResult(sessionInfo, true, 3);
            clearResourceBySessionId(sessionID);
        }
        
        setSendingInfoHandle(1002, false, sessionID);
    }

    /**
     * Sends the dialog the target name, file name, formatted total size and integer percent. It
     * returns early for an unknown session or one with no current item; the target device must be
     * non-null.
     */
    private void updateSendingInfoCallBack(boolean finishFlag, String sessionID)
    {
        // step 1: try to get sessionInfo
        SessionInfo sessionInfo = mSessions.get(sessionID);

        // step 2: no change
        if (null == sessionInfo
                || null == sessionInfo.getCurrentSendingItem())
        {
            return;
        }

        // step 3: get current sending target device.
        String toWhom = sessionInfo.getTargetFileShareDevice()
                                   .getFriendlyName();

        // step 4: get current sending file name.
        String fileName = sessionInfo.getCurrentSendingItem().getName();

        // step 5: get current sending progress.
        long sentSizeL = sessionInfo.getSentByteSize();
        long totalSizeL = sessionInfo.getTotalByteSize();
        // Integer percent, truncated: 512000 of 2048000 bytes gives 25, and a total of 0 or less
        // gives 0 rather than a division by zero.
        int percentInt = totalSizeL <= 0 ? 0 : (int) (sentSizeL * 100 / totalSizeL);

        // step 6: get totalByteSize.
        String totalSizeStr = Formatter.formatFileSize(WiFiDirectFTApplication.getsContext(), 
                                                                    totalSizeL);

        // step 7: send message to FTCSendDialog进程 to refresh UI.
        if (null != mSendingInfoCallbacks)
        {
            // Every beginBroadcast is paired with finishBroadcast. Broadcasts are serialized on
            // the callback list, which keeps them from nesting. A RemoteException from one
            // callback does not stop the others.
            synchronized (mSendingInfoCallbacks)
            {
                // N is the number of registered callbacks, and getBroadcastItem is valid only
                // until the matching finishBroadcast.
                final int N = mSendingInfoCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++)
                {
                    try
                    {
                        // A RemoteException from one callback is logged and the loop carries on
                        // with the rest.
                        mSendingInfoCallbacks.getBroadcastItem(i)
                                             .updateSendingInfo(sessionID,
                                                                   finishFlag,
                                                                   toWhom,
                                                                   fileName,
                                                                   totalSizeStr,
                                                                   percentInt);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                mSendingInfoCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Asks every registered sending dialog to close for sessionID, passing bForced through. It is
     * called directly and via handler messages 1002 and 1005.
     */
    public void finishFTCSendDialogOnTerminated(String sessionID, boolean bForced)
    {
        WiFiDirectFTUtils.log("FileTransferManager  /finishFTCSendDialogOnTerminated \r\n sessionId = "
                + sessionID + "\r\n bForced = " + bForced, 2);

        // step 1: send message to FTCSendDialog进程 to refresh UI.
        if (null != mSendingInfoCallbacks)
        {
            // The same broadcast pattern as updateSendingInfoCallBack, on the same lock.
            synchronized (mSendingInfoCallbacks)
            {
                final int N = mSendingInfoCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++)
                {
                    try
                    {
                        mSendingInfoCallbacks.getBroadcastItem(i)
                                             .finishFTCSendDialog(sessionID, bForced);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                mSendingInfoCallbacks.finishBroadcast();
            }
        }
    }
    
    /**
     * This method is used to show and update notification.
     */
    private void showAndUpdateNotification(SessionInfo sessionInfo,
            long timeStamp)
    {
        // Posts or replaces the session's ongoing upload notification. The session id must parse
        // as a decimal int, because it is used both as the notification id and as the
        // PendingIntent request code. A null session returns at once.
        WiFiDirectFTUtils.log("FileTransferManager/showAndUpdateNotification: sessionInfo "
                + sessionInfo, 2);

        if (null == sessionInfo)
        {
            return;
        }

        Context context = WiFiDirectFTApplication.getsContext();
        // step 1: get notification manager
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // step 2: set notification ContentText
        int currentProgress = currentProgress(sessionInfo);
        StringBuffer sb = new StringBuffer();
        sb.append(currentProgress);
        sb.append("%");
        String currentProgressStr = sb.toString();
        // The title is a string resource followed by the current file's name, so the current
        // sending item must be non-null.
        String title = context.getResources().getString(2131165241)
                                   + " "
                                   + sessionInfo.getCurrentSendingItem()
                                                .getName();

        // step 3: set PendingIntent
        Intent intent = createIntentForNotification(context, sessionInfo);

        // ID, Request code
        int latestId = Integer.parseInt(sessionInfo.getID());

        // A distinct request code per session keeps their PendingIntents apart, and
        // FLAG_UPDATE_CURRENT replaces the extras so a tap opens the dialog with the latest
        // progress.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                latestId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentInfo(currentProgressStr);
        long progressMax = sessionInfo.getTotalByteSize();
        long progressCur = sessionInfo.getSentByteSize();
        // setProgress takes ints, so both values are halved together until each fits:
        // 6,000,000,000 total and 3,000,000,000 sent become 1,500,000,000 and 750,000,000 after
        // two shifts, keeping the 50% ratio.
        while (progressMax > Integer.MAX_VALUE || progressCur > Integer.MAX_VALUE)
        {
            progressMax >>= 1;
            progressCur >>= 1;
        }
        notificationBuilder.setProgress((int) progressMax, (int) progressCur, false);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        // The stored first timestamp keeps the notification's time fixed across updates.
        notificationBuilder.setWhen(timeStamp);
        // Ongoing, so the user cannot swipe it away while the send runs.
        notificationBuilder.setOngoing(true);

        // The same id replaces the session's earlier notification instead of adding a new one.
        mNotificationManager.notify(latestId,
                notificationBuilder.getNotification());
    }

    // build the Intent used by the notification's PendingIntent
    private Intent createIntentForNotification(Context context,
            SessionInfo sessionInfo)
    {
        // Builds the extras FTCSendDialog needs to show this session's state when opened from the
        // notification.
        Intent intent = new Intent(context, FTCSendDialog.class);

        String sessionId = sessionInfo.getID();

        String toWhom = sessionInfo.getTargetFileShareDevice()
                                   .getFriendlyName();

        String fileName = sessionInfo.getCurrentSendingItem().getName();

        // get totalByteSize.
        String totalSizeStr = Formatter.formatFileSize(context,
                                                       sessionInfo.getTotalByteSize());

        // send Intent to FTCSendDialog
        intent.putExtra("SessionID", sessionId);
        intent.putExtra("TargetDevice", toWhom);
        intent.putExtra("FileName", fileName);
        intent.putExtra("TotalSize", totalSizeStr);
        intent.putExtra("PercentInt", currentProgress(sessionInfo));
        // NEW_TASK is needed because the application context is not an activity; CLEAR_TOP reuses
        // an existing dialog instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Returns the truncated integer percent sent: 999 of 1000 bytes gives 99, and a total of 0 or
     * less gives 0.
     */
    private int currentProgress(SessionInfo sessionInfo)
    {
        long sentByteSize = sessionInfo.getSentByteSize();

        long totalByteSize = sessionInfo.getTotalByteSize();

        if (totalByteSize <= 0)
        {
            return 0;
        }
        else
        {
            return (int) (sentByteSize * 100 / totalByteSize);
        }
    }
    
    /**
     * Sends the handler a success or failure message and shows the result notification. The
     * success count comes from the database, not from sentCount.
     */
    private void displaySentResult(SessionInfo sessionInfo,
                                   boolean isCanceled,
                                   int failedReasonInt)
    {
        if (null != sessionInfo)
        {
            int totalCount = sessionInfo.getTotalCount();
            // get the count which are success transfered from DB
            int successCnt = (Integer) WiFiDirectFTUtils.queryTransferResultFromDB(sessionInfo.getID(),
                    1).get(0);
            // Clamped at zero: a total of 3 with 5 successes in the database gives 0 failures, not
            // -2.
            int failedCnt = totalCount - successCnt;
            if(failedCnt < 0) // if the failure count is below zero, assume zero.
            {
                failedCnt = 0;
            }
            //show the result of send

            Message handleMsg;
            // Success requires an uncancelled session whose sentCount equals totalCount. Any other
            // case sends 1004 with the failed count, the session and the reason.
            if( !isCanceled && (sessionInfo.getSentCount() == sessionInfo.getTotalCount()) )
            {
                handleMsg = mHandler.obtainMessage(1003);
            }
            else
            {
                handleMsg = mHandler.obtainMessage(1004);
                handleMsg.arg1 = failedCnt;
                handleMsg.obj = sessionInfo;
                handleMsg.arg2 = failedReasonInt;
            }
            mHandler.sendMessage(handleMsg);
            
            // No notification in this branch for an ImportRequest refused with reason 2 (that case
            // opens a dialog in the handler), or for reason 3, which is shown by the block below.
            if ((sessionInfo.getSenderDescription().equals("ImportRequest") && failedReasonInt == 2) || failedReasonInt == 3)
            {
                // do not display notification when after show error info
            }
            else
            {
                WiFiDirectFTUtils.displayResultOnlyByNotification(Integer.parseInt(sessionInfo.getID()), 
                                                                 successCnt, 
                                                                 failedCnt, 
                                                                 1, 
                                                                 sessionInfo.getTargetFileShareDevice().getFriendlyName(),
                                                                 failedReasonInt);
            }
            
            // The reason 3 path, taken by onTerminated, gets its single notification here.
            if(failedReasonInt == 3)
            {
                // for show the result of a connect error
                WiFiDirectFTUtils.displayResultOnlyByNotification(Integer.parseInt(sessionInfo.getID()), 
                                                                 successCnt, 
                                                                 failedCnt, 
                                                                 1, 
                                                                 sessionInfo.getTargetFileShareDevice().getFriendlyName(),
                                                                 failedReasonInt);
            }
        }
    }
    

    /**
     * Treats progress as an increment, not a running total: two calls of 4096 give 8192. It
     * returns null for an unknown id, and callers must allow for that.
     */
    private SessionInfo updateSentBytes(String sessionId, long progress)
    {
        SessionInfo sessionInfo = mSessions.get(sessionId);
        if (null != sessionInfo)
        {
            long oldBytes = sessionInfo.getSentByteSize();
            sessionInfo.setSentByteSize(oldBytes + progress);
        }
        
        return sessionInfo;
    }
    
    /**
     * Stores the current time on the first request for a session and returns that same value on
     * every later call until cleanup removes it.
     */
    private long getTimestampById(String sessionId)
    {
        Long timestamp = mNotificationTimeStampQueue.get(sessionId);
        if( null == timestamp )
        {
            timestamp = System.currentTimeMillis();
            mNotificationTimeStampQueue.put(sessionId, timestamp);
        }
        
        return timestamp;
    }
    
    /**
     * Sets the file's row to result 1 with the current time. It matches on session id and absolute
     * path, which is the same form insertFilesInfoInDB stored.
     */
    private void updateFileStatusInDB(File file, String sessionId)
    {
        WiFiDirectFTUtils.log("FileTransferManager updateFileStatusInDB()\r\n mFile = " + file 
                + "\r\n sessionId = " + sessionId, 2);
        if (file != null)
        {
            Uri apUri = WiFiDirectStore.TransferListTable.getContentUri();
            
            String whereString = "session_id = ? and file_path = ? ";

            String[] whereArgs = { sessionId, file.getAbsolutePath() };

            ContentValues values = new ContentValues();
            values.put("transfer_result",
                    1);

            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            values.put("complete_time", format.format(date));

            Context context = WiFiDirectFTApplication.getsContext();

            context.getContentResolver().update(apUri,
                                                values,
                                                whereString,
                                                whereArgs);
        }
    }
    
    /**
     * Picks the first file not yet counted as sent (index sentCount, clamped to the last index)
     * and returns 5 if it no longer exists, otherwise 2. With 3 files and sentCount 3 the index is
     * 2; the list must hold at least one path.
     */
    private int updateFailedFilesReasonWhenError(SessionInfo sessionInfo)
    {
        int failedReason = 2;

        // step 1: get the first file is not successed transferred.
        ArrayList<String> sendFilesList = sessionInfo.getSendItemList();

        // step 2: get failedCount
        int sentCount = sessionInfo.getSentCount();
        if (sentCount < 0)
        {
            sentCount = 0;
        }
        else if (sendFilesList.size() <= sentCount)
        {
            sentCount = sendFilesList.size() - 1;
        }

        // step 4: get failed file name
        String filePathName = sendFilesList.get(sentCount);
        File file = new File(filePathName);
        if (!file.exists())
        {
            failedReason = 5;
        }

        return failedReason;
    }
    
    /**
     * Sets result 3 on the row for a file that was gone when its turn came; a null session id does
     * nothing.
     */
    private void updateTransferResultWhenFileNotExits(String sessionID, String filePath)
    {
        if (null != sessionID)
        {
            Uri uri = WiFiDirectStore.TransferListTable.getContentUri();
            String[] selectionArgs = { sessionID, filePath };
            final String where = "session_id =? and file_path =? ";

            ContentValues values = new ContentValues();
            values.put("transfer_result",
                    3);

            WiFiDirectFTApplication.getsContext().getContentResolver()
                                   .update(uri, values, where, selectionArgs);
        }
    }
    
    /**
     * Bound to the thread that builds the singleton. It runs UI work: 1001 updates the dialog,
     * 1002 and 1005 close it, and 1003 and 1004 show the send result.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1001:
                     // The FinishFlag and SessionID keys match those written by
                     // setSendingInfoHandle.
                     updateSendingInfoCallBack(msg.getData().getBoolean("FinishFlag"), msg.getData().getString("SessionID"));
                     break;
                case 1002:
                     finishFTCSendDialogOnTerminated(msg.getData().getString("SessionID"), msg.getData().getBoolean("FinishFlag"));
                     break;    
                case 1003:
                     WiFiDirectFTUtils.log("FileTransferManager handleMessage() SHOW_SEND_RESULT_SUCCESS", 2);
                     // A plain success toast; the arguments carry no session data.
                     WiFiDirectFTUtils.displayResultOnlyByToast(1, false, 0);
                     break;    
                case 1004:
                    {
                        WiFiDirectFTUtils.log("FileTransferManager handleMessage() SHOW_SEND_RESULT_FAILED msg.arg1 = "
                                + msg.arg1, 2);
                        SessionInfo sessionInfo = (SessionInfo) msg.obj;
                        // For an ImportRequest, a refusal (reason 2) opens the receive-confirm
                        // dialog in refuse mode, but only when Wi-Fi Direct is not connected;
                        // other import failures show nothing here. Other sessions get a failure
                        // toast with the failed count.
                        if ("ImportRequest".equals(sessionInfo.getSenderDescription()))
                        {
                            if (2 == msg.arg2)
                            {
                                Context context = WiFiDirectFTApplication.getsContext();
                                Intent intent = new Intent(context,FTSReceiveConfirmDialog.class);
                                intent.putExtra("direction", "refuse");
                                intent.putExtra("SenderFriendlyName", sessionInfo.getTargetFileShareDevice().getFriendlyName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if(!WiFiDirectFTUtils.isWiFiDirectConnected())
                                {
                                    context.startActivity(intent);
                                }
                            }
                        }
                        else
                        {
                            WiFiDirectFTUtils.displayResultOnlyByToast(1, true, msg.arg1);
                        }
                     }
                     break;
                case 1005:
                     {
                        // Posted with a 1000 ms delay by handleReadyAndFinishedStatus; the object
                        // is the session id.
                        String sessionId = (String)msg.obj;
                        finishFTCSendDialogOnTerminated(sessionId, false);
                     }
                     break;
                default:
                    super.handleMessage(msg);
             }
        }
    };
    
    /**
     * Recurses over files that vanished before sending: a missing file is marked with result 3 and
     * the next one is tried. With [a, b, c] and b deleted, after a's FINISHED, c is sent at once.
     * Each missing file adds one level of recursion.
     */
    private void handleReadyAndFinishedStatus(SessionInfo sessionInfo,
            String transferStatusNewValue)
    {
        WiFiDirectFTUtils.log("FileTransferManager/handleReadyAndFinishedStatus : Get response "
                + transferStatusNewValue + " from FTS ", 2);
        
        // When every file is done, the session is closed remotely and cleaned up locally. Import
        // transfers broadcast a clear-data intent and cancel their notification; other sessions
        // show the send result.
        Context context = WiFiDirectFTApplication.getsContext();
        
        // get files list
        if (sessionInfo.isAllFileTransfered())
        {
            // delete sessionId
            closeSession(sessionInfo.getTargetFileShareDevice(), sessionInfo.getID());
            
            // delete other related information
            clearResourceBySessionId(sessionInfo.getID());

            // if desc is importTransfer,notify the FTS delete the imported
            // contacts and the canceled flag.
            if (sessionInfo.getSenderDescription()
                           .startsWith("importTransfer"))
            {
                // The broadcast carries the session id so the receiver can delete the data
                // imported for this session.
                Intent deleteIntent = new Intent("android.action.CLEAR_DATA_FROM_DB");
                deleteIntent.putExtra("SessionID",
                                      String.valueOf(sessionInfo.getID()));
                context.sendBroadcast(deleteIntent);
                
                WiFiDirectFTUtils.cancelNotificationById(Integer.parseInt(sessionInfo.getID()));
            }
            else
            {
                displaySentResult(sessionInfo, false, 0);
            }
            // The dialog is asked to finish now and again 1000 ms later through message 1005.
            finishFTCSendDialogOnTerminated(sessionInfo.getID(), false);
            // finish the send dialog again after a short delay
            Message handleMsgUpUi = Message.obtain(mHandler, 1005, sessionInfo.getID());
            mHandler.sendMessageDelayed(handleMsgUpUi, 1000L);
        }
        else
        {
            // getFileAndMoveNext advances the session's position, so each recursive call moves on
            // to the next file.
            File file = sessionInfo.getFileAndMoveNext();
            if (null != file && file.exists())
            {
                // send next file to the newly
                sendItem(sessionInfo.getTargetFileShareDevice(),
                         sessionInfo.getID(),
                         file);
            }
            else
            {
                // A null file triggers the retry without a database update.
                if(null != file)
                {
                    // update the failed files and show the result if needed
                    updateTransferResultWhenFileNotExits(sessionInfo.getID(), file.getAbsolutePath());
                }
                
                handleReadyAndFinishedStatus(sessionInfo,transferStatusNewValue);
            }
        }
    }
    
    /**
     * TRANSPORTING is only logged. CANCELED and ERROR each free the session's resources, report
     * the result as cancelled with a reason, and close the dialog.
     */
    private void handleOtherStatus(String sessionId, SessionInfo sessionInfo,
            String transferStatusNewValue)
    {
        // handle other change
        if (transferStatusNewValue.endsWith("TRANSPORTING"))
        {
            WiFiDirectFTUtils.log("FileTransferManager/handleOtherStatus : Get response "
                                          + "TRANSPORTING from FTS ",
                                  2);
            // not handled now
        }
        else if (transferStatusNewValue.endsWith("CANCELED"))
        {
            WiFiDirectFTUtils.log("FileTransferManager/handleOtherStatus : Get response "
                                          + "CANCELED from FTS ", 2);
            
            // Also called inside clearResourceBySessionId below.
            clearFileServerResource(sessionId);

            // A session absent from mSessionIsFTCCancelMap was not cancelled through
            // cancelSession, so the cancel is put down to the receiver with reason 2.
            int failedReasonInt = 1;
            if (!mSessionIsFTCCancelMap.containsKey(sessionId))
            {
                failedReasonInt = 2;
                WiFiDirectFTUtils.log("FileTransferManager handleOtherStatus() cancel by receiver", 2);
            }
            
            // Must come after the map check above, because removeSessionById clears the cancel
            // flag.
            clearResourceBySessionId(sessionId);

            // show notification Send File Cancelled
            displaySentResult(sessionInfo, true, failedReasonInt);
            // Closes the sending dialog for this session.
            finishFTCSendDialogOnTerminated(sessionId, false);
        }
        else if (transferStatusNewValue.endsWith("ERROR"))
        {
            WiFiDirectFTUtils.log("FileTransferManager/handleOtherStatus : Get response "
                            + "ERROR from FTS ", 2);
            // Computed before cleanup; the session object stays usable afterwards because it is
            // held locally, not looked up again.
            int failedReasonInt = updateFailedFilesReasonWhenError(sessionInfo);
            clearResourceBySessionId(sessionId);
            // show notification of Sending File Failed
            displaySentResult(sessionInfo, true, failedReasonInt);
            finishFTCSendDialogOnTerminated(sessionId, false);
        }
    }

    /**
     * Arms a timer on mHandler, not mSentTimeOutHandler, that ends every session to the same
     * device. Nothing is posted when the session or its device UDN is unknown.
     */
    public void scheduleSameTargetSessions( String sessionId, long delayMillis)
    {
        String udn = getTargetUdnBySessionId(sessionId);
        if( null != udn )
        {
            SameTargetSessionsTimeOutRunnable sameTargetRunnable = new SameTargetSessionsTimeOutRunnable(udn);
            mSameTargetSessionsTimeOutMap.put(udn, sameTargetRunnable);
            mHandler.postDelayed(sameTargetRunnable, delayMillis);
        }
    }
    /**
     * Cancels the runnable last stored for the session's device UDN; the map entry itself stays.
     */
    public void removeSameTargetSessionsTimeOut(String sessionId)
    {
        String udn = getTargetUdnBySessionId(sessionId);
        SameTargetSessionsTimeOutRunnable sameTargetRunnable = mSameTargetSessionsTimeOutMap.get(udn);
        if(null != sameTargetRunnable)
        {
            mHandler.removeCallbacks(sameTargetRunnable);
        }
    }
    /**
     * Returns the UDN of the session's target device, or null when the session or device is
     * unknown.
     */
    public String getTargetUdnBySessionId(String sessionId)
    {
        String udn = null;
        SessionInfo info = mSessions.get(sessionId);
        if (null != info)
        {
            DeviceItemParcelable devItem = info.getTargetFileShareDevice();

            if (null != devItem)
            {
                udn = devItem.getUdn();
            }
        }
        return udn;
    }
}
