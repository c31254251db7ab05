/*
 * Comparator over ViewPager child views that casts each view's layout params to
 * ViewPager.LayoutParams. Views with field a false sort before those with it true, and views with
 * equal a are ordered by field e ascending.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.Comparator;

public class ViewZOrderComparator implements Comparator {
   public int compareViews(View left, View right) {
      ViewPager.LayoutParams leftParams = (ViewPager.LayoutParams)left.getLayoutParams();
      ViewPager.LayoutParams rightParams = (ViewPager.LayoutParams)right.getLayoutParams();
      return leftParams.a != rightParams.a ? (leftParams.a ? 1 : -1) : leftParams.e - rightParams.e;
   }

   @Override
   public int compare(Object left, Object right) {
      // Both arguments must be Views carrying ViewPager.LayoutParams, or the casts throw
      // ClassCastException.
      return this.compareViews((View)left, (View)right);
   }
}
