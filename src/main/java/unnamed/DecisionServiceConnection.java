/*
 * Keeps ClickTracker's shared static service reference in step with the binding. On connect it
 * stores the interface built from the binder, logs an action check and hands the pending request
 * over. On disconnect it clears both the service and the pending request.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class DecisionServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ClickTracker.setDecisionService(DecisionServiceStub.asInterface(binder));
        Log.d("DecisionUtil", "service connected." + ClickTracker.checkAction("com.huawei.share.intent.action.FileShareWithWLAN"));
        // Runs after the service is stored, so the pending request is handled with the new service
        // already set.
        ClickTracker.handlePendingRequest(ClickTracker.getPendingRequest());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ClickTracker.setDecisionService(null);
        ClickTracker.setPendingRequest(null);
        Log.i("DecisionUtil", "service disconnect.");
    }
}
