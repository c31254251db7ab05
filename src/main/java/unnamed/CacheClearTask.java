/*
 * Runnable that logs, then passes each entry listed in the context's files directory to a deletion
 * helper, one at a time.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Deletes every file in the app's files directory.
 */
public class CacheClearTask implements Runnable {
    public final Context context;

    public CacheClearTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "start to clearCacheFile");
        File[] fileArray = context.getFilesDir().listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        if (fileArray != null) {
            for (File cacheFile : fileArray) {
                WiFiDirectFtUtils.deleteFileSafely(cacheFile);
            }
        }
    }
}
