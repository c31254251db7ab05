/*
 * Runs a background service that finds file-transfer server devices through a UPnP control point
 * and sends chosen files, or a vCard export of all contacts, to one of them. onCreate gives the
 * shared TransferControlPoint to the FileTransferManager, attaches a device listener and starts a
 * search. The first onStartCommand with an intent then starts the control point on a worker
 * thread. Device add and remove events are posted to mHandler, which forwards them to registered
 * IDeviceChangedCallback clients; when no client is registered, it may send the pending path list
 * straight to the new device. Clients drive all of this through the mBinder stub, and
 * sendTransferItem builds a SessionInfo, hands it to the manager and reports progress with toasts.
 */
package com.huawei.android.wfdft.ftc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.android.vcard.VCardComposer;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.common.SessionInfo;
import com.huawei.android.wfdft.common.WiFiDirectFTApplication;
import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.ftc.manager.FileTransferManager;
import com.huawei.android.wfdft.ftc.manager.TransferControlPoint;
import com.huawei.android.wfdft.ui.IDeviceChangedCallback;
import com.huawei.android.wfdft.ui.ISendingInfoCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;

public class FTCService extends Service {

    public FTCService() {
	}

    /**
     * Singleton taken in onCreate and fetched again in onDestroy if it is still null; device
     * lookups, searches and start/stop all go through it.
     */
    private TransferControlPoint mTransferControlPoint;
    private FileTransferManager mFileTransferManager;
    /**
     * UI clients registered through mBinder. finishActivity, addDeviceCallBack and
     * removeDeviceCallBack broadcast to them, and onDestroy kills the list.
     */
    final RemoteCallbackList<IDeviceChangedCallback> mCallbacks = new RemoteCallbackList<IDeviceChangedCallback>();
    private final static String TAG = "FTCService";
    private FileTransferDeviceMonitor mDeviceChangeListener;
    /**
     * Set at the end of onCreate and cleared by the first onStartCommand that has an intent, so
     * the control point is started once per service instance. A null intent leaves it set.
     */
    private boolean mReboot = false;
    /**
     * Fallback sender name set through setDevicename; constructSessionInfo uses it only when the
     * manager has no local device.
     */
    private String mSaveDeviceName = "";

    /**
     * Read from the start intent; readySendDevice sends automatically only while this is true.
     */
    private boolean mIsWiFiDirectConnected = false;
    /**
     * Set by the isWiFiDirectConnect binder call; while it is false and no client is registered, a
     * newly added device triggers readySendDevice.
     */
    private boolean mIsConnected = false;

    private static final String AGREE_IMPORT_ACTION="android.intent.action.AGREE_IMPORT";
    /**
     * Holds the random id of the most recent failed-result session built by showFailedSentResult.
     */
    private String mTempSessionId;

    @Override
	public void onCreate() {
		super.onCreate();
		WiFiDirectFTUtils.log("FTCService /onCreate()", Log.VERBOSE);
		Intent intent = new Intent("android.wifidirect.action.START_FTC_SERVICE");
        sendBroadcast(intent);
        // The manager must receive the control point before any send, because sendTransferItem
        // relies on it to connect and add sessions.
        mTransferControlPoint = TransferControlPoint.getInstance();
        mFileTransferManager = FileTransferManager.getInstance();
        mFileTransferManager.setTransferControlPoint(mTransferControlPoint);
        mDeviceChangeListener = new FileTransferDeviceMonitor();
        // The listener is attached before search() so devices answering that first search are
        // reported.
        mTransferControlPoint.addDeviceChangeListener(mDeviceChangeListener);
        mTransferControlPoint.search();
        registerBroadcastReceiver();
        mReboot = true;
	}

