/*
 * Runs the receive side of a Wi-Fi Direct file transfer as a sticky service and turns transfer
 * events into notifications, toasts, database counts and calls to bound clients.
 * TransferDeviceManager posts numbered messages to FTSServiceHandler, whose handlers redraw a
 * per-session progress notification, record results and push progress to each
 * IReceivingInfoCallback registered through mBinder. mReceiver takes the user's accept, refuse and
 * timeout decisions from the dialogs, plus Wi-Fi and P2P state changes, and forwards them to the
 * manager. The handler and receiver share mNotificationTimeStampQueue and mCurrTransferItem.
 * onCreate must install the handler before onStartCommand starts the manager, and onDestroy
 * reports any transfer that was left half done.
 */
package com.huawei.android.wfdft.fts.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.FTSSessionInfo;
import com.huawei.android.wfdft.common.TransferItem;
import com.huawei.android.wfdft.common.WiFiDirectFTApplication;
import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.fts.manager.SenderInfo;
import com.huawei.android.wfdft.fts.manager.TransferDeviceManager;
import com.huawei.android.wfdft.ui.FTSReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.FTSReceiveDialog;
import com.huawei.android.wfdft.ui.IReceivingInfoCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.cybergarage.net.HostInterface;

/**
 * Both the handler and the receiver run on the main thread, so the maps and fields below are
 * touched from a single thread; only the binder methods run elsewhere.
 */
public class FTSService extends Service  {


    /**
     * Singleton taken in onCreate and handed to TransferDeviceManager.destroyInstance in
     * onDestroy; it is null until onCreate runs.
     */
    private TransferDeviceManager mTransferDeviceManager = null;
    /**
     * Built inside onCreate, so it is bound to the main looper, and every manager event is handled
     * there in the order it was posted.
     */
    private FTSServiceHandler handler = null;
    private NotificationManager mNotificationMgr = null;

