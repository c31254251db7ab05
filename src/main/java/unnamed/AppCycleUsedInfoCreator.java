package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.powerkit.adapter.AppCycleUsedInfo;

/**
 * Creator of AppCycleUsedInfo: reads one from a parcel through its Parcel constructor.
 */
public class AppCycleUsedInfoCreator implements Parcelable.Creator<AppCycleUsedInfo> {
    @Override
    public AppCycleUsedInfo createFromParcel(Parcel in) {
        return new AppCycleUsedInfo(in);
    }

    @Override
    public AppCycleUsedInfo[] newArray(int size) {
        return new AppCycleUsedInfo[size];
    }
}
