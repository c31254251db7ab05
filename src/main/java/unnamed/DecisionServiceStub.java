/*
 * Turns the decision service's binder into a DecisionService. A null binder stays null, a
 * same-process object is used directly, and any other binder is wrapped in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the decision service's binder into its interface.
 */
public class DecisionServiceStub {
    private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

    public static DecisionService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This finds only a local object that was attached under this descriptor.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof DecisionService) {
            return (DecisionService) local;
        }
        return new DecisionProxy(binder);
    }
}
