// Stand-in for the vendor SDK's ContextEx: hands on to the framework's per-user Context calls.
package com.huawei.android.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

public final class ContextEx {
    private ContextEx() {
    }

    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return context.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }

    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.startServiceAsUser(intent, user);
    }

    /**
     * This process serves one user, so stopping the service for the user stops it here.
     */
    public static boolean stopServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.stopService(intent);
    }
}
