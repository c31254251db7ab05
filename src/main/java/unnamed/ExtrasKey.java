/*
 * An empty CreationExtras.Key implementation; because equals is not overridden, each instance is a
 * distinct key.
 */
package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class ExtrasKey implements CreationExtras.Key {
}
