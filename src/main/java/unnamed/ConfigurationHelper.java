/*
 * Returns the layout direction recorded in a given Android configuration.
 */
package unnamed;

import android.content.res.Configuration;

public class ConfigurationHelper {
  public static int getLayoutDirection(Configuration paramConfiguration) {
    return paramConfiguration.getLayoutDirection();
  }
}
