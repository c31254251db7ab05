/*
 * Abstract lifecycle holder in which subclasses report the current Lifecycle.State and add or
 * remove observers; the base class keeps no state of its own.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LifecycleRegistry {
   public LifecycleRegistry() {
      // The reference is created but not kept.
      new AtomicReference<>();
   }

   public abstract Lifecycle.State getCurrentState();

   public abstract void addObserver(LifecycleObserver observer);

   public abstract void removeObserver(LifecycleObserver observer);
}
