// Stand-in for androidx.core.content.FileProvider (AndroidX is not served here): only getUriForFile.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Gives a content URI for a file under the given authority: content://authority/ followed by the
 * file's canonical path.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority).path(path).build();
    }
}
