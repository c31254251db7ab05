package unnamed;

import android.net.Uri;

public final class TransferCountUri {
   /**
    * Parses a new Uri on each call, with transfercountinfo as the path segment.
    */
   public static Uri getTransferCountUri() {
      StringBuilder builder = new StringBuilder(1024);
      builder.append("content://");
      builder.append("com.huawei.android.wfdft");
      builder.append('/');
      builder.append("transfercountinfo");
      return Uri.parse(builder.toString());
   }
}
