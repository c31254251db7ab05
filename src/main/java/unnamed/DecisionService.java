package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The usage-decision service: takes one event as a map.
 */
public interface DecisionService extends IInterface {
    void submitDecision(Map map, DecisionCallback callback) throws RemoteException;
}
