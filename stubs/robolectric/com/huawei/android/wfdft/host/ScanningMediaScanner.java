// Stand-in for Android's media scanner service, a Robolectric shadow registered in robolectric.properties.
package com.huawei.android.wfdft.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Android's media scanner: it calls back once the file is scanned (Robolectric never does). */
@Implements(MediaScannerConnection.class)
public class ScanningMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
