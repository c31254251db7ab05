/*
 * Broadcast receiver that deletes the temporary vCard file once an import reports done. Before
 * acting on the action it checks that this process belongs to the current foreground user. If it
 * does not, it stops FtcService and FtsService and kills its own process.
 */
package com.huawei.android.wfdft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.android.wfdft.fts.FtsService;

import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.WiFiDirectFtUtils;

public class WiFiDirectImportReceiver extends BroadcastReceiver {
    private static final String TAG = "WiFiDirectImportReceiver";

    private static final String VCARDFILE = "android.vcf";

    /**
     * Stops both transfer services before killing the process; code placed after the kill may
     * never run.
     */
    public final void killWfdftProcess(Context context) {
        HwWifiDirectLog.logInfo(TAG, "stopWfdftProcess for switch multi-user.");
        context.stopService(new Intent(context, FtcService.class));
        context.stopService(new Intent(context, FtsService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            HwWifiDirectLog.logError(TAG, "onReceive intent or context is null.");
            return;
        }

        String action = IntentUtils.getAction(intent);
        HwWifiDirectLog.logInfo(TAG, "onReceive() action = " + action);

        // The action is read and logged before this check, so even a broadcast rejected for
        // another user leaves a log line.
        if (ActivityManagerEx.getCurrentUser() != UserHandleEx.myUserId()) {
            HwWifiDirectLog.logWarn(TAG, "The callingApp Uid is not the current system Uid.");
            killWfdftProcess(context);
            return;
        }

        // The same file is also removed by WiFiDirectFtApplication on start and terminate in the
        // main process.
        if ("com.huawei.action.NOTIFICATION_WFDFTIMPORT_DONE".equals(action)) {
            HwWifiDirectLog.logInfo(TAG, "ACTION_NOTIFICATION_WFDFT_IMPORT_DONE.and deltempfile");
            WiFiDirectFtUtils.deleteAppFile(VCARDFILE);
        }
    }
}
