/*
 * Returns the content URI of the transfer list info path, parsing the fixed string anew on each
 * call.
 */
package unnamed;

import android.net.Uri;

public final class FtcProviderUris {
    public static Uri getTransferListInfoUri() {
        return Uri.parse("content://com.huawei.android.wfdft/transferlistinfo");
    }
}
