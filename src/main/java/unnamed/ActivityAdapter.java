/*
 * An ActivityBase subclass whose constructor accepts a ComponentActivity but does not keep or use
 * it.
 */
package unnamed;

import androidx.activity.ComponentActivity;

public class ActivityAdapter extends ActivityBase {
   public ActivityAdapter(ComponentActivity componentActivity) {
   }
}
