/*
 * Process-wide facade over TransferDevice that turns its TransferService callbacks into Android
 * Handler messages. getInstance builds the manager, whose constructor fetches the device
 * singleton. It then registers the manager as both session-request and transfer-state listener on
 * the device's service, but only when the manager is first created and only if that service
 * exists. Session operations are forwarded straight to the service, and start runs the device
 * start on a new thread. Each callback becomes one message: its what is a fixed event code, its
 * obj is the SenderInfo or TransferItem, and it goes to the handler setEventHandler last
 * installed.
 */
package com.huawei.android.wfdft.fts.manager;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.wfdft.common.FTSSessionInfo;
import com.huawei.android.wfdft.common.TransferItem;

import java.util.LinkedList;
import java.util.Set;

public class TransferDeviceManager implements ISessionRequestReceivedListener,
        ITransferStateListener {

    /**
     * Static so that the static listener-registration helpers can reach it; the constructor
     * assigns it from TransferDevice.getInstance.
     */
    private static TransferDevice mTransferDevice = null;
    private static TransferDeviceManager mSingleton = null;
    private Handler mEventHandler = null;
    private static Object sMutex = new Object();
    /**
     * Guards mEventHandler so that replacing the handler and sending through it never interleave.
     */
    private static Object mEventHandlerMutext = new Object();

    private TransferDeviceManager() {
        mTransferDevice = TransferDevice.getInstance();
    }

    /**
     * Listeners are registered inside the lock right after construction, so a concurrent caller
     * never gets the manager before it is wired to the service.
     */
    public static TransferDeviceManager getInstance() {
        synchronized (sMutex) {
            if (null == mSingleton) {
                mSingleton = new TransferDeviceManager();
                setOnSessionRequestListener(mSingleton);
                setOnTransferEventListener(mSingleton);
            }
            return mSingleton;
        }
    }

    /**
     * Drops the device singleton only when a manager has obtained one. The static mTransferDevice
     * field keeps its value until a new manager's constructor overwrites it.
     */
    public static void destroyInstance() {
        if (mTransferDevice != null) {
            TransferDevice.destroyInstance();
        }
        synchronized (sMutex) {
            mSingleton = null;
        }
    }

    /**
     * Returns true at once, without waiting for or checking the device's start result, so the
     * return value says nothing about whether startup succeeded.
     */
    public boolean start() {
        new Thread() {
            @Override
            public void run() {
                mTransferDevice.start();  
            }
        }.start();
        return true;
    }

    /**
     * Runs on the caller's thread, unlike start, and returns the device's own stop result.
     */
    public boolean stop() {
        return mTransferDevice.stop();
    }

    public void setWifiP2pDevice(WifiP2pDevice wifiP2pDevice) {
        TransferDevice.setWifiP2pDevice(wifiP2pDevice);
    }

    public WifiP2pDevice getWifiP2pDevice() {
        return TransferDevice.getWifiP2pDevice();
    }

    public void setWifiP2pStatus(boolean isWifiP2pConnected) {
        TransferDevice.setWifiP2pStatus(isWifiP2pConnected);
    }

    /**
     * Sends byebye before changing the name and device type and announce afterwards, so UPnP
     * control points drop the old advertisement and pick up the new values.
     */
    public void setFriendlyName(String friendlyName, String primaryDeviceType) {

        mTransferDevice.byebye();
        mTransferDevice.setFriendlyName(friendlyName);
        mTransferDevice.setPrimaryDeviceType(primaryDeviceType);
        mTransferDevice.announce();
    }

    @Override
    public void onTransferFailed(SenderInfo paramSenderInfo) {

        notifyEvent(7011, paramSenderInfo);

    }

    @Override
    public void onTransferFinished(SenderInfo paramSenderInfo) {
        notifyEvent(7010, paramSenderInfo);
    }

    /**
     * The only event whose message obj is a TransferItem rather than a SenderInfo, so the handler
     * has to cast according to the code.
     */
    @Override
    public void onTransferProgress(TransferItem transferItem) {

        notifyEvent(7012, transferItem);
    }

    @Override
    public void onTransferCanceled(SenderInfo senderInfo) {

        notifyEvent(7013, senderInfo);
    }

    /**
     * Uses the same code, 7013, as onTransferCanceled, so the handler receives a cancel-session
     * request and a cancelled transfer with the same message what.
     */
    @Override
    public void onCancelSessionRequested(SenderInfo senderInfo) {
        notifyEvent(7013, senderInfo);
    }

    @Override
    public void onCreateSessionRequested(SenderInfo senderInfo) {
        notifyEvent(7004, senderInfo);
    }

    @Override
    public void onReadySessionRequested(SenderInfo senderInfo) {
        notifyEvent(7003, senderInfo);
    }

    /**
     * Does nothing when the device or its transfer service is missing, for example after the
     * device constructor failed; the manager then receives no session events.
     */
    private static void setOnSessionRequestListener(
            ISessionRequestReceivedListener paramSessionRequestReceivedListener) {

        if (mTransferDevice != null
                && mTransferDevice.getFileTransferService() != null) {
            mTransferDevice.getFileTransferService().setSessionRequestListener(
                    paramSessionRequestReceivedListener);
        }

    }

    /**
     * Same guard as setOnSessionRequestListener; without a service, no transfer-state events
     * arrive.
     */
    private static void setOnTransferEventListener(
            ITransferStateListener paramTransferEventListener) {
        if (mTransferDevice != null
                && mTransferDevice.getFileTransferService() != null) {
            mTransferDevice.getFileTransferService().setTransferListener(
                    paramTransferEventListener);
        }
    }

    /**
     * This method, the next two and cancelReceiveFileByReceiver dereference the transfer service
     * without a null check, so they require that service to exist.
     */
    public void setServiceTransferStatus(String sessionID,String transferStatus)
    {
      mTransferDevice.getFileTransferService().setServiceTransferStatus(sessionID,transferStatus);
    }
    
    public void addToConfirmedQueue(String sessionID)
    {
      mTransferDevice.getFileTransferService().addToConfirmedQueue(sessionID);
    }
    
    public void removeSessionTimeout(String sessionID)
    {
      mTransferDevice.getFileTransferService().removeSessionTimeout(sessionID);
    }
    
    /**
     * Returns null rather than an empty set when the service is missing, so callers must handle
     * null.
     */
    public Set<String> getSessionIdSet()
    {
        TransferService mService =  mTransferDevice.getFileTransferService();
        if (mService != null) {
            return mService.getSessionIdSet();
        } else {
            return null;
        }
    }
    
    public void cancelReceiveFileByReceiver(String sessionID){
      mTransferDevice.getFileTransferService().cancelReceiveFileByReceiver(sessionID);
    }
    
    /**
     * Also checks mTransferDevice itself, and returns null when either the device or its service
     * is missing.
     */
    public LinkedList<FTSSessionInfo> getConfirmedSessionsQueue(){
        TransferService mService = null;
        if(mTransferDevice!= null && (mService = mTransferDevice.getFileTransferService()) != null) {
            return mService.getConfirmedSessionsQueue();
        }
        return null;
    }
    
    public void setEventHandler(Handler paramHandler) {
        synchronized (mEventHandlerMutext) {
            mEventHandler = paramHandler;
        }
    }

    /**
     * Package-private. Events are dropped without notice while no handler is set. Holding the
     * mutex across obtain and send keeps setEventHandler from swapping the handler mid-send, and
     * the handler then processes the message on its own looper thread.
     */
    void notifyEvent(int what, Object paramObject) {
        synchronized (mEventHandlerMutext) {
            if (mEventHandler != null) {
                Message msg = mEventHandler.obtainMessage(what, paramObject);
                mEventHandler.sendMessage(msg);
            }
        }
    }
}
