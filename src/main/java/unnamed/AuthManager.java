package unnamed;

import com.huawei.security.deviceauth.DeviceAuthService;

/**
 * One device check between a sender (type 1: shows the PIN, waits on the CheckDeviceCache entry)
 * and a receiver (type 0: the PIN typed by the user). The auth messages of both sides go to the
 * device-authentication service, whose results reach the callback. Where that service is missing,
 * every check fails.
 */
public class AuthManager {
    private static final int AUTH_ID_BYTES = 16;

    private final HiChainCallback callback;
    private int selfType = 0;
    private String peerDevice;
    private String deviceId;
    private String sessionId;
    private String queryString;
    private byte[] localAuthId = WiFiDirectFtUtils.generateRandomBytes(AUTH_ID_BYTES);
    private byte[] peerAuthId;

    /**
     * A null callback gives the app's HiChainAdapter.
     */
    public AuthManager(HiChainCallback callback) {
        this.callback = callback == null ? new HiChainAdapter(this) : callback;
    }

    public static AuthManager getInstance() {
        return SharedHolder.getInstance();
    }

    public static int getSelfType(AuthManager manager) {
        return manager.selfType;
    }

    public static String getPeerDevice(AuthManager manager) {
        return manager.peerDevice;
    }

    public static String getDeviceId(AuthManager manager) {
        return manager.deviceId;
    }

    public static void notifyAuthSuccess(AuthManager manager) {
        HwWifiDirectLog.logInfo("AuthManager", "auth success, session " + manager.sessionId);
    }

    /**
     * Forgets the peer and the session and draws a new own auth id.
     */
    public synchronized void reset() {
        selfType = 0;
        peerDevice = null;
        deviceId = null;
        sessionId = null;
        queryString = null;
        peerAuthId = null;
        localAuthId = WiFiDirectFtUtils.generateRandomBytes(AUTH_ID_BYTES);
    }

    /**
     * The sender's side of a check of the peer with this UDN; cacheKey names its waiting latch.
     */
    public synchronized void setAuth(String udn, String cacheKey) {
        selfType = 1;
        peerDevice = udn;
        deviceId = cacheKey;
    }

    /**
     * The receiver's side, once the user typed the PIN.
     */
    public synchronized void prepare() {
        selfType = 0;
        HwWifiDirectLog.logInfo("AuthManager", "prepare, pin given: " + (queryString != null));
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public synchronized byte[] getAuthId() {
        return localAuthId.clone();
    }

    public byte[] getLocalAuthId() {
        return getAuthId();
    }

    public synchronized void setPeerAuthId(byte[] peerAuthId) {
        this.peerAuthId = peerAuthId == null ? null : peerAuthId.clone();
    }

    /**
     * An auth message from the peer goes to the authentication service; without one the check
     * fails.
     */
    public void processReceivedData(byte[] data) {
        DeviceAuthService service = DeviceAuthService.connect();
        if (service == null) {
            HwWifiDirectLog.logWarn("AuthManager", "no device auth service");
            callback.onAuthFailed();
            return;
        }
        service.processData(sessionId, data);
    }

    public void handleData(byte[] data) {
        processReceivedData(data);
    }

    public synchronized void finishSession() {
        sessionId = null;
    }
}
