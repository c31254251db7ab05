/*
 * Handles an FtcService's messages by dispatching on what to static FtcService helpers for device
 * add, device remove, send failure and send timeout. Message 1004 releases and reacquires the
 * power lock, then posts itself again, so once started it repeats until it is removed from the
 * queue. Message 8002 clears the send files, shows a failure toast and cancels UI id 101, while
 * 8000 and 8001 are swallowed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;

public class FtcServiceHandler extends Handler {
    public final FtcService service;

    public FtcServiceHandler(FtcService ftcService) {
        this.service = ftcService;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        Object object;
        // A null message is ignored rather than passed to the base class.
        if (message == null) {
            return;
        }

        int what = message.what;
        // 1001 and 1002 expect a Device in obj; any other obj is ignored.
        if (what == 1001) {
            object = message.obj;
            if (object instanceof Device) {
                FtcService.notifyDeviceAdded(this.service, (Device) object);
            }
        } else if (what == 1002) {
            object = message.obj;
            if (object instanceof Device) {
                FtcService.notifyDeviceRemoved(this.service, (Device) object);
            }
        } else if (what == 1003) {
            FtcService.handleSendFailedMessage(this.service, message);
        } else if (what == 1004) {
            FtcService.releasePowerLockFor(this.service);
            FtcService.acquirePowerLockFor(this.service);
            // The delay is 1,500,000 ms, which is 25 minutes between cycles, and the message is
            // obtained from and posted on the service's message handler.
            FtcService.getMessageHandler(this.service).sendMessageDelayed(FtcService.getMessageHandler(this.service).obtainMessage(1004), 1500000L);
        } else if (what == 8000 || what == 8001) {
        } else {
            // 8000 and 8001 land in the empty branch above, so they never reach
            // super.handleMessage.
            if (what == 8002) {
                FtcService.clearSendFilesFor(this.service);
                // arg1 fills the number in the failure text.
                String failedText = this.service.getString(R.string.file_sent_failed, new Object[] { Integer.valueOf(message.arg1) });
                Toast.makeText(AppContextHolder.getContext(), failedText, Toast.LENGTH_SHORT).show();
                FileTransferUi.cancel(101);
            } else if (what != 8003) {
                // Handler's default handleMessage does nothing, so unrecognised codes are dropped
                // as well.
                super.handleMessage(message);
            } else {
                FtcService.handleSendTimeout(this.service, message);
            }
        }
    }
}
