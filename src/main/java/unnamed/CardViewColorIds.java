/*
 * Color resource identifiers for card view backgrounds and for shadow start and end colors.
 */
package unnamed;

public final class CardViewColorIds {
  public static final int cardview_dark_background = 2131099689;
  
  public static final int cardview_light_background = 2131099690;
  
  public static final int cardview_shadow_end_color = 2131099691;
  
  public static final int cardview_shadow_start_color = 2131099692;
}
