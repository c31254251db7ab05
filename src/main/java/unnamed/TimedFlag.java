/*
 * Plain holder that pairs a boolean enabled flag with a long timestamp and has no behaviour.
 */
package unnamed;

public class TimedFlag {
   public boolean enabled;
   public long timestamp;
}
