package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.wfdft.WiFiDirectStateReceiver;

/**
 * Disconnect timer of WiFiDirectStateReceiver. Message 1 fires 120 s after P2P disconnects
 * unless a reconnect removed it; it then clears the cached temp files of the ended connection.
 */
public class WiFiDirectTimeoutHandler extends Handler {
    private static final String TAG = "WiFiDirectStateReceiver";

    public final WiFiDirectStateReceiver receiver;

    public WiFiDirectTimeoutHandler(WiFiDirectStateReceiver receiver) {
        // Built as a receiver field, possibly off the main thread, so the looper is explicit.
        super(Looper.getMainLooper());
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            HwWifiDirectLog.logInfo(TAG, "disconnect timeout");
            WiFiDirectFtUtils.clearCacheFiles(AppContextHolder.getContext());
        }
    }
}
