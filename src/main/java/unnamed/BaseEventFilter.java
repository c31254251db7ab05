/*
 * Abstract filter base whose default matchesCodes and isFiltered answer false for any input; the
 * owner constructor argument is discarded.
 */
package unnamed;

public abstract class BaseEventFilter {
   public BaseEventFilter() {
   }

   public BaseEventFilter(EventFilterOwner owner) {
      this();
   }

   public boolean matchesCodes(int[] codes) {
      return false;
   }

   public boolean isFiltered() {
      return false;
   }
}
