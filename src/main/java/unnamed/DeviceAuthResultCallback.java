/*
 * Adapter from device-auth library callbacks to a DeviceBindListener for one session. Every
 * callback first checks that the session id is non-empty and equals the one given at construction;
 * mismatches are logged and dropped or answered with failure values. Matching calls forward data,
 * bind and unbind results and session keys to the listener, and incoming requests are answered
 * with ConfirmParams chosen by operation.
 */
package unnamed;

import android.text.TextUtils;

import com.huawei.security.deviceauth.ConfirmParams;
import com.huawei.security.deviceauth.HwDevAuthCallback;
import com.huawei.security.deviceauth.OperationCode;

public class DeviceAuthResultCallback implements HwDevAuthCallback {
    private static final String TAG = "HwDeviceAuthResultCallback";
    /**
     * Text carried in the ConfirmParams returned for a BIND request.
     */
    public String confirmText;
    public DeviceBindListener callback;
    public String sessionId;

    public DeviceAuthResultCallback(String sessionId, DeviceBindListener callback, String confirmText) {
        this.sessionId = sessionId;
        this.callback = callback;
        this.confirmText = confirmText;
    }

    /**
     * Returns true only when the session matches and data is non-null, after forwarding data to
     * the listener.
     */
    public boolean onDataTransmit(String sessionId, byte[] data) {
        HwWifiDirectLog.info(TAG, "onDataTransmit");
        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(this.sessionId)) {
            HwWifiDirectLog.error(TAG, "onDataTransmit error, sessionId is invalid");
            return false;
        } else if (data != null) {
            this.callback.onDataTransmit(data);
            return true;
        } else {
            HwWifiDirectLog.error(TAG, "onDataTransmit error, data is null");
            return false;
        }
    }

    public void onOperationFinished(String sessionId, OperationCode operateCode, int errorCode, byte[] data) {
        HwWifiDirectLog.info(TAG, "onOperationFinished, operationCode " + operateCode + ", result " + errorCode);
        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(this.sessionId)) {
            HwWifiDirectLog.error(TAG, "onOperationFinished error, sessionId is invalid");
        } else if (operateCode == OperationCode.BIND) {
            DeviceBindListener listener = this.callback;
            // Error code 0 counts as bind success and any other value as failure, while UNBIND
            // passes the raw code through.
            if (errorCode == 0) {
                listener.onBindSuccess();
            } else {
                listener.onBindFailure();
            }
        } else if (operateCode == OperationCode.UNBIND) {
            this.callback.onUnbindFinished(errorCode);
        } else {
            HwWifiDirectLog.error(TAG, "operationCode is not expected, " + operateCode);
        }
    }

    public ConfirmParams onReceiveRequest(String sessionId, OperationCode operateCode) {
        HwWifiDirectLog.info(TAG, "onReceiveRequest, operationCode " + operateCode);
        if (!TextUtils.isEmpty(sessionId) && sessionId.equals(this.sessionId)) {
            if (operateCode == OperationCode.BIND) {
                // Only BIND carries confirmText; UNBIND sends no text and 0 as the third argument.
                return new ConfirmParams(-2147483642, this.confirmText, 32);
            } else if (operateCode == OperationCode.UNBIND) {
                return new ConfirmParams(-2147483642, null, 0);
            } else {
                HwWifiDirectLog.info(TAG, "onReceiveRequest, unexpected operationCode");
                // Unexpected operations get the same ConfirmParams as a session mismatch.
                return new ConfirmParams(-2147483643, "", 32);
            }
        }
        HwWifiDirectLog.error(TAG, "onReceiveRequest error, sessionId is invalid");
        return new ConfirmParams(-2147483643, "", 32);
    }

    public void onSessionKeyReturned(String sessionId, byte[] sessionKey) {
        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(this.sessionId)) {
            HwWifiDirectLog.error(TAG, "onSessionKeyReturned error, sessionId is invalid");
        } else  if (sessionKey == null) {
            HwWifiDirectLog.error(TAG, "onSessionKeyReturned error, sessionKey is null");
        } else {
            HwWifiDirectLog.info(TAG, "onSessionKeyReturned, size " + sessionKey.length);
            this.callback.onSessionKey(sessionKey);
        }
    }
}
