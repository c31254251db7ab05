/*
 * Opens a file in a viewer once a media scan has finished. It builds a view intent from the stored
 * path and MIME type and starts it for the user handle given by UserHandleEx. When no URI can be
 * resolved or no handler can be launched, the failure is logged, and the launch failure also shows
 * a toast.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;

public class FileOpenScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public Context context;

    public String filePath;

    public String mimeType;

    /**
     * Argument order matters: the second string is stored as the MIME type and the third as the
     * file path.
     */
    public FileOpenScanListener(Context paramContext, String paramString1, String paramString2){
        this.context = paramContext;
        this.mimeType = paramString1;
        this.filePath = paramString2;
    }

    public FileOpenScanListener(Context paramContext, String paramString1, String paramString2, ScanListenerMarker paramMarker){
        this(paramContext, paramString1, paramString2);
    }

    /**
     * The URI comes from the stored filePath, not from the path or URI the scanner passes in.
     */
    public void onScanCompleted(String paramString, Uri paramUri) {
        Uri fileUri = FileTransferUi.getFileUri(this.filePath);
        // With no URI the method only logs and returns, so no intent is built.
        if (fileUri == null) {
            HwWifiDirectLog.logError("FTSHistoryListActivity", "onScanCompleted failed: fileUri is null");
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(fileUri, this.mimeType);
        // Sets one flag and then adds a second flag, so both are present on the intent.
        intent.setFlags(268435456);
        intent.addFlags(1);
        // A missing handler activity and a NoExtAPIException are both caught, logged and reported
        // to the user with a toast.
        try {
            ContextEx.startActivityAsUser(this.context, intent, null, UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException|NoExtAPIException activityNotFoundException) {
            HwWifiDirectLog.logError("FTSHistoryListActivity", "no activity for handling ACTION_VIEW intent");
            Toast.makeText(this.context, R.string.file_open_fail_Toast, 0).show();
        }
    }
}
