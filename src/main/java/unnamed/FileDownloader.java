/*
 * A Handler on the given Looper that downloads one TransferItem each time it receives message
 * 99001. downloadFile picks a save path (a fixed vcard path for contact transfers, otherwise a
 * unique name) and opens an HTTP connection without a proxy. It then streams the body in 256 KB
 * chunks into the file, updating the byte counts and sending progress message 99003 at most once a
 * second to a separate handler set by setHandler. finishDownload compares the bytes read with the
 * item size. On a match it reports 99004, triggers a media scan, records the transfer in the
 * provider, labels the file and may open a vcard; otherwise it deletes the file and reports
 * through checkCancelReason. Cancellation is shared through setCancelState under mSessionLock,
 * checked before each chunk and reset to 0 after each download.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.provider.WiFiDirectProvider;
import com.huawei.fileprotect.HwSfpPolicyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloader extends Handler {

    private static final String TAG = "SimpleFileDownloader";

    private static final int ONE_THOUSAND = 1000;

    /**
     * 262144 bytes, used both for the read buffer and for the BufferedInputStream size.
     */
    private static final int SIZE_256K = 256 * 1024;

    // guarded by mSessionLock
    public String mCancelSessionId = null;

    /**
     * 0 means not canceled. The read loop stops on any nonzero value whose session id matches, and
     * checkCancelReason treats only 1 and 2 as a user cancel.
     */
    public int mCanceled = 0;

    // set when the session status is in error
    public boolean mIsSessionStatusError = false;

    // 传输文件时，上次更新进度条的时间，-1表示尚未更新进度条
    public long mLastProgressTime = -1;

    // guarded by mHandlerLock
    public Handler mHandler;

    /**
     * mHandler starts null, so sendToHandler drops every report until setHandler supplies a
     * handler.
     */
    public FileDownloader(Looper looper) {
        super(looper);
        mHandler = null;
    }

    /**
     * Set the security label of specified file or directory
     *
     * @param context
     *            Application context
     * @param file
     *            The specified file or directory
     * @param securityLevel
     *            The security level, expected to start with "S"
     * @return the result of setting the label; 1 if the arguments are invalid or setting failed
     */
    public static int setSecurityLabel(Context context, String file, String securityLevel) {
        // Returns 1 for a null context, file or level, for an empty level, for a level not
        // starting with "S", or if the policy call throws. Otherwise it returns the policy
        // manager's result. For example, "S3" passes the checks, but "s3" returns 1 because
        // startsWith is case-sensitive.
        try {
            if (context == null || file == null || securityLevel == null || securityLevel.isEmpty()) {
                return 1;
            }
            if (!securityLevel.startsWith("S")) {
                return 1;
            }
            return HwSfpPolicyManager.getDefault().setLabel(context, file, "SecurityLevel", securityLevel, 0);
        } catch (IllegalArgumentException exc) {
            HwWifiDirectLog.logError(TAG, "set label IllegalArgumentException Exception.");
        } catch (Exception exc) {
            HwWifiDirectLog.logError(TAG, "set label NoSuchMethodException Exception.");
        }
        return 1;
    }

    /**
     * 查看取消时的原因并作出相应的处理
     */
    public final void checkCancelReason(TransferItem item) {
        String session = item.getOwner().getSessionId();
        HwWifiDirectLog.logInfo(TAG,
            "checkCancelReason(): mCanceled = " + mCanceled + " sessionId = " + session
                + " mIsSessionStatusError = " + mIsSessionStatusError);

        // mCanceled 1 or 2 sends 99008. Any other nonzero value with the session error flag set
        // sends nothing. Everything else, including a plain read failure with mCanceled 0, sends
        // 99005. The state checked here is still the download's own, because downloadFile resets
        // it only after finishDownload.
        if (mCanceled == 1 || mCanceled == 2) {
            // item cancelled
            sendToHandler(99008, item);
        } else if (mIsSessionStatusError && mCanceled != 0) {
            return;
        } else {
            // item failed
            sendToHandler(99005, item);
        }
    }

    public final void downloadFile(TransferItem item) {
        HwWifiDirectLog.logInfo(TAG, "downloadFile");
        URL url;
        HttpURLConnection conn = null;
        long nread = 0;
        BufferedInputStream inputstream = null;
        FileOutputStream outstream = null;
        File targetFile = null;
        int len;
        byte[] buffer = new byte[SIZE_256K];
        String targetPath = null;

        SenderInfo owner = item.getOwner();

        // Get path to save
        targetPath = getSavePath(item, owner);

        // A null path arrives only when getUniqueFileName rejected an empty name.
        if (targetPath == null) {
            HwWifiDirectLog.logError(TAG, "downloadFile path is null");
            return;
        }
        targetFile = new File(targetPath);

        try {
            // Unless this is a contacts transfer, the path must already be in canonical form. For
            // example, "/dir/a/../b.txt" canonicalises to "/dir/b.txt", which does not match, so
            // the download is abandoned.
            if (!(targetPath.equals(targetFile.getCanonicalPath()) || isContactsTransfer(owner))) {
                HwWifiDirectLog.logError(TAG, "error path");
                return;
            }

            TransferDeviceManager.acquireWifiLock();

            url = new URL(item.getSourceUrl());
            // A null result means the URL did not yield an HttpURLConnection.
            conn = openConnection(owner, url);
            if (conn == null) {
                HwWifiDirectLog.logError(TAG, "get HttpUrlConnection failed");
                return;
            }

            // The target file is created or truncated before any data is read, so a failed read
            // leaves a file for finishDownload to delete.
            outstream = new FileOutputStream(targetFile);

            inputstream = new BufferedInputStream(conn.getInputStream(), SIZE_256K);

            // The session id is captured once and compared with the cancel state on every chunk.
            String canceledSessionId = owner.getSessionId();

            // The host of the final URL, after any redirect, is compared with the requested host
            // for logging only.
            if (!url.getHost().equals(conn.getURL().getHost())) {
                HwWifiDirectLog.logInfo(TAG, "downloadFile: we were redirected!");
            }

            // start download data from socket to local file
            while ((len = inputstream.read(buffer)) >= 0) {
                // check whether downloading should be continue.
                if (isCanceledFor(canceledSessionId)) {
                    // Breaking here leaves nread below the item size, which makes finishDownload
                    // delete the partial file.
                    break;
                }
                outstream.write(buffer, 0, len);

                nread += len;
                // The running byte total for this item is stored through setDate.
                item.setDate(nread);
                // The owner's byte count accumulates across all items of the session.
                owner.setDownloadBytes(owner.getDownloadBytes() + len);
                reportProgress(item);
            }

            // send progress before item finished
            removePendingMessages(99003);
            sendToHandler(99003, item);

            // openConnection reads this count to choose between "close" and "Keep-Alive" for the
            // next item.
            owner.setFinishedCount(owner.getFinishedCount() + 1);
        } catch (IOException exc) {
            HwWifiDirectLog.logError(TAG, "download file failed.");
        } finally {
            closeStreams(conn, inputstream, outstream);
        }

        // Not reached after the early returns for a non-canonical path or a missing connection, so
        // those paths skip the finish handling and leave the cancel state as it was.
        finishDownload(item, nread, targetPath, owner, targetFile);
        // Clearing the cancel state keeps the next download from stopping immediately on an old
        // cancel.
        setCancelState(0, null);
    }

    // 返回该文件下一个可用的编号
    public final int nextSequenceNumber(String fileFullPath) {
        // With no extractable file name, numbering starts at 1.
        String fileName = WiFiDirectFtUtils.getFileName(fileFullPath);
        if (fileName == null) {
            return 1;
        }

        // file_name = file_title + file_Extension, excluded seq_no
        String file_title;

        // "voice.mp3" gives the title "voice", and "voice" with no dot keeps the whole name as its
        // title.
        int index = fileName.lastIndexOf(".");
        if (index == -1) {// Extension不存在时
            // Without an extension the whole name is the title.
            index = fileName.length();
        }
        file_title = fileName.substring(0, index);

        // list the files in the same directory that match the title
        File file = new File(fileFullPath.substring(0, fileFullPath.lastIndexOf(File.separator)));

        // Lists the names that PrefixFilenameFilter accepts for the title.
        String[] list = file.list(new PrefixFilenameFilter(file_title));

        // see if there are any matches. if not, then just return 1
        if (list == null || list.length == 1) {
            return 1;
        }

        int maxSeqNo = 0;

        // check if any matches is bigger, update seqNo
        for (String matchName : list) {
            int seqNoStart = matchName.lastIndexOf("(");
            int seqNoEnd = matchName.lastIndexOf(")");
            // The original name is skipped, and so is a name with nothing between the last "(" and
            // the last ")", such as "voice().mp3".
            if ((!fileName.equals(matchName)) && (seqNoStart != -1) && (seqNoEnd != -1) && (seqNoStart + 1 < seqNoEnd)) {
                try {
                    // With voice(1).mp3 and voice(3).mp3 present, the maximum becomes 3 and the
                    // method returns 4. A non-numeric name such as "voice(a).mp3" is logged and
                    // ignored.
                    int seqNo = Integer.parseInt(matchName.substring(seqNoStart + 1, seqNoEnd));
                    maxSeqNo = seqNo >= maxSeqNo ? seqNo : maxSeqNo;
                } catch (IndexOutOfBoundsException exc) {
                    HwWifiDirectLog.logError(TAG, "get seqNo failed");
                } catch (NumberFormatException exc) {
                    HwWifiDirectLog.logError(TAG, "get seqNo failed");
                }
            }
        }

        return maxSeqNo + 1;
    }

    // Returns the path where the received file is saved
    public final String getSavePath(TransferItem item, SenderInfo owner) {
        String targetPath;

        // 分享联系人时，保存为文件目录下的android.vcf
        if (isContactsTransfer(owner)) {
            // Every contacts transfer writes to this same file, overwriting any earlier one.
            targetPath = WiFiDirectFtUtils.getFilesDirPath() + File.separator + "android.vcf";
        } else {
            targetPath = resolveSavePath(item);
        }

        return targetPath;
    }

    /**
     * Returns the type-specific save path unchanged when it is free. Otherwise it builds a
     * numbered unique path and renames the item to match.
     */
    public final String resolveSavePath(TransferItem item) {
        String tranferFileName = item.getName();
        String targetPath;
        // 根据文件类型和文件名，获取接收到的文件保存路径
        targetPath = WiFiDirectFtUtils.getFileSavedPath(tranferFileName);
        Boolean exists = new File(targetPath).exists();
        if (exists) {
            // This number is only a starting point; getUniqueFileName probes upward from it until
            // a name is free.
            int seqNo = nextSequenceNumber(targetPath);
            String uniquePath = getUniqueFileName(targetPath, seqNo);

            if (uniquePath == null) {
                HwWifiDirectLog.logError(TAG, "getFileSavedPath failed");
                return uniquePath;
            }

            // If the numbered path exceeds 255 characters, the name becomes the current time in
            // milliseconds plus the original extension. For example, "clip.mp4" becomes
            // "<millis>.mp4" in the same directory.
            if (uniquePath.length() > 255) {
                // if the path is too long, let's use alternative file name
                String fileName = String.valueOf(System.currentTimeMillis());
                String fileExtension;
                int index = tranferFileName.lastIndexOf(".");
                if (index != -1) {// extension exists
                    fileExtension = tranferFileName.substring(index);
                } else {
                    fileExtension = "";
                }
                item.setName(fileName + fileExtension);
                // uniquePath shares its directory prefix with targetPath, so cutting targetPath at
                // this separator index yields the directory.
                int len = uniquePath.lastIndexOf(File.separator);
                if (!TextUtils.isEmpty(targetPath) && (targetPath.length() >= len)) {
                    return targetPath.substring(0, len) + File.separator + item.getName();
                }
            }
            String subName = uniquePath.substring(uniquePath.lastIndexOf(File.separator) + 1);
            // The item name must equal the saved file name, because storeReceivedInfoToDb rebuilds
            // the path from it.
            item.setName(subName);
            return uniquePath;
        }
        return targetPath;
    }

    public final HttpURLConnection openConnection(SenderInfo owner, URL url) throws IOException {
        HttpURLConnection conn = null;

        if (url.openConnection(Proxy.NO_PROXY) instanceof HttpURLConnection) {
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            // Connecting times out after 15 s, and each read after 30 s.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // "close" is sent only for the last item. For example, with 5 items and 4 finished the
            // header is "close"; otherwise the connection is kept alive for the next item.
            conn.setRequestProperty(
                "Connection",
                owner.getFinishedCount() == (owner.getTotalCount() - 1) ? "close" : "Keep-Alive");
            conn.setRequestProperty("Accept", "*/*");
            // Asking for identity encoding keeps the body uncompressed, so the byte count can
            // equal item.getSize() in finishDownload.
            conn.setRequestProperty("Accept-Encoding", "identity");

            conn.connect();
            HwWifiDirectLog.logInfo(TAG, "downloadFile: conn.getResponseCode() " + conn.getResponseCode());
        }
        return conn;
    }

    /**
     * True only for a nonzero cancel state whose session id equals the given one; a null cancel
     * session id never matches.
     */
    public final boolean isCanceledFor(String canceledSessionId) {
        synchronized (mSessionLock) {
            // when cancel download
            if ((mCanceled != 0) && (mCancelSessionId != null)
                    && (mCancelSessionId.equals(canceledSessionId))) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            HwWifiDirectLog.logError(TAG, "handleMessage message is null");
            return;
        }
        // Only 99001 starts a download; all other codes go to the base Handler.
        switch (msg.what) {
        case 99001:
            HwWifiDirectLog.logInfo(TAG, "handleMessage: TRANSPORT_ITEM_DOWNLOADING is received");
            // A message whose obj is not a TransferItem is ignored.
            if (msg.obj instanceof TransferItem) {
                downloadFile((TransferItem) msg.obj);
            }
            break;

        default:
            super.handleMessage(msg);
        }
    }

    /**
     * An item counts as a contacts transfer when its description is "ShareContacts" or starts with
     * "importTransfer".
     */
    public final boolean isContactsTransfer(SenderInfo owner) {
        return ("ShareContacts".equals(owner.getDescription()) || owner.getDescription().startsWith(
            "importTransfer"));
    }

    /**
     * 重命名文件
     * <p>
     * 其命名规则为在原有名字的基础上加上一个类似于(1)的后缀。
     * <p>
     * 例如：1. voice.mp3，下一个重名文件就为voice(1).mp3 2. voice，下一个重名文件就为voice(1)
     * 
     * @param filename
     *            待重命名的文件名
     * @param seqNo
     *            当前重命名的序号
     * @return 如果名字合法，则返回重命后的名字，否则返回null
     */
    public final String getUniqueFileName(String filename, int seqNo) {
        // "/dir/voice.mp3" with seqNo 1 gives "/dir/voice(1).mp3". If that exists, the method
        // recurses with seqNo 2, and so on until a free name is found.
        StringBuilder uniqueFilename = new StringBuilder();

        // 如果文件名的长度为0，则说明文件名非法，返回null
        if (filename.length() <= 0) {
            return null;
        }

        // With no separator this is -1, so no directory part is appended.
        int start = filename.lastIndexOf(File.separator);

        // 添加文件的路径
        uniqueFilename.append(filename.substring(0, start + 1));

        int index = filename.lastIndexOf(".");
        // 如果有扩展名，则在文件名后加上"("和序号，然后加上扩展名
        if (index != -1) {
            uniqueFilename.append(filename.substring(start + 1, index));
            uniqueFilename.append("(" + seqNo + ")");
            uniqueFilename.append(filename.substring(index));
        } else {
            // 如果没有扩展名，则在文件名后加上"("和序号
            uniqueFilename.append(filename.substring(start + 1));
            uniqueFilename.append("(" + seqNo + ")");
        }

        if (new File(uniqueFilename.toString()).exists()) {
            // 重名则递归
            return getUniqueFileName(filename, seqNo + 1);
        }

        // 返回已经重命名的文件名
        return uniqueFilename.toString();
    }

    public final void finishDownload(TransferItem item, long nread, String targetPath, SenderInfo owner, File targetFile) {
        // Success requires an exact byte match. A canceled or interrupted transfer always takes
        // the delete branch.
        if (nread == item.getSize()) {
            HwWifiDirectLog.logInfo(TAG, "downloadFile: TRANSFER_ITEM_FOR_FINISHED");
            SessionCleanup.onItemFinished(item);

            sendToHandler(99004, item);

            // refresh gallay,music
            Context context = AppContextHolder.getContext();
            context.sendBroadcastAsUser(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + targetPath)), UserHandleEx.getUserHandle(-2));

            storeReceivedInfoToDb(item);

            // add security label
            HwWifiDirectLog.logInfo("SimpleFileDownloader",
                "file set label return" + setSecurityLabel(context, targetPath, "S3"));

            if (isContactsTransfer(owner)) {
                openVcardFile(targetPath);
            }
        } else {
            // if failed ,should delete this file.
            try {
                // A warning is logged only when the delete succeeds. Delete errors are caught so
                // the cancel check below still runs.
                if (targetFile.delete()) {
                    HwWifiDirectLog.logWarn(TAG, "downloadFile: deleted failed file.");
                }
            } catch (SecurityException exc) {
                HwWifiDirectLog.logError(TAG, "delete targetFile error");
            } catch (Exception exc) {
                HwWifiDirectLog.logError(TAG, "delete targetFile failed");
            }
            checkCancelReason(item);
        }
    }

    @SuppressLint("HwHardCodeDateFormat")
    public final void storeReceivedInfoToDb(TransferItem item) {
        HwWifiDirectLog.logInfo(TAG, "storeReceivedInfoToDb");
        SenderInfo owner = item.getOwner();
        // Store session id, file_path
        String sessionId = owner.getSessionId();
        // Contacts use the fixed vcard path. Otherwise the path is rebuilt from the item name,
        // which resolveSavePath may have changed to the unique saved name.
        String file_path = isContactsTransfer(owner)
            ? WiFiDirectFtUtils.getFilesDirPath() + File.separator + "android.vcf"
            : WiFiDirectFtUtils.getFileSavedPath(item.getName());
        long file_size = item.getSize();
        String device_uuid = "";
        String friendly_name = owner.getSenderName();

        ContentValues values = new ContentValues();

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String complete_time = dateformat.format(new Date());

        values.put("session_id", sessionId);
        values.put("file_path", file_path);
        values.put("file_size", file_size);
        values.put("device_uuid", device_uuid);
        values.put("friendly_name", friendly_name);
        values.put("complete_time", complete_time);
        values.put("transfer_direction", 2);
        values.put("transfer_result", 1);
        // failed_reason is hide, set to 0
        values.put("failed_reason", 0);
        Context context = AppContextHolder.getContext();
        Uri uri;
        try {
            // Only ParseException is caught here; other exceptions from the insert propagate to
            // the caller.
            uri = FtcProviderUris.getTransferListInfoUri();
            context.getContentResolver().insert(uri, values);
        } catch (ParseException except) {
            HwWifiDirectLog.logError(TAG, "storeReceivedInfoToDb getContentUri failed for exception");
        }
    }

    /**
     * Each stream is closed in its own try, so a failing close does not skip the others. The
     * progress timer is reset so the next download reports on its first chunk.
     */
    public final void closeStreams(HttpURLConnection conn, InputStream in, FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException exc) {
                HwWifiDirectLog.logError(TAG, "file close io exception.");
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException exc) {
                HwWifiDirectLog.logError(TAG, "file input close io exception.");
            }
        }
        mLastProgressTime = -1;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * 上报进度条给Activity
     * <p>
     * 每秒钟一测
     * 
     * @param item
     *            传输的文件
     */
    public final void reportProgress(TransferItem item) {
        // At most one report per second. The first chunk always reports; after a report at time t,
        // a chunk at t+1000 is skipped and one at t+1001 is sent.
        if ((mLastProgressTime == -1) || (System.currentTimeMillis() - mLastProgressTime > ONE_THOUSAND)) {
            // 上报进度条
            sendToHandler(99003, item);
            mLastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * 发消息给handler
     * 
     * @param what
     *            消息码
     * @param obj
     *            待上报的对象
     */
    public final void sendToHandler(int what, Object obj) {
        // in order to protect mHandler not assigned on null.
        synchronized (mHandlerLock) {
            // Messages are silently dropped while no handler is set.
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(what, obj);
                mHandler.sendMessage(msg);
            }
        }

    }

    /**
     * 移除队列中指定消息码的所有消息
     * 
     * @param what
     *            消息码
     */
    public final void removePendingMessages(int what) {
        // in order to protect mHandler not assigned on null.
        synchronized (mHandlerLock) {
            if (mHandler != null) {
                mHandler.removeMessages(what);
            }
        }
    }

    /**
     * Opens the received vcard in the contacts app through a content URI, or shows a toast if the
     * type is unsupported or no activity starts.
     */
    public final void openVcardFile(String targetFID) {
        Context context = AppContextHolder.getContext();

        int toastTextId = 0;// no toast unless set below

        Uri fileUrl = FileTransferUi.getFileUri(targetFID);
        String fileType = WiFiDirectFtUtils.getMimeType(targetFID);

        if (!WiFiDirectFtUtils.isSupportedFileType(context, fileUrl, fileType)) {
            toastTextId = R.string.unknown_file_Toast;
        } else {
            String contentUri = WiFiDirectProvider.CONTENT_URI + "android.vcf";
            Intent intent = new Intent("huawei.intent.action.VIEW_WLAN_VCARD");
            intent.setPackage(WiFiDirectFtUtils.getContactsPackageName());
            // A new-task flag is required because the activity is started from an application
            // context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WiFiDirectImportContentUri", contentUri);
            try {
                ContextEx.startActivityAsUser(context, intent, null, UserHandleEx.getUserHandle(-2));
            } catch (ActivityNotFoundException exc) {
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
                toastTextId = R.string.file_open_fail_Toast;
            } catch (NoExtAPIException e) {
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
                toastTextId = R.string.file_open_fail_Toast;
            }
        }
        if (toastTextId != 0) {
            Toast.makeText(context, toastTextId, Toast.LENGTH_SHORT).show();
        }
        // Sent whatever the outcome above, and only to receivers holding the named permission.
        context.sendBroadcastAsUser(new Intent("android.intent.action.WIFI_FINISH_PROGRESS"),
            UserHandleEx.getUserHandle(-2), "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
    }

    /**
     * Taking the lock keeps this write from overlapping a send or remove.
     */
    public void setHandler(Handler handler) {
        synchronized (mHandlerLock) {
            mHandler = handler;
        }
    }

    /**
     * Both fields are written under one lock, so isCanceledFor never sees a state paired with the
     * wrong session id.
     */
    public void setCancelState(int cancelState, String sessionID) {
        synchronized (mSessionLock) {
            mCanceled = cancelState;
            mCancelSessionId = sessionID;
        }
    }

    /**
     * Read by checkCancelReason to suppress the failure report for nonzero cancel states other
     * than 1 and 2.
     */
    public void setSessionStatusError(boolean errorState) {
        mIsSessionStatusError = errorState;
    }

    // guards mHandler
    public final Object mHandlerLock = new Object();

    // guards mCanceled and mCancelSessionId
    public final Object mSessionLock = new Object();
}
