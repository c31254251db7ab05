package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.fts.FtsService;

/**
 * FtsService's own handler. 1003 accepts an import session without asking; 1006 renews the
 * PowerKit reservation every 25 minutes until the message is removed.
 */
public class ServiceHandler extends Handler {
    public final FtsService service;

    public ServiceHandler(FtsService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            HwWifiDirectLog.logError(FtsService.TAG, "handleMessage message is null");
            return;
        }
        if (message.what == 1003) {
            if (message.obj instanceof SenderInfo) {
                // Import transfers are accepted as if the user had agreed.
                Intent intent = new Intent("android.intent.action.AGREE_RECEIVE_FILES");
                intent.putExtra(FtsService.EXTRA_SESSION_ID, ((SenderInfo) message.obj).getSessionId());
                service.sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                        "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
            }
        } else if (message.what == 1006) {
            FtsService.releaseResourceUseFor(service);
            FtsService.callAcquireResourceUse(service);
            sendMessageDelayed(obtainMessage(1006), 1500000L);
        } else {
            super.handleMessage(message);
        }
    }
}
