/*
 * Process-wide singleton around the shared TransferDevice and its transfer service. It registers
 * itself as that service's session and service listener, turns each callback into a Handler
 * message, and forwards session commands to the service. getInstance creates the instance lazily
 * under S_INSTANCE_LOCK and registers it, while releaseService clears the TransferDevice instance
 * and the singleton, so the next getInstance builds a new manager. acquireWifiLock and
 * releaseWifiLock manage one shared high-performance Wi-Fi lock and the global
 * suspend-optimizations setting, releasing the lock only when no sessions remain.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.LinkedList;
import java.util.Set;

public class TransferDeviceManager implements ConnectionStateListener, ServiceListener {
    private static final String TAG = "TransferDeviceManager";
    /**
     * Guards handler, so postMessage never uses a handler that setHandler is replacing at the same
     * time.
     */
    public static final Object MESSAGE_LOCK = new Object();
    /**
     * Created by getInstance and reset by releaseService, always under S_INSTANCE_LOCK.
     */
    public static TransferDeviceManager S_INSTANCE = null;
    public static final Object S_INSTANCE_LOCK = new Object();
    /**
     * Shared by the static and instance methods; reassigned whenever a manager is constructed.
     */
    public static TransferDevice S_TRANSFER_DEVICE = null;
    /**
     * Created once by acquireWifiLock and set back to null only when releaseWifiLock actually
     * releases it.
     */
    public static WifiManager.WifiLock S_WIFI_LOCK = null;
    /**
     * True only while acquireWifiLock has turned the suspend-optimizations setting off and
     * releaseWifiLock has not yet restored it.
     */
    private static boolean sSuspendOptCleared = false;
    /**
     * Receives callback messages; while it is null, posted messages are dropped.
     */
    public Handler handler = null;

    public TransferDeviceManager() {
        // Each construction reads TransferDevice.getInstance again and overwrites the static for
        // all callers.
        S_TRANSFER_DEVICE = TransferDevice.getInstance();
    }

    public static void registerListener(ServiceListener serviceListener) {
        // Does nothing if the device or its service is not available yet; the listener is not kept
        // for later.
        if (S_TRANSFER_DEVICE != null) {
            if (S_TRANSFER_DEVICE.getTransferService() != null) {
                S_TRANSFER_DEVICE.getTransferService().setListener(serviceListener);
            }
        }
    }

    public static void registerSessionListener(ConnectionStateListener connectionStateListener) {
        // Same rule as registerListener: with no device or service, the listener is not
        // registered.
        if (S_TRANSFER_DEVICE != null) {
            if (S_TRANSFER_DEVICE.getTransferService() != null) {
                S_TRANSFER_DEVICE.getTransferService().setSessionListener(connectionStateListener);
            }
        }
    }

    public static void connectP2pDevice(WifiP2pDevice wifiP2pDevice) {
        // Only hands the peer device to TransferDevice; no manager instance is needed.
        TransferDevice.onP2pDeviceChanged(wifiP2pDevice);
    }

    public static TransferDevice getTransferService() {
        return S_TRANSFER_DEVICE;
    }

    public static void releaseService() {
        // The TransferDevice instance is cleared first, then the singleton is reset under the
        // lock, so the reset cannot interleave with getInstance creating an instance.
        if (S_TRANSFER_DEVICE != null) {
            TransferDevice.clearInstance();
        }
        synchronized (S_INSTANCE_LOCK) {
            S_INSTANCE = null;
        }
    }

    /**
     * Synchronized on the class, as releaseWifiLock is, so the lock and the setting are never
     * changed by both methods at once.
     */
    public static synchronized void acquireWifiLock() {
        Context context = AppContextHolder.getContext();
        if (S_WIFI_LOCK == null) {
            // If the wifi service is not a WifiManager, including null, the method returns before
            // the lock or the setting is touched.
            if (!(context.getSystemService("wifi") instanceof WifiManager)) {
                return;
            }
            Object systemService = context.getSystemService("wifi");
            if (systemService instanceof WifiManager) {
                S_WIFI_LOCK = ((WifiManager) systemService).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
                // Not reference counted, so any number of acquire calls are undone by one release.
                S_WIFI_LOCK.setReferenceCounted(false);
            }
        }
        if (S_WIFI_LOCK != null) {
            S_WIFI_LOCK.acquire();
            HwWifiDirectLog.logInfo(TAG, "sWifiLock.acquire");
        }
        // A missing setting reads as 1. It is set to 0 while the lock is requested, and
        // releaseWifiLock writes 1 back once the lock is released.
        int oldStatus = Settings.Global.getInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
        HwWifiDirectLog.logInfo(TAG, "old status = " + oldStatus);
        // Only a setting that reads 1 is changed and flagged; if it was already 0, the flag stays
        // false and releaseWifiLock will not write 1.
        if (oldStatus == 1) {
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 0);
            sSuspendOptCleared = true;
        }
    }

    public static synchronized void releaseWifiLock() {
        Context context = AppContextHolder.getContext();
        TransferDeviceManager instance;
        if (S_WIFI_LOCK != null) {
            // getInstance creates the singleton here if releaseService had cleared it, which also
            // registers it as a listener again.
            instance = getInstance();
            // The lock is kept while sessions remain, and the session count is logged instead.
            if (instance.isIdle()) {
                HwWifiDirectLog.logInfo(TAG, "sWifiLock.release");
                S_WIFI_LOCK.release();
                S_WIFI_LOCK = null;
            } else {
                HwWifiDirectLog.logInfo(TAG, "sWifiLock not release, because: ftsSessionSize = " + instance.getSessionCount());
            }
        }
        // Restored to 1 only once the lock was released above, and only if acquireWifiLock cleared it.
        if (sSuspendOptCleared && S_WIFI_LOCK == null) {
            Settings.Global.putInt(context.getContentResolver(), "wifi_suspend_optimizations_enabled", 1);
            sSuspendOptCleared = false;
        }
    }

    /**
     * Listeners are registered only when the instance is created; if the service was missing at
     * that moment, this method never registers them later.
     */
    public static TransferDeviceManager getInstance() {
        synchronized (S_INSTANCE_LOCK) {
            if (S_INSTANCE == null) {
                S_INSTANCE = new TransferDeviceManager();
                registerSessionListener(S_INSTANCE);
                registerListener(S_INSTANCE);
            }
            return S_INSTANCE;
        }
    }

    public final void postMessage(int what, Object obj) {
        synchronized (MESSAGE_LOCK) {
            if (this.handler != null) {
                // obtainMessage takes a pooled Message that carries what and obj.
                Message message = this.handler.obtainMessage(what, obj);
                this.handler.sendMessage(message);
            }
        }
    }

    public void setHandler(Handler handler) {
        synchronized (MESSAGE_LOCK) {
            this.handler = handler;
        }
    }

    public synchronized void setDeviceName(String deviceId, String deviceName) {
        // Each call starts a new thread; synchronized covers only starting it, not the work the
        // thread does.
        new SetDeviceNameThread(this, "setDeviceNameThread", deviceId, deviceName).start();
    }

    public void sendData(String deviceId, String deviceName) {
        S_TRANSFER_DEVICE.getTransferService().updateTransportDataStatus(deviceName);
    }

    public void setSessionInfo(String sessionId, String transferStatus) {
        S_TRANSFER_DEVICE.getTransferService().setServiceTransferStatus(sessionId, transferStatus);
    }

    public void setTransferEnabled(boolean enabled) {
        TransferDevice.setWfdEnabled(enabled);
    }

    public boolean startTransfer(String targetDeviceId) {
        // Returns true as soon as the thread starts, before any transfer outcome is known.
        new BackgroundTaskThread(this, "startTransferDeviceThread", targetDeviceId).start();
        return true;
    }

    public boolean isReady() {
        // The result is the boolean returned by calling stop() on the shared device.
        return S_TRANSFER_DEVICE.stop();
    }

    @Override
    public void onTransferCanceled(SenderInfo transferSession) {
        // Message codes posted with the session or item as obj: 7013 canceled, 7011 failed, 7014
        // connected, 7004 disconnected, 7010 finished, 7012 progress and 7003 stopped.
        postMessage(7013, transferSession);
    }

    @Override
    public void onTransferFailed(SenderInfo transferSession) {
        postMessage(7011, transferSession);
    }

    @Override
    public void onConnected(SenderInfo transferSession) {
        postMessage(7014, transferSession);
    }

    @Override
    public void onDisconnected(SenderInfo transferSession) {
        postMessage(7004, transferSession);
    }

    @Override
    public void onTransferFinished(SenderInfo transferSession) {
        postMessage(7010, transferSession);
    }

    @Override
    public void onTransferProgress(TransferItem transferItem) {
        postMessage(7012, transferItem);
    }

    @Override
    public void onStarted(SenderInfo transferSession) {
        // Posts code 7013, the same code onTransferCanceled uses, so a handler cannot tell the two
        // callbacks apart by what alone.
        postMessage(7013, transferSession);
    }

    @Override
    public void onStopped(SenderInfo transferSession) {
        postMessage(7003, transferSession);
    }

    public void pauseSession(String sessionId) {
        // pauseSession, resumeSession and cancelSession pass the id straight to the service, a
        // null id included, whereas removeSession rejects null.
        S_TRANSFER_DEVICE.getTransferService().addToConfirmedQueue(sessionId);
    }

    public void resumeSession(String sessionId) {
        S_TRANSFER_DEVICE.getTransferService().cancelSessionAsFailed(sessionId);
    }

    public void cancelSession(String sessionId) {
        S_TRANSFER_DEVICE.getTransferService().removeSessionTimeout(sessionId);
    }

    public void removeSession(String sessionId) {
        // A null id is logged and ignored.
        if (sessionId == null) {
            HwWifiDirectLog.logWarn(TAG, "deleteSessionById sessionId is null");
            return;
        }
        S_TRANSFER_DEVICE.getTransferService().removeSession(sessionId);
    }

    public LinkedList getConfirmedSessions() {
        // Returns a new empty list when the device or the service is missing, never null;
        // otherwise it returns whatever getConfirmedQueueLocked gives back.
        if (S_TRANSFER_DEVICE == null) {
            HwWifiDirectLog.logWarn(TAG, "getConfirmedSessionsQueue sTransferDevice is null");
            return new LinkedList();
        }
        TransferService transferService = S_TRANSFER_DEVICE.getTransferService();
        if (transferService != null) {
            return transferService.getConfirmedQueueLocked();
        }
        HwWifiDirectLog.logWarn(TAG, "getConfirmedSessionsQueue service is null");
        return new LinkedList();
    }

    public SenderInfo getSenderInfo(String sessionId) {
        // Returns null for a null id, a null session map or an id with no session.
        if (sessionId == null) {
            HwWifiDirectLog.logWarn(TAG, "getSenderInfo sessionId is null");
            return null;
        }
        TransferService transferService = S_TRANSFER_DEVICE.getTransferService();
        if (transferService.getSessionMap() != null) {
            FtsSessionInfo sessionImpl = transferService.getSessionMap().get(sessionId);
            if (sessionImpl != null) {
                return sessionImpl.getSenderInfo();
            }
        }
        return null;
    }

    public Set getSessionIds() {
        TransferService transferService = S_TRANSFER_DEVICE.getTransferService();
        if (transferService != null) {
            // Returns null, not an empty set, when the service is missing.
            return transferService.getSessionIds();
        }
        HwWifiDirectLog.logWarn(TAG, "getSessionIdSet null");
        return null;
    }

    public int getSessionCount() {
        TransferService transferService = S_TRANSFER_DEVICE.getTransferService();
        // A missing service counts as zero sessions.
        return transferService != null ? transferService.getSessionCount() : 0;
    }

    public boolean isIdle() {
        TransferService transferService = S_TRANSFER_DEVICE.getTransferService();
        // A missing service counts as idle, which lets releaseWifiLock release the lock.
        return transferService != null ? transferService.isSessionMapEmpty() : true;
    }
}
