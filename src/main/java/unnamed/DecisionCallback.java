package unnamed;

import android.os.IInterface;

/**
 * Callback handed to the decision service with an event; the app passes none.
 */
public interface DecisionCallback extends IInterface {
}
