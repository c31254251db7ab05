// Stand-in for the vendor SDK's StorageManagerEx: hands on to the framework's StorageManager.
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public final class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getVolumeList();
    }

    public static String getVolumeState(StorageManager storageManager, String mountPoint) {
        return storageManager.getVolumeState(mountPoint);
    }
}
