/*
 * When run, broadcasts the vCard timeout action to user handle -2, restricted to receivers that
 * hold the given permission. It then shows a toast with the import-failed string, using the
 * application context from AppContextHolder.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ftc.FtcService;

public class VcardTimeoutTask implements Runnable {

    public final FtcService service;

    public VcardTimeoutTask(FtcService paramInstance) {
        this.service = paramInstance;
    }

    @Override
    public void run() {
        Intent broadcastIntent = new Intent("android.intent.action.RECEIVE_VCARD_TIMEOUT");
        service.sendBroadcastAsUser(broadcastIntent, UserHandleEx.getUserHandle(-2),
                "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        String title = service.getString(R.string.import_failed_Toast);
        Context context = AppContextHolder.getContext();
        // Duration 0 is passed to makeText as given.
        int duration = 0;
        Toast.makeText(context, title, duration).show();
    }
}
