// Stand-in for the vendor SDK's StorageVolumeEx: hands on to the framework's StorageVolume.
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

public final class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