    /**
     * Maps a session id to the notification time first set by handleReadySession. Progress events
     * redraw the notification only while a positive entry exists. Finish, failure, cancel and
     * dialog timeout remove the entry, so a progress event that arrives late cannot bring back a
     * notification that was already cancelled.
     */
    private HashMap<String,Long> mNotificationTimeStampQueue = new HashMap<String, Long>();
    /**
     * Clients registered through mBinder; every broadcast over it must pair beginBroadcast with
     * finishBroadcast.
     */
    private final RemoteCallbackList<IReceivingInfoCallback> mCallbacks = new RemoteCallbackList<IReceivingInfoCallback>();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding only hands out the stub; the manager is started by onStartCommand, not by a
        // bind.
        return mBinder;
    }

    /**
     * Handles the app's own dialog actions and the system Wi-Fi and P2P actions, both registered
     * in registerBroadcastReceiver. Session ids arrive as strings and are parsed with
     * Integer.valueOf because they double as notification ids, so a non-numeric id throws
     * NumberFormatException here.
     */
    private BroadcastReceiver mReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WiFiDirectFTUtils.log("FTSService/FTSService/onReceive:"+action, Log.DEBUG);
            if ("android.intent.action.AGREE_RECEIVE_FILES".equals(action))
            {
                WiFiDirectFTUtils.log("FTSService/onReceive: sessionid = "+intent.getStringExtra("SessionID"), Log.VERBOSE);
                // Cancels the confirm notification, stops the pending session timeout and queues
                // the session as confirmed. The order matters: the session must no longer be able
                // to time out once it is accepted.
                WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(intent.getStringExtra("SessionID")));
                mTransferDeviceManager.removeSessionTimeout(intent.getStringExtra("SessionID"));
                mTransferDeviceManager.addToConfirmedQueue(intent.getStringExtra("SessionID"));
            }
            else if ("android.intent.action.REFUSE_RECEIVE_FILES".equals(action))
            {
                WiFiDirectFTUtils.log("FTSService/onReceive: failedCount = "+intent.getIntExtra("FailedCount", 0), Log.DEBUG);
                // A refusal shows the failed count from the extra, then marks the session CANCELED
                // so the manager drops it.
                WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(intent.getStringExtra("SessionID")));
                WiFiDirectFTUtils.displayResultOnlyByToast(2, true, intent.getIntExtra("FailedCount", 0));
                mTransferDeviceManager.removeSessionTimeout(intent.getStringExtra("SessionID"));
                mTransferDeviceManager.setServiceTransferStatus(intent.getStringExtra("SessionID"), "CANCELED");
            }
            else if ("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT".equals(action))
            {
                WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(intent.getStringExtra("SessionID")));
                // The confirm dialog timed out, so every file counts as not received; the finish
                // broadcast closes any confirm dialog that is still open.
                WiFiDirectFTUtils.displayResultOnlyByToast(2, true, intent.getIntExtra("TotalCount", 0));
                Intent theIntent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
                sendBroadcast(theIntent);
            }
            else if("android.intent.action.TRANSPORT_DIALOG_TIMEOUT".equals(action))
            {
                String senderName = intent.getStringExtra("SenderFriendlyName");
                String sessionId = intent.getStringExtra("SessionID");
                int totalCount = intent.getIntExtra("TotalCount", 0);
                int successCnt = intent.getIntExtra("SuccessCount", 0);
                // The failed count is clamped at zero, so a success count above the total cannot
                // go negative: total 5 and success 7 give -2, which becomes 0.
                int failedCnt = totalCount - successCnt;
                failedCnt = failedCnt < 0 ? 0 : failedCnt;
                String sendFriendlyName = intent.getStringExtra("SenderFriendlyName");
                // Closes the receive dialogs, records the counts, drops the timestamp so later
                // progress cannot redraw the notification, shows the result, and clears
                // mCurrTransferItem so onDestroy does not report this session a second time.
                removeFTSReceiveDialog(sessionId,false);
                WiFiDirectFTUtils.storeTransferCountInfoToDB(sessionId,totalCount, failedCnt, 3, 2, sendFriendlyName);
                mNotificationTimeStampQueue.remove(sessionId);
                WiFiDirectFTUtils.log("FTSService onReceive() WiFiDirectFTUtils.TRANSPORT_DIALOG_TIMEOUT\r\n" +
                        " failedCnt = " + failedCnt + "\r\n" +
                        " successCnt = " + successCnt + "\r\n" +
                        " totalCount = " + totalCount  , Log.VERBOSE);
                WiFiDirectFTUtils.displayByToastAndNotification(sessionId, successCnt, failedCnt , 2 ,true,senderName,  3);
                mCurrTransferItem = null;
            }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Once the Wi-Fi network connects, the friendly name is refreshed from the P2P
                // device last stored by the THIS_DEVICE_CHANGED branch. That device is null until
                // the first such broadcast arrives, hence the check.
                if(networkInfo.isConnected())
                {
                    WifiP2pDevice device = mTransferDeviceManager.getWifiP2pDevice();
                    if(device != null)
                    {
                        String primaryDeviceType = device.primaryDeviceType;
                        WiFiDirectFTUtils.log("FTSService------type = " + primaryDeviceType,Log.VERBOSE);
                        if (WiFiDirectFTUtils.isTaletDevice())
                        {
                        }
                        mTransferDeviceManager.setFriendlyName(device.deviceName,primaryDeviceType);
                    }
                }
            }
            else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(
                        WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                // Stores the device before reading from it, so the network branch above can reuse
                // it later.
                mTransferDeviceManager.setWifiP2pDevice(device);
                String primaryDeviceType = device.primaryDeviceType;
                if (WiFiDirectFTUtils.isTaletDevice())
                {
                }
                WiFiDirectFTUtils.log("FTSService------type = " + primaryDeviceType,Log.VERBOSE);
                mTransferDeviceManager.setFriendlyName(device.deviceName,primaryDeviceType);
            }
            else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Passes only the connected flag of the P2P group state to the manager.
                mTransferDeviceManager.setWifiP2pStatus(networkInfo.isConnected());
            }
            else if ("android.intent.action.AGREE_IMPORT".equals(action))
            {
                // Unlike an accepted receive, an accepted import only clears its notification and
                // timeout; it is not added to the confirmed queue here.
                WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(intent.getStringExtra("SessionID")));
                mTransferDeviceManager.removeSessionTimeout(intent.getStringExtra("SessionID"));
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent("android.wifidirect.action.START_FTS_SERVICE");
        // Tells other components that the service is starting before any of its state is built.
        sendBroadcast(intent);
        mTransferDeviceManager = TransferDeviceManager.getInstance();
        // Makes the first start command call mTransferDeviceManager.start(); later start commands
        // only refresh nothing.
        mReboot = true;
        handler = new FTSServiceHandler();
        // The handler must be installed before start() runs in onStartCommand, otherwise early
        // events would have nowhere to go.
        mTransferDeviceManager.setEventHandler(handler);
        mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        registerBroadcastReceiver();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service. In that case only the
        // P2P flag is cleared; the manager is not started, and mReboot stays set for the next real
        // intent.
        if (intent != null) {
        	if (mReboot)
        	{
        		// The "wifidirectConnected" extra sets both the shared HostInterface flag and
        		// mWifidrectConnected, which sessionCreated reads to decide whether to accept
        		// without asking.
        		if (intent.getBooleanExtra("wifidirectConnected", false))
        		{
                    HostInterface.setmP2pConnected(true);
        			mWifidrectConnected = true;
        		}
        		else
        		{
                    HostInterface.setmP2pConnected(false);
        			mWifidrectConnected = false;
        		}
        		// Runs once per service instance, because mReboot is cleared right after.
        		mTransferDeviceManager.start();
        	}
            mReboot = false;
        } else {
            HostInterface.setmP2pConnected(false);
        }
        return Service.START_STICKY;
    }
    /**
     * Posted by onDestroy to report a transfer that was still running. mCurrTransferItem is
     * non-null only while the last progress event showed fewer bytes downloaded than the total.
     */
    private Runnable mShowInfoWhenNetErr = new Runnable() {
        @Override
        public void run () {

            int successCnt = 0;
            int totalCount = 0;
            int failedCnt = 0;
            String freindlyName = null;
            int taskIndex = 0;
            WiFiDirectFTUtils.log("FTSService /run(): mCurrTransferItem = " + String.valueOf(mCurrTransferItem), Log.VERBOSE);
            if (mCurrTransferItem != null) {
                SenderInfo senderInfo = mCurrTransferItem.getSenderInfo();
                if (senderInfo != null) {
                    String sessionId = senderInfo.getSenderSessionID();
                    totalCount = senderInfo.getTotalCount();
                    taskIndex  = mCurrTransferItem.getFileIndex();
                    // Index 0 of the stored result is the success count. When both the first and
                    // second entries are zero, nothing is reported.
                    ArrayList<Integer> resultList = WiFiDirectFTUtils.queryTransferResultFromDB(sessionId, 2);
                    successCnt = resultList.get(0);
                    if (0 == successCnt && 0 == resultList.get(1))
                    {
                        return;
                    }
                    // For example, a total of 10 with 4 successes stores and shows 6 failed; a
                    // negative difference is clamped to 0.
                    failedCnt = totalCount - successCnt;
                    failedCnt = failedCnt < 0 ? 0 : failedCnt;
                    freindlyName = senderInfo.getFriendlyName();
                    WiFiDirectFTUtils.storeTransferCountInfoToDB(sessionId, totalCount, failedCnt, 3, 2, freindlyName);
                    WiFiDirectFTUtils.log("FTSService run() FTSService is closed\r\n" +
                            " failedCnt = " + failedCnt + "\r\n" +
                            " successCnt = " + successCnt + "\r\n" +
                            " totalCount = " + totalCount , Log.VERBOSE);
                    WiFiDirectFTUtils.displayByToastAndNotification(sessionId, successCnt, failedCnt , 2 ,true,senderInfo.getFriendlyName(),  3);
                    // After the running session is reported, confirmed sessions that never started
                    // are reported as well.
                    showNoActiveSessionNotification();
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        // Teardown runs in this order: close the confirm dialogs, force-remove every receive
        // dialog, destroy the manager singleton, clear the timestamps, then cancel the session
        // notifications.
        Intent theIntent = new Intent("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
        sendBroadcast(theIntent);
        removeFTSReceiveDialog(null, true);
        TransferDeviceManager.destroyInstance();
        mNotificationTimeStampQueue.clear();
        try{
            // A NullPointerException raised while cancelling is logged, so it cannot stop the rest
            // of the teardown.
            cancelAllCreateSessionNotifications();
        }
        catch(NullPointerException e){
            WiFiDirectFTUtils.log("FTSService/onDestroy(): null in cancelAllCreateSessionNotifications().", Log.INFO);
        }
        if (handler != null)
        {
            // The runnable runs on the main looper after onDestroy has returned, so it sees
            // mCurrTransferItem as it was left at destroy time.
            handler.post(mShowInfoWhenNetErr); 
        }
        // Stopping the manager runs on its own thread so that onDestroy does not block the main
        // thread; an exception there is only printed.
        Thread stopDeviceThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                        mTransferDeviceManager.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        });
        stopDeviceThread.setName("stop devices worker");
        stopDeviceThread.start();
        if (mReceiver != null) { 
            // Both registrations share this one receiver object, so a single unregister call
            // removes both.
            unregisterReceiver(mReceiver); 
        }
        WiFiDirectFTUtils.log("FTSService/onDestroy(): FTS service is destoryed.", Log.INFO);
        super.onDestroy();
        
    }
    /**
     * Records every session in the confirmed queue as fully failed, storing the total in both
     * count slots, and posts a notification showing 0 received out of the total.
     */
    private void showNoActiveSessionNotification()
    {
        if (mTransferDeviceManager != null)
        {
            LinkedList<FTSSessionInfo> confirmedSessionQueue = mTransferDeviceManager.getConfirmedSessionsQueue();
            if (confirmedSessionQueue != null)
            {
                // Iterates over a copy, so changes the manager makes to its queue during the loop
                // cannot break the iteration.
                LinkedList<FTSSessionInfo> listCopy = new LinkedList<FTSSessionInfo>(confirmedSessionQueue);
                for(FTSSessionInfo sessionInfo : listCopy)
                {
                    SenderInfo senderInfo = sessionInfo.getSender();
                    if (senderInfo != null)
                    {
                        String sessionId = senderInfo.getSenderSessionID();
                        if (sessionId != null)
                        {
                            int totalCnt = senderInfo.getTotalCount();
                            String freindlyName = senderInfo.getFriendlyName();
                            WiFiDirectFTUtils.storeTransferCountInfoToDB(sessionId,totalCnt,totalCnt,3, 2,freindlyName);
                            // Integer.parseInt needs the session id to be a decimal int, the same
                            // requirement as the notification ids.
                            WiFiDirectFTUtils.displayResultOnlyByNotification(Integer.parseInt(sessionId), 0, totalCnt, 2, senderInfo.getFriendlyName(), 3);
                        }
                    }
                }
            }
        }
    }
    /**
     * The app's own actions and the system Wi-Fi actions are registered separately, because the
     * system broadcasts are not sent with the app permission.
     */
    private void registerBroadcastReceiver() {
        if (mReceiver != null) { 
            IntentFilter intentFilter = new IntentFilter("android.intent.action.AGREE_RECEIVE_FILES"); 
            intentFilter.addAction("android.intent.action.REFUSE_RECEIVE_FILES");
            intentFilter.addAction("android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT");
            intentFilter.addAction("android.intent.action.TRANSPORT_DIALOG_TIMEOUT");
            intentFilter.addAction("android.intent.action.AGREE_IMPORT");
            // The app's own actions come only from senders holding the interface permission.
            registerReceiver(mReceiver, intentFilter, "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
            intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            // No permission is required here, since these actions come from the platform.
            registerReceiver(mReceiver, intentFilter); 
        } 
    }

    /**
     * Builds the result from the database success count at index 0. Here the failed count is the
     * plain difference, so a total of 3 with 1 success gives 2 failed.
     */
    private void displayReceiveResult(String sessionId, int totalCnt, String freindlyName)
    {
        ArrayList<Integer> resultList = WiFiDirectFTUtils.queryTransferResultFromDB(sessionId, 2);
        int successCnt = resultList.get(0);
        int failedCnt = totalCnt - successCnt;
        WiFiDirectFTUtils.log("FTSService displayReceiveResult() failedCnt = " + failedCnt + "\r\n" +
                " successCnt = " + successCnt + "\r\n" +
                " totalCnt = " + totalCnt, Log.VERBOSE);
        WiFiDirectFTUtils.displayByToastAndNotification(sessionId, successCnt, failedCnt , 2 ,true,freindlyName,  0);
    }

    /**
     * Draws or replaces the ongoing progress notification for one session. Its id and its
     * PendingIntent request code are both the session id, so each session keeps its own
     * notification and its own dialog intent.
     */
    private void showOrUpdateNotification(SenderInfo senderInfo, String filePath, int index, long timeStampObj) {
        String progressText = getFormatProgressText(senderInfo.getDownloadSize(),
                senderInfo.getTotalSize());
        String title = getResources().getString(R.string.txt_startactivity_notification_receive, WiFiDirectFTUtils.getFileSavedPath(filePath));
        Intent intent = new Intent(this, FTSReceiveDialog.class);
        intent.putExtra("SessionID", senderInfo.getSenderSessionID());
        intent.putExtra("SenderFriendlyName", senderInfo.getFriendlyName());
        intent.putExtra("FileName",filePath);
        intent.putExtra("DownloadBytes", senderInfo.getDownloadSize());
        intent.putExtra("TotalBytes", senderInfo.getTotalSize());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        int notificationId = Integer.valueOf(senderInfo.getSenderSessionID());
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long when = timeStampObj;
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentInfo(progressText);
        long progressMax = senderInfo.getTotalSize();
        long progressCur = senderInfo.getDownloadSize();
        // setProgress takes ints, so both values are halved together until both fit, which keeps
        // their ratio. For example, 6442450944 total and 3221225472 downloaded are shifted twice,
        // giving 1610612736 and 805306368.
        while (progressMax > Integer.MAX_VALUE || progressCur > Integer.MAX_VALUE) {
            progressMax >>= 1;
            progressCur >>= 1;
        }
        notificationBuilder.setProgress((int) progressMax, (int) progressCur, false);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        // The stored session timestamp is reused on every update, so the notification keeps the
        // same time and position instead of jumping to the top.
        notificationBuilder.setWhen(when);
        // Ongoing, so the user cannot swipe it away while the session is running; terminal events
        // cancel it by id.
        notificationBuilder.setOngoing(true);
        mNotificationMgr.notify(notificationId, notificationBuilder.getNotification());
    }
    /**
     * Returns an integer percentage that is rounded down and capped at 100%; a total of zero or
     * less gives "0%". For example, 1500 of 4000 bytes gives 150000 / 4000 = 37, shown as "37%".
     */
    private String getFormatProgressText(long downloadBytes, long totalBytes) {

        String progressText = "0%";

        if (totalBytes <= 0) {
            progressText = "0%";
        } else {
            if (downloadBytes > totalBytes) {
                downloadBytes = totalBytes;
            }
            long progress = (100 * downloadBytes) / totalBytes;
            progressText = progress + "%";
        }
        return progressText;
    }
    private void showToastForReceiveFiles(int totalCnt){
        Context context = WiFiDirectFTApplication.getsContext();
        Resources res = context.getResources();
        String toastText;
        // A count of one uses the single-file text; any other count, zero included, uses the
        // plural text with the number filled in.
        if (1 == totalCnt) {
            Toast.makeText(context, R.string.txt_toast_receive_onefile, Toast.LENGTH_SHORT).show();
        }
        else {
            toastText = res.getString(R.string.txt_toast_receive_files, totalCnt);
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * For transfers whose description starts with "importTransfer", this sends the same AGREE
     * broadcast that the confirm dialog would send. Other transfers get a confirm notification
     * keyed by the session id.
     */
    private void sessionCreated(SenderInfo senderInfo){
        Context context = WiFiDirectFTApplication.getsContext();

        if(senderInfo.getTransportDescription().startsWith("importTransfer")){
            // import transfers are accepted without asking the user
            Intent intent = new Intent("android.intent.action.AGREE_RECEIVE_FILES");
            intent.putExtra("SessionID", senderInfo.getSenderSessionID());
            sendBroadcast(intent);
        }else{
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context,FTSReceiveConfirmDialog.class);
            intent.putExtra("SenderFriendlyName", senderInfo.getFriendlyName());
            intent.putExtra("Message", senderInfo.getMessage());
            intent.putExtra("TotalCount", senderInfo.getTotalCount());
            intent.putExtra("TotalBytes", senderInfo.getTotalSize());
            intent.putExtra("SessionID", senderInfo.getSenderSessionID());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("direction", senderInfo.getTransportDescription());
            WiFiDirectFTUtils.log("FTSService/actionCreateSessionReceievd :intent data:\r\n"+
                    "senderName is "+ senderInfo.getFriendlyName() + "\r\n"+
                    "message is "+senderInfo.getMessage()+"\r\n"+
                    "totalCount is "+senderInfo.getTotalCount()+"\r\n"+
                    "totalBytes are "+senderInfo.getTotalSize()+"\r\n"+
                    "sessionid is "+senderInfo.getSenderSessionID(), Log.VERBOSE);
            int notificationId = Integer.valueOf(senderInfo.getSenderSessionID());
            // The session id as the request code keeps each session's dialog intent separate.
            PendingIntent pendinatent = PendingIntent.getActivity(context, notificationId, intent, 0);
            
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setContentTitle(getString(R.string.txt_startactivity_notification_confirm_title));
            notificationBuilder.setContentText(getString(R.string.txt_startactivity_notification_confirm));
            notificationBuilder.setContentIntent(pendinatent);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setSmallIcon(R.drawable.dft_notification);

            nm.notify(notificationId, notificationBuilder.getNotification());
            
            // Without Wi-Fi Direct connected at start, the confirm dialog opens right away.
            // Otherwise the session is accepted at once, and the receiver's AGREE branch then
            // cancels the notification that was just posted.
            if(!mWifidrectConnected)
            {
                context.startActivity(intent);
            }
            else
            {
                Intent intent1 = new Intent("android.intent.action.AGREE_RECEIVE_FILES");
                intent1.putExtra("SessionID", senderInfo.getSenderSessionID());
                sendBroadcast(intent1);
            }
        }
    }
    /**
     * Cancels the notifications of every session id the manager still holds; a null set is
     * skipped.
     */
    private void cancelAllCreateSessionNotifications(){
        Set<String> sessionIDSet = mTransferDeviceManager.getSessionIdSet();
        if (sessionIDSet != null)
        {
            WiFiDirectFTUtils.cancelAllNotifications(sessionIDSet);
        }
    }
    /**
     * Set by handleTransportProgress while bytes remain to download, and cleared by finish,
     * failure, cancel, dialog timeout and completed progress. It is read only by
     * mShowInfoWhenNetErr.
     */
    private TransferItem mCurrTransferItem;
    /**
     * Sends the session id, sender name, file title, byte counts and file count to each registered
     * client. A null item sends nothing.
     */
    private void updateReceivingInfoCallBack(TransferItem item){
        String sessionID;
        String sender;
        String fileName;
        long downloadSize;
        long totalSize;
        int fileCount;
        if (item == null)
        {
            return;
        }
        sessionID = item.getSenderInfo().getSenderSessionID();
        sender = item.getSenderInfo().getFriendlyName();
        fileName = item.getTitle();
        downloadSize = item.getSenderInfo().getDownloadSize();
        totalSize = item.getSenderInfo().getTotalSize();
        fileCount = item.getSenderInfo().getTotalCount();

        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                // A RemoteException from one client is printed and the loop goes on, so one dead
                // client does not stop the others from getting updates.
                mCallbacks.getBroadcastItem(i).updateReceivingInfo(sessionID, sender, fileName, downloadSize, totalSize, fileCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }
    /**
     * Forwards the removal request to each client; onDestroy calls it with a null session and
     * bForced set to true.
     */
    private void removeFTSReceiveDialog(String sessionID, boolean bForced){
        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).removeDialog(sessionID, bForced);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }
    /**
     * True from onCreate until the first start command that has an intent.
     */
    private boolean mReboot = false;
    /**
     * Set only by onStartCommand; it selects between asking the user and accepting at once in
     * sessionCreated.
     */
    private boolean mWifidrectConnected = false;
    /**
     * Static, so it outlives any single service instance in the process. It holds the last session
     * whose failure result was shown, so a repeated failure event for the same session shows
     * nothing again.
     */
    private static String mLatestToastSession = "";

    /**
     * These methods run on binder threads. Null callbacks are ignored, and a cancel is dropped if
     * the manager does not exist.
     */
    private final IRemoteFTSService.Stub mBinder = new IRemoteFTSService.Stub() {

        @Override
        public void registerReceivingInfoCallback(IReceivingInfoCallback cb) throws RemoteException {
            if (cb != null) {
                mCallbacks.register(cb);
            }
        }

        @Override
        public void unregisterReceivingInfoCallback(IReceivingInfoCallback cb) throws RemoteException {
            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }
        @Override
        public void cancelReceiveFileByReceiver(String sessionID) throws RemoteException{
            if (mTransferDeviceManager != null) {
                mTransferDeviceManager.cancelReceiveFileByReceiver(sessionID);
            }
        }
    };
    /**
     * Receives the manager's events on the main thread and sends each message code to its handler.
     */
    class FTSServiceHandler extends Handler {
        private void handleReadySession(Message msg) {
            WiFiDirectFTUtils.log("FTSService/Ready to receive files", Log.VERBOSE);
            SenderInfo senderInfo = (SenderInfo) msg.obj;
            if (senderInfo != null) {
                // Import transfers start without a toast; they still get the progress notification
                // and the database record.
                if (!senderInfo.getTransportDescription().startsWith("importTransfer"))
                {
                    showToastForReceiveFiles(senderInfo.getTotalCount());
                }
                Long timeStampObj = mNotificationTimeStampQueue.get(senderInfo.getSenderSessionID());
                // The first ready event for a session fixes the notification time; a missing or
                // zero entry is treated as not yet set.
                if (timeStampObj == null || 0 == timeStampObj)
                {
                    timeStampObj = System.currentTimeMillis();
                    mNotificationTimeStampQueue.put(senderInfo.getSenderSessionID(),timeStampObj);
                }
                
                showOrUpdateNotification(senderInfo, senderInfo.getTransportDescription(), 1, timeStampObj);
                // Stores the total count in both count slots when the session starts; later result
                // paths overwrite these values.
                WiFiDirectFTUtils.storeTransferCountInfoToDB(senderInfo.getSenderSessionID(),senderInfo.getTotalCount(),
                        senderInfo.getTotalCount(),0,2,senderInfo.getFriendlyName());
            }
        } 
        private void handleTransportProgress(Message msg) {
        	TransferItem item = (TransferItem) msg.obj;
            if (item != null) {
                Long timeStampObj = mNotificationTimeStampQueue.get(item.getSenderInfo().getSenderSessionID());
                // The notification is redrawn only for a session that is known and still active;
                // callbacks are updated either way.
                if (timeStampObj != null && timeStampObj > 0)
                {
                    showOrUpdateNotification(item.getSenderInfo(), item.getTitle(), item.getFileIndex(), timeStampObj);
                }
                updateReceivingInfoCallBack(item);
                SenderInfo senderInfo = item.getSenderInfo();
                long downloadSize = senderInfo.getDownloadSize();
                long totalSize = senderInfo.getTotalSize();
                // A completed download clears the current item, so onDestroy reports only
                // transfers that were left unfinished.
                if (downloadSize == totalSize)
                {
                    mCurrTransferItem = null;
                }
                else
                {
                    mCurrTransferItem = item;
                }
            }
        }
        private void handleTransportFailed(Message msg) {
        	SenderInfo  senderInfoObj = (SenderInfo) msg.obj;
            if (senderInfoObj != null) {
                String sessionId2 = senderInfoObj.getSenderSessionID();
                // Only the first failure for a session cancels its notification, drops its
                // timestamp and shows the result. Closing the dialog and the finish broadcast
                // happen on every failure.
                if (!mLatestToastSession.equals(sessionId2) || mLatestToastSession.equals("")) {
                    WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(sessionId2));
                    mNotificationTimeStampQueue.remove(sessionId2);
                    displayReceiveResult(sessionId2, senderInfoObj.getTotalCount(), senderInfoObj.getFriendlyName());
                    mLatestToastSession = sessionId2;
                }
                removeFTSReceiveDialog(sessionId2, false);
                Context context = WiFiDirectFTApplication.getsContext();
                Intent intent = new Intent("android.intent.action.WIFI_FINISH_PROGRESS");
                context.sendBroadcast(intent);
            }
            mCurrTransferItem = null;
        }
        private void handleTransportFinished(Message msg) {
        	SenderInfo senderInfo2 = (SenderInfo) msg.obj;
            // Cleared before the null check, so a finish without a sender still stops the
            // onDestroy report.
            mCurrTransferItem = null;
            if (senderInfo2 != null) {
                String sessionId2 = senderInfo2.getSenderSessionID();
                int totalCnt = senderInfo2.getTotalCount(); 
                String transportDesc = senderInfo2.getTransportDescription();
                WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(sessionId2));
                mNotificationTimeStampQueue.remove(sessionId2);
                WiFiDirectFTUtils.log("FTSService handleTransportFinished() totalCnt = " + totalCnt, Log.VERBOSE);
                // Import transfers get their own result notification; other transfers show every
                // file as received and none as failed.
                if (transportDesc.startsWith("importTransfer"))
                {
                    WiFiDirectFTUtils.displayImportResultNotification(Integer.parseInt(sessionId2), totalCnt);
                }
                else
                {
                    WiFiDirectFTUtils.displayByToastAndNotification(sessionId2, totalCnt , 0, 2 ,false,senderInfo2.getFriendlyName(),  0,transportDesc);
                }
            }
        }

        /**
         * A null sender only clears the current item; with a session, the notification, timestamp
         * and dialog are cleared, and a result is shown unless the transfer is an import.
         */
        private void handleTransportCanceled(SenderInfo senderInfoObj) {
            mCurrTransferItem = null;
            String sessionID = null;
            if (senderInfoObj != null) {
                sessionID = senderInfoObj.getSenderSessionID();
            }
            if ( sessionID != null) {
            	WiFiDirectFTUtils.cancelNotificationById(Integer.valueOf(sessionID));
                mNotificationTimeStampQueue.remove(sessionID);
                removeFTSReceiveDialog(sessionID, false);
                if (!senderInfoObj.getTransportDescription().startsWith("importTransfer"))
                {
                    displayReceiveResult(sessionID, senderInfoObj.getTotalCount(), senderInfoObj.getFriendlyName());
                }
            }
        }
        @Override
        public void handleMessage(Message msg) {

            // Codes 7010, 7011, 7012, 7003 and 7013 go to the finished, failed, progress, ready
            // and canceled handlers. Code 7004 calls sessionCreated only when a sender is
            // attached, and any other code goes to Handler's default.
            switch (msg.what) {

                
                case 7010:
                {   
                	handleTransportFinished(msg);
                }
	                break;
                case 7011:
	        	{   
	        		handleTransportFailed(msg);
	        	}
                    break;
                case 7012:
                {
                	handleTransportProgress(msg);
                }
                    break;
                case 7003:
                {
                	handleReadySession(msg);
                }
                break;
                case 7004:
                {
                	 SenderInfo senderInfo = (SenderInfo) msg.obj;
                     if (senderInfo != null) {
                         sessionCreated(senderInfo);
                     }
                }
                    break;
                case 7013:
                	handleTransportCanceled((SenderInfo) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
