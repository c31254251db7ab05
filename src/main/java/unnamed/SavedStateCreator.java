/*
 * Parcelable creator for ViewPager.SavedState. Both createFromParcel overloads build the state
 * from the parcel, the one-argument form passing a null class loader, and newArray allocates a
 * typed array of null slots.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<ViewPager.SavedState> {
    @Override
    public ViewPager.SavedState createFromParcel(Parcel parcel) {
        return new ViewPager.SavedState(parcel, null);
    }

    @Override
    public ViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new ViewPager.SavedState(parcel, classLoader);
    }

    @Override
    public ViewPager.SavedState[] newArray(int size) {
        return new ViewPager.SavedState[size];
    }
}
