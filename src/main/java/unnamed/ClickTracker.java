/*
 * Keeps the bound service and at most one pending request in static fields. trackClick either
 * submits at once or stores the request and starts a bind through CONNECTION, and
 * handlePendingRequest submits a request and empties the pending slot. The service field is set
 * only through setDecisionService.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each tap on the device list to the usage-decision service. The event waits until the
 * service is bound; where no such service is installed, nothing is bound and nothing is sent.
 */
public class ClickTracker {
    private static final String TAG = "DecisionUtil";
    private static final String ACTION_SHARE = "com.huawei.share.intent.action.FileShareWithWLAN";
    private static final String SERVICE_ACTION = "com.huawei.common.service.IDecision";

    private static DecisionService decisionService;
    /**
     * Only one request is held, so a second click before the service is bound replaces the first.
     */
    private static Map pendingRequest;
    /**
     * One connection object is shared by every bind attempt.
     */
    private static final DecisionServiceConnection CONNECTION = new DecisionServiceConnection();

    public static void trackClick(Context context) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("action", ACTION_SHARE);
        request.put("time", System.currentTimeMillis());
        // When a service is already bound, the request is submitted right away and no bind takes
        // place.
        if (decisionService != null) {
            handlePendingRequest(request);
            return;
        }
        pendingRequest = request;
        Intent intent = new Intent(SERVICE_ACTION);
        // resolveService picks a single service for the action. The explicit component set below
        // is needed because bindService rejects implicit service intents on current Android.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            HwWifiDirectLog.logInfo(TAG, "no decision service");
            // The request was already stored above, so it stays held when no service is found.
            return;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        context.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }

    public static void setDecisionService(DecisionService service) {
        decisionService = service;
    }

    public static Map getPendingRequest() {
        return pendingRequest;
    }

    public static void setPendingRequest(Map request) {
        pendingRequest = request;
    }

    /**
     * Whether the bound service is there to take this action's events.
     */
    public static boolean checkAction(String action) {
        // Only the service's presence and a non-null action count; the action's value is not
        // compared.
        return decisionService != null && action != null;
    }

    public static void handlePendingRequest(Map request) {
        if (request == null || decisionService == null) {
            return;
        }
        try {
            decisionService.submitDecision(request, null);
        } catch (RemoteException e) {
            HwWifiDirectLog.logError(TAG, "submitDecision failed");
        }
        // The slot is cleared even when submitDecision throws, so a failed event is not retried.
        pendingRequest = null;
    }
}