    private void registerBroadcastReceiver() {
        if (null != mBroadcastReceiver) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(AGREE_IMPORT_ACTION);
            // Only senders holding the interface permission may have the contacts sent.
            registerReceiver(mBroadcastReceiver, mIntentFilter, "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
            // Registers the same receiver a second time, with no permission, so Wi-Fi P2P
            // connection changes from the system also arrive.
            registerReceiver(mBroadcastReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The UUID extra is matched against the control point's current device list; an
            // unknown UUID does nothing. For a match, the contacts vCard is exported and sent
            // through the stub in the same process. The path entry looks like
            // "importTransfer42:/…/files/all_vcard.vcf". If the export fails, the list stays empty
            // and sendTransferItem returns without sending.
            if(AGREE_IMPORT_ACTION.equals(action)){
                String udn = intent.getStringExtra("DeviceUUID");
                Device touch_device = getDevice(udn);
                if (touch_device != null) {
                    DeviceItemParcelable device = new DeviceItemParcelable(touch_device);
                    if(mBinder != null){
                        List<String> fileList = new ArrayList<String>();
                        String vcard_path = getAllVcard();
                        if (vcard_path != null) {
                            fileList.add(vcard_path);
                        } else {
                            WiFiDirectFTUtils.log("FTCService failed to search vcard", Log.VERBOSE);
                        }
                        try {
                            mBinder.setTransferItem(fileList, device);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // Leaving an extraState value of 3, or a network that is no longer connected,
                // clears the pending path list so it is not sent later to another device.
                int init_status = intent.getIntExtra("extraState", -1);
                NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (init_status==3||!networkInfo.isConnected()) {
                    WiFiDirectFTUtils.getFilePathList().clear();
                }
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        // Only the first start after onCreate does work. An intent that carries the connected flag
        // also tells HostInterface whether P2P is up before the control point starts.
        if(mReboot){
            if(intent != null){
                mIsWiFiDirectConnected = intent.getBooleanExtra("wifidirectConnected",false);
                WiFiDirectFTUtils.log("FTCService /onStartCommand() ----mIsWiFiDirectConnected = "+mIsWiFiDirectConnected, Log.VERBOSE);
                if(intent.getBooleanExtra("wifidirectConnected",false)){
                    HostInterface.setmP2pConnected(true);
                }else{
                    HostInterface.setmP2pConnected(false);
                }
                // start() runs on its own thread, so onStartCommand returns without waiting for
                // it.
                new Thread(){
                    @Override
                    public void run() {
                        mTransferControlPoint.start();
                    }}.start();
                mReboot = false;
            }else{
                HostInterface.setmP2pConnected(false);
            }
        }
        // START_STICKY makes the system restart the service with a null intent. That reaches the
        // else branch, marks P2P as not connected and leaves mReboot set.
        return START_STICKY;
     }

	@Override
	public void onDestroy() {

        // Open client activities are closed and the manager's send dialog is finished before
        // teardown begins.
        finishActivity();
        if(mFileTransferManager!=null){
            mFileTransferManager.finishFTCSendDialogOnTerminated(null, true);
        }

        // The teardown runs on a worker thread. The reference is copied before both singletons are
        // destroyed, so a later getInstance creates fresh objects, while this old instance is
        // cleared, detached from the listener and stopped.
        new Thread() {
            public void run() {
                if (null == mTransferControlPoint) {
                    mTransferControlPoint = TransferControlPoint.getInstance();
                }
                TransferControlPoint tempTransferControlPoint = mTransferControlPoint;
                TransferControlPoint.destroyInstance();
                FileTransferManager.destroyInstance();
                tempTransferControlPoint.clearAllDevices();
                tempTransferControlPoint.removeDeviceChangeListener(mDeviceChangeListener);
                tempTransferControlPoint.stop();
            }

        }.start();

        if (null != mBroadcastReceiver) {
            unregisterReceiver(mBroadcastReceiver);
        }

        // Killing both callback lists unregisters every client, so later broadcasts reach nobody.
        mCallbacks.kill();
        if(mFileTransferManager!=null){
            mFileTransferManager.mSendingInfoCallbacks.kill();
        }

        WiFiDirectFTUtils.log("FTCService/onDestroy(): FTC service is destoryed.", Log.INFO);
        if(mFileTransferManager!=null){
            mFileTransferManager.immediateShowAllSessionSentResult();
        }
        super.onDestroy();
	}

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Deletes any earlier export and writes every contact, ordered by _ID, as vCard text into the
     * private file all_vcard.vcf. It returns null if the composer cannot start, if an entry cannot
     * be read or if a write fails. When the file cannot be opened, the exception is logged and the
     * path string is still built, with a count of 0.
     */
    private String getAllVcard() {
        String filePath = null;
        Context context= WiFiDirectFTApplication.getsContext();
        VCardComposer vCardComposer = null;
        FileOutputStream fos = null;
        final String FILE_NAME = "all_vcard.vcf";
        int vCardCount = 0;
        try {

            deleteFile(FILE_NAME);
            fos = openFileOutput(FILE_NAME, MODE_PRIVATE);

            // start exporting VCARD
            vCardComposer = new VCardComposer(context);
            if (!vCardComposer.init(ContactsContract.Contacts.CONTENT_URI, null, null, ContactsContract.Contacts._ID)) {
                return null;
            }
            // Each pass writes one contact and increments vCardCount, which becomes the count in
            // the returned descriptor.
            while (!vCardComposer.isAfterLast()) {

                String vCardString = vCardComposer.createOneEntry();

                if (null == vCardString) {
                    Log.e(TAG, "Failed to read a contact. Error reason: "
                            + vCardComposer.getErrorReason());
                    return null;
                }
                vCardCount++;
                try {
                    fos.write(vCardString.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, early returns included, so the stream is closed and the composer
            // is terminated each time.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (vCardComposer != null) {
                vCardComposer.terminate();
            }
        }

        // With 3 contacts the result is "importTransfer3:" + files dir + "/all_vcard.vcf".
        // constructSessionInfo splits it on ":" and parses the 3 after "importTransfer" as the
        // total count.
        final String file_path= getFilesDir().getPath()+"/"+FILE_NAME;
        final String importTransfer="importTransfer";

        StringBuilder tempString = new StringBuilder();
        tempString.append(importTransfer);
        tempString.append(Integer.toString(vCardCount));
        tempString.append(":");
        tempString.append(file_path);
        filePath = tempString.toString();

        return filePath;
    }

	/**
	 * Each beginBroadcast must be paired with finishBroadcast. A RemoteException from one client
	 * is logged so the remaining clients still get finishActivity.
	 */
	public void finishActivity() {
		int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).finishActivity();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

  /**
   * The control point calls these methods off the main thread. Only file-transfer server devices
   * are forwarded, and they are posted to mHandler so client callbacks and sends run on the
   * handler's looper.
   */
  private class FileTransferDeviceMonitor implements DeviceChangeListener {
        public synchronized void deviceAdded(Device dev) {
            if (dev.isDeviceType("urn:samsung.com:device:FileTransferServer:1")) {
                // 1001: device added
                Message msg = mHandler.obtainMessage(1001, dev);
                mHandler.sendMessage(msg);
            }
        }

        public synchronized void deviceRemoved(Device dev) {
            if (dev.isDeviceType("urn:samsung.com:device:FileTransferServer:1")) {
                // Unsubscribing happens at once, on the listener thread, before the removal is
                // posted to the handler.
                if (mTransferControlPoint != null) {
                    mTransferControlPoint.unsubscribe(dev);
                }

                // 1002: device removed
                Message msg = mHandler.obtainMessage(1002, dev);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * When no client is registered and mIsConnected is false, the new device becomes the auto-send
     * target through readySendDevice. Otherwise every client is told about it. With n at 0 the
     * loop is skipped, but finishBroadcast is still required.
     */
    private void addDeviceCallBack(Device dev) {

        int n = mCallbacks.beginBroadcast();
        if(n == 0){
            if(!mIsConnected){
                WiFiDirectFTUtils.log("FTCService------name = "+dev.getFriendlyName(), Log.VERBOSE);
                readySendDevice(new DeviceItemParcelable(dev));
            }
        }
        for (int i = 0; i < n; i++) {
            try {
                DeviceItemParcelable devi = new DeviceItemParcelable(dev);
                WiFiDirectFTUtils.log("FTCService /addDeviceCallBack() ---itemname = "+devi.getFriendlyName(), Log.VERBOSE);
                mCallbacks.getBroadcastItem(i).deviceAdded(devi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();

    }

    private void removeDeviceCallBack(Device rmdev) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                DeviceItemParcelable devi = new DeviceItemParcelable(rmdev);
                mCallbacks.getBroadcastItem(i).deviceRemoved(devi);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Scans the control point's list linearly and compares UDNs. It returns null when nothing
     * matches, including when udn is null.
     */
    private Device getDevice(String udn) {
    	DeviceList devicelist = mTransferControlPoint.getTransferDeviceList();
    	Iterator<Device> it = devicelist.iterator();
    	while(it.hasNext()){
    		Device device = it.next();
    		if(device.getUDN().equals(udn)){
    			return device;
    		}
    	}
    	return null;
    }

    /**
     * Reports a send that failed before any session started. arg1 carries the path count, arg2 the
     * reason code and obj the device name. The toast waits 3000 ms, and the files are recorded in
     * the database with the same reason.
     */
    private void showFailedSentResult(DeviceItemParcelable item, ArrayList<String> filePathList, int failedReason)
    {
        SessionInfo mSessionInfo = new SessionInfo();
        mSessionInfo.setTargetFileShareDevice(item);
        // nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE-1, so the handler's Integer.valueOf
        // parse of this id always fits an int.
        mTempSessionId = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        mSessionInfo.setID(mTempSessionId);
        // 1003: show send result
        Message msg = mHandler.obtainMessage(1003, filePathList.size(), failedReason, item.getFriendlyName());
        msg.getData().putString("sessionId", mTempSessionId);
        mHandler.sendMessageDelayed(msg, 3000);
        mFileTransferManager.insertFilesInfoInDB(mSessionInfo,filePathList, failedReason);
    }

    /**
     * Each entry has the form "description:path". Entries that split into more than two parts are
     * skipped. An "ImportRequest" entry returns a session with no files at once. If no listed file
     * exists, the failure is reported with reason 5 and null is returned.
     */
    private SessionInfo constructSessionInfo(DeviceItemParcelable item, ArrayList<String> shareFilePathList) {

        SessionInfo mSessionInfo = new SessionInfo();
        mSessionInfo.setTargetFileShareDevice(item);
        ArrayList<String> existsFilePathList = new ArrayList<String>();
        ArrayList<String> notExistsFilePathList = new ArrayList<String>();
        ArrayList<String> fileLengthZero = new ArrayList<String>();
        long totalByteSize = 0;

        Device localDevice = mFileTransferManager.getLocalDevice();
        for(String filename_description : shareFilePathList){
            String[] filenameAndDescription = filename_description.split(":");
            // This early return needs a local device. Without one, the ImportRequest entry is
            // handled like a normal file entry.
            if(localDevice != null  && "ImportRequest".equals(filenameAndDescription[0])){
                mSessionInfo.setSenderName(localDevice.getFriendlyName());
                mSessionInfo.setSenderDescription(filenameAndDescription[0]);
                return mSessionInfo;
            }
            if(filenameAndDescription.length <= 2){
                File fileToTransfer = new File(filenameAndDescription[1]);
                if(fileToTransfer.exists()){
                    if (0L == fileToTransfer.length()) {
                        fileLengthZero.add(filenameAndDescription[1]);
                    } else {
                        existsFilePathList.add(filenameAndDescription[1]);
                        totalByteSize += fileToTransfer.length();
                    }
                }else{
                    notExistsFilePathList.add(filenameAndDescription[1]);
                }
                // The description of the last accepted entry wins; it later decides how the total
                // count is computed.
                mSessionInfo.setSenderDescription(filenameAndDescription[0]);
            }else{
                Log.i(TAG, "the path contains :");
            }

            // Zero-length files are moved to the front. For entries /x (10 bytes) then /y (empty),
            // the list goes from [/x] to [/y, /x], and totalByteSize stays 10.
            if(existsFilePathList.size() > 0){
                existsFilePathList.addAll(0, fileLengthZero);
            }else{
                existsFilePathList.addAll(fileLengthZero);
            }
            fileLengthZero.clear();
        }

        if(existsFilePathList.size() > 0){
            // Missing paths go after the existing ones, so index 0 always points to a file that
            // exists.
            existsFilePathList.addAll(notExistsFilePathList);
            mSessionInfo.setSendItemList(existsFilePathList);
            mSessionInfo.setCurrentFileIndex(0);
            mSessionInfo.setCurrentSendingItem(new File(existsFilePathList.get(0)));
            WiFiDirectFTUtils.log("FTCService------name = =="+mSaveDeviceName, Log.VERBOSE);
            String senderName = mSaveDeviceName;

            if(localDevice != null) {
                senderName = localDevice.getFriendlyName();
            }
            WiFiDirectFTUtils.log("FTCService-----senderName = "+senderName, Log.VERBOSE);
            mSessionInfo.setSenderName(senderName);
            // "importTransfer42" gives a total of 42 contacts. Any other description counts the
            // listed paths, missing ones included.
            if(mSessionInfo.getSenderDescription().startsWith("importTransfer")){
                int totalCount = Integer.parseInt(mSessionInfo.getSenderDescription().substring("importTransfer".length()));
                mSessionInfo.setTotalCount(totalCount);
            }else{
                mSessionInfo.setTotalCount(existsFilePathList.size());
            }
            mSessionInfo.setTotalByteSize(totalByteSize);
            return mSessionInfo;
        } else {
            showFailedSentResult(item, notExistsFilePathList, 5);
        }

        return null;
    }

    /**
     * Sends nothing unless both a non-empty list and a target device are given. The notification
     * calls run before any connection attempt.
     */
    private void sendTransferItem(List<String> filePathList, DeviceItemParcelable item) {
        String sessionId;
        if ((null == filePathList) || (0 == filePathList.size()) || (null == item)) {
            WiFiDirectFTUtils.log("FTCService/sendTransferItem: the shared fileList and selected device are required", Log.VERBOSE);
            return;
        }
		WiFiDirectFTUtils.cancelNotificationById(203);
    	WiFiDirectFTUtils.displaySendFileNotification(
    			WiFiDirectFTUtils.NOTIFICATION_SEND_MESSAGE, 202);
    	WiFiDirectFTUtils.cancelNotificationById(202);

        SessionInfo mSessionInfo;
        Message msg;

        // A failed connection shows the 8002 toast with the number of requested entries, and no
        // session is created.
        if (mFileTransferManager.connectToDevice(item)) {
            ArrayList<String> shareFilePathList = new ArrayList<String>();
            shareFilePathList.addAll(filePathList);

            // Keeps only the path half of each entry; the database records and the failure report
            // use these paths.
            ArrayList<String> tempFilePathList = new ArrayList<String>();
            Iterator<String> it = shareFilePathList.iterator();
            String string;
            while (it.hasNext()){
               string = it.next();
               String[] filenameAndDescription_temp = string.split(":");
               tempFilePathList.add(filenameAndDescription_temp[1]);
            }

            // A null result means constructSessionInfo has already reported the failure.
            mSessionInfo = constructSessionInfo(item, shareFilePathList);
            if(null != mSessionInfo ){

                // If the manager refuses the session, the files are reported as failed with reason
                // 3.
                sessionId = mFileTransferManager.addSessionInfo(mSessionInfo);

                if(null != sessionId){
                   // Start toasts are skipped for contact exports and import requests. Otherwise
                   // the count comes from the entry list: 3 entries post 8001 with arg1 set to 3.
                   if (!mSessionInfo.getSenderDescription().startsWith("importTransfer")&&!"ImportRequest".equals(mSessionInfo.getSenderDescription())) {
                         if(1 == shareFilePathList.size()) {
                              // 8000: single file send begins
                              msg = mHandler.obtainMessage(8000, item.getFriendlyName());
                              mHandler.sendMessage(msg);
                         } else {
                             // 8001: multiple files send begins
                             msg = mHandler.obtainMessage(8001, shareFilePathList.size(), 0, item.getFriendlyName());
                             mHandler.sendMessage(msg);
                         }
                   }
                    // Reason 0 is recorded for the files of a session that was added.
                    mFileTransferManager.insertFilesInfoInDB(mSessionInfo,tempFilePathList, 0);
                } else {
                    showFailedSentResult(item, tempFilePathList, 3);
                }
            }

        } else {
            // 8002: failed to send files
            msg = mHandler.obtainMessage(8002);
            msg.arg1 = filePathList.size();
            mHandler.sendMessage(msg);
        }

    }

    /**
     * The handler is created while the service object is built, so it runs on the service's main
     * looper. Every device event, toast and delayed failure report is handled here.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1001:
                Device dev = (Device) msg.obj;
                addDeviceCallBack(dev);
                break;
            case 1002:
                Device rmdev = (Device) msg.obj;
                removeDeviceCallBack(rmdev);
                break;
            case 1003:
                WiFiDirectFTUtils.log("FTCService SHOW_SEND_RESULT msg.arg1 = "+msg.arg1, Log.VERBOSE);
                Toast.makeText(WiFiDirectFTApplication.getsContext(), getString(R.string.Send_all_fail,msg.arg1),
                        Toast.LENGTH_SHORT).show();
                // The session id travels as a string in the message bundle and is parsed back into
                // the int id that the notification needs.
                WiFiDirectFTUtils.displayResultOnlyByNotification(Integer.valueOf(msg.getData().getString("sessionId")).intValue(), 0, msg.arg1, 1, (String)msg.obj, msg.arg2);
                break;
            case 8000:
                String text_file = getString(R.string.begin_send_file,(String)msg.obj);
                Toast.makeText(WiFiDirectFTApplication.getsContext(), text_file, Toast.LENGTH_SHORT).show();
                break;
            case 8001:
                String text_files = getString(R.string.begin_send_files,msg.arg1,(String)msg.obj);
                Toast.makeText(WiFiDirectFTApplication.getsContext(), text_files, Toast.LENGTH_SHORT).show();
                break;
            case 8002:
                WiFiDirectFTUtils.log("FTCService FAILED_SEND_FILE msg.arg1 = "+msg.arg1, Log.VERBOSE);
                String text = getString(R.string.Send_all_fail,msg.arg1);
                Toast.makeText(WiFiDirectFTApplication.getsContext(), text, Toast.LENGTH_SHORT).show();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }

    };

    /**
     * Sends only when the start intent reported Wi-Fi Direct as connected and the device is not
     * this one. The pending list is then cleared whatever the result, so one list is auto-sent at
     * most once.
     */
    private void readySendDevice(DeviceItemParcelable deviceItem) {

        WiFiDirectFTUtils.log("FTCService---"+mIsWiFiDirectConnected+"---"+WiFiDirectFTUtils.isMySelfDevice(deviceItem.getUdn()), Log.VERBOSE);
        if(mIsWiFiDirectConnected && !WiFiDirectFTUtils.isMySelfDevice(deviceItem.getUdn())){
            sendTransferItem(WiFiDirectFTUtils.getFilePathList(), deviceItem);
            WiFiDirectFTUtils.getFilePathList().clear();
        }
    }

    /**
     * The binder returned by onBind. Calls from other processes run on binder threads, while the
     * broadcast receiver calls setTransferItem directly on its own thread.
     */
    private final IRemoteFTCService.Stub mBinder = new IRemoteFTCService.Stub() {

        public void registerCallback(IDeviceChangedCallback cb) {
            if (cb != null) {
                mCallbacks.register(cb);
            }
        }

        public void unregisterCallback(IDeviceChangedCallback cb) {
            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }

        // Sending-info callbacks live on the manager's list and are ignored while no manager
        // exists.
        public void registerSendingInfoCallback(ISendingInfoCallback cb) {
            if (null != cb && null != mFileTransferManager) {
                mFileTransferManager.mSendingInfoCallbacks.register(cb);
            }
        }

        public void unregisterSendingInfoCallback(ISendingInfoCallback cb) {
            if (null != cb && null != mFileTransferManager) {
                mFileTransferManager.mSendingInfoCallbacks.unregister(cb);
            }
        }

        // Builds a fresh list of parcelable copies of the devices currently known to the control
        // point.
        public List<DeviceItemParcelable> getDeviceList() {
            ArrayList<DeviceItemParcelable> deviceItemList = new ArrayList<DeviceItemParcelable>();
            DeviceList devicelist = mTransferControlPoint.getTransferDeviceList();

            for (Iterator<Device> iterator = devicelist.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                DeviceItemParcelable item = new DeviceItemParcelable(device);
                deviceItemList.add(item);
            }
            return deviceItemList;
        }

        public void searchDevice() {
            mTransferControlPoint.search();
        }

        public void setTransferItem(List<String> fileList, DeviceItemParcelable item) {
            sendTransferItem(fileList, item);
        }

        @Override
        public void cancelSession(String id) throws RemoteException {
            if (null != mFileTransferManager) {
                mFileTransferManager.cancelSession(id);
            }
        }

        public void setDevicename(String devicename)throws RemoteException {
            mSaveDeviceName = devicename;
        }

        public void removeAllDevice() {
            mTransferControlPoint.clearAllDevices();
        }

        @Override
        public void getFilePath(List<String> mFilePathList) throws RemoteException {
            WiFiDirectFTUtils.setFilePathList(mFilePathList);
            WiFiDirectFTUtils.log("FTCService++++++++++"+mFilePathList.size(), Log.VERBOSE);
        }

        @Override
        public void isWiFiDirectConnect(boolean isConnect) throws RemoteException {
            mIsConnected = isConnect;
        }
    };

}
