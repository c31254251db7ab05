/*
 * Single-method callback that receives a LifecycleOwner together with a LifecycleEvent.
 */
package unnamed;

public interface ItemSelectionListener {
   void onItemSelected(LifecycleOwner owner, LifecycleEvent event);
}
