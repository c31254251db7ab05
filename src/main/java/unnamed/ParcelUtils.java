package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Parcelable the way the binder proxies write it: an int flag (0 for null), then the
 * object.
 */
public class ParcelUtils {
    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
