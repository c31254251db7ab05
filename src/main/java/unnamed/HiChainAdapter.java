/*
 * Receives events from an AuthManager authentication session and reacts according to the session's
 * self type. Type 0 reports back through TransferDeviceManager, and type 1 releases a latch cached
 * in CheckDeviceCache for the device id. Success, failure and unbind each end by calling
 * finishSession, while the other callbacks only log.
 */
package unnamed;

import android.util.Base64;

import java.util.concurrent.CountDownLatch;

public class HiChainAdapter implements HiChainCallback {
    private static final String TAG = "[HiChain], HiChainAdapter";

    public final AuthManager session;

    public HiChainAdapter(AuthManager hiChainSession) {
        this.session = hiChainSession;
    }

    @Override
    public void onSessionKeyReturned(byte[] sessionKey) {
        HwWifiDirectLog.logInfo(TAG, "onSessionKeyReturned");
    }

    @Override
    public void onDataTransmit(byte[] data) {
        HwWifiDirectLog.logInfo(TAG, "onDataTransmit mSelfType " + AuthManager.getSelfType(this.session));
        // Type 0 sends the bytes as Base64 without line breaks through TransferDeviceManager.
        // Other types send the raw bytes to the peer device.
        if (AuthManager.getSelfType(this.session) == 0) {
            TransferDeviceManager.getInstance().sendData("", Base64.encodeToString(data, Base64.NO_WRAP));
            return;
        }
        TransferControlPoint.getInstance().sendData(AuthManager.getPeerDevice(this.session), data);
    }

    @Override
    public void onAuthReady() {
        HwWifiDirectLog.logInfo(TAG, "onAuthReady");
    }

    @Override
    public void onAuthSuccess() {
        String broadcastMsg;
        HwWifiDirectLog.logInfo(TAG, "onAuthSuccess");
        // Type 1 broadcasts the send-side check-end action, and every other type broadcasts the
        // receive-side one. The result flag is true only for type 1.
        if (AuthManager.getSelfType(this.session) == 1) {
            broadcastMsg = "com.huawei.wfdft.action.SEND_HI_CHAIN_CHECK_END";
        } else {
            broadcastMsg = "com.huawei.wfdft.action.RECE_HI_CHAIN_CHECK_END";
        }
        WiFiDirectFtUtils.sendCheckDeviceResult(broadcastMsg, AuthManager.getSelfType(this.session) == 1);
        // Type 1 marks the result true, then releases whoever waits on the cached device's latch. A
        // missing cache entry is only logged.
        if (AuthManager.getSelfType(this.session) == 1) {
            CachedDevice device = CheckDeviceCache.getInstance().getEntry(AuthManager.getDeviceId(this.session));
            HwWifiDirectLog.logInfo(TAG, "countDownLatch is:" + (device == null));
            if (device != null) {
                device.setAuthResult(true);
                device.countDown();
            }
        }
        // Type 0 tells the peer "SUCCESS" before notifying the session.
        if (AuthManager.getSelfType(this.session) == 0) {
            TransferDeviceManager.getInstance().sendData("", "SUCCESS");
            AuthManager.notifyAuthSuccess(this.session);
        }
        this.session.finishSession();
    }

    @Override
    public void onUnBindFinish(int operationCode) {
        HwWifiDirectLog.logInfo(TAG, "onUnBindFinish, " + operationCode);
        this.session.finishSession();
    }

    @Override
    public void onAuthFailed() {
        String broadcastMsg;
        HwWifiDirectLog.logInfo(TAG, "onAuthFailed");
        // "FAILED" is sent for every self type, not just type 0.
        TransferDeviceManager.getInstance().sendData("", "FAILED");
        if (AuthManager.getSelfType(this.session) == 1) {
            broadcastMsg = "com.huawei.wfdft.action.SEND_HI_CHAIN_CHECK_END";
            // Type 1 releases the waiter without setting the auth result, so the waiter sees
            // whatever result the entry already holds. The broadcast result is always false.
            CountDownLatch lock = CheckDeviceCache.getInstance().getEntry(AuthManager.getDeviceId(this.session));
            HwWifiDirectLog.logInfo(TAG, "countDownLatch is:" + (lock == null));
            if (lock != null) {
                lock.countDown();
            }
        } else {
            broadcastMsg = "com.huawei.wfdft.action.RECE_HI_CHAIN_CHECK_END";
        }
        WiFiDirectFtUtils.sendCheckDeviceResult(broadcastMsg, false);
        this.session.finishSession();
    }
}
