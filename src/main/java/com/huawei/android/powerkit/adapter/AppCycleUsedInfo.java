/*
 * Parcelable record of one app's usage over a cycle: package name, total used time and use count.
 * The Parcel constructor and writeToParcel share a field order, and CREATOR hands rebuilding to
 * AppCycleUsedInfoCreator.
 */
package com.huawei.android.powerkit.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppCycleUsedInfoCreator;

/**
 * cycle used info bean
 */
public class AppCycleUsedInfo implements Parcelable {
    /**
     * Pkg Name
     */
    public String packageName;

    /**
     * total used time
     */
    public long totalUsedTime = 0L;

    /**
     * uses count
     */
    public int useCount = 0;

    /**
     * Reads string, long, int in exactly the order writeToParcel writes them; changing one side
     * alone misaligns every later field.
     */
    public AppCycleUsedInfo(Parcel in) {
        packageName = in.readString();
        totalUsedTime = in.readLong();
        useCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeLong(totalUsedTime);
        out.writeInt(useCount);
    }

    public static final Parcelable.Creator<AppCycleUsedInfo> CREATOR = new AppCycleUsedInfoCreator();
}
