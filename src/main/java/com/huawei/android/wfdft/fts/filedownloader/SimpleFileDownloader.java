/*
 * Downloads a received file over HTTP into the local receive folder and reports progress,
 * completion or cancellation to a separately registered handler. Work arrives as a message on this
 * handler's looper, so every download runs on that one thread and items are fetched one after
 * another. A free target name is chosen first (adding "(n)" or a timestamp name when the file
 * already exists), then the stream is copied in 20480-byte chunks while the sender's running
 * totals are updated. Cancel state and the event handler are set from other threads and guarded by
 * their own locks; cancel state is cleared after each item.
 */
package com.huawei.android.wfdft.fts.filedownloader;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.huawei.android.wfdft.common.TransferItem;
import com.huawei.android.wfdft.common.WiFiDirectFTApplication;
import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.fts.manager.SenderInfo;
import com.huawei.android.wfdft.provider.WiFiDirectStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleFileDownloader extends Handler {

    /** File Event Handler */
    private Object mFileEventHandlerMutex = new Object();
    private Handler mFileEventHandler = null;

    /**
     * Nonzero means a cancel was requested for mCanceledSessionId; 0 means none. Read and written
     * under mMutex together with the session id, except in checkCancelReason.
     */
    private int mCanceled = 0;
    /**
     * Consulted only in checkCancelReason, where it suppresses the failure event when a cancel
     * type is also set.
     */
    private boolean mIsSessionStatusError = false;

    /**
     * Lock guarding mCanceled and mCanceledSessionId as a pair, since they are written from other
     * threads while the download loop reads them.
     */
    private Object mMutex = new Object();
    private String mCanceledSessionId = null;

    /***************************************************************************
     * Function: SimpleFileDownloader
     * Description: constructor method
     * Parameters: Looper
     * Return: null
     **************************************************************************/
    public SimpleFileDownloader(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Expects msg.obj to be a TransferItem; the download runs synchronously here, so further
        // queued items wait until it returns.
        case 99001:
            WiFiDirectFTUtils
                    .log("SimpleFileDownloader/handleMessage: TRANSFORT_ITEM_DOWNLOADING is received",
                            2);
            this.downloadFile((TransferItem) msg.obj);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /***************************************************************************
     * Function: setFileEventHandler
     * Description: set file event handler
     * Parameters: Handler
     * Return: null
     **************************************************************************/
    public void setFileEventHandler(Handler handler) {
        synchronized (mFileEventHandlerMutex) {
            mFileEventHandler = handler;
        }
    }

    /***************************************************************************
     * Function: setCancelType
     * Description: when user click cancel button to cancel a transfer item
     * Parameters: int, String
     * Return: null
     **************************************************************************/
    public void setCancelType(int canceled, String sessionId) {
        synchronized (mMutex) {
            // Both values are stored in one locked step so the download loop never sees a cancel
            // type paired with a stale session id.
            mCanceled = canceled;
            mCanceledSessionId = sessionId;
        }
    }

    /***************************************************************************
     * Function: setSessionStatusError
     * Description: set session status error to show cancel reason
     * Parameters: boolean
     * Return: null
     **************************************************************************/
    public void setSessionStatusError(boolean isError) {
        mIsSessionStatusError = isError;
    }

    /***************************************************************************
     * Function: renameFile
     * Description: rename same file to file(1).end
     * Parameters: String
     * Return: same file name in target receiver path
     **************************************************************************/
    private String renameFile(String filePath, int num) {
        // Builds directory + base name + "(num)" + extension, e.g. "/d/a.txt" with num 2 gives
        // "/d/a(2).txt", and "/d/readme" gives "/d/readme(2)".
        StringBuilder newFileName = new StringBuilder();

        // With no separator lastSepPos is -1, so the directory part is empty and the name starts
        // at index 0.
        int lastSepPos = filePath.lastIndexOf(File.separator);
        newFileName.append(filePath.substring(0, lastSepPos + 1));

        int lastDotPos = filePath.lastIndexOf(".");
        if (-1 != lastDotPos) {
            String name = filePath.substring(lastSepPos + 1, lastDotPos);
            newFileName.append(name);
            newFileName.append("(" + num + ")");
            newFileName.append(filePath.substring(lastDotPos));
        } else {
            String name = filePath.substring(lastSepPos + 1);
            newFileName.append(name);
            newFileName.append("(" + num + ")");
        }

        File aFile = new File(newFileName.toString());
        // If the candidate is taken, the next number is tried, always starting again from the
        // original path; e.g. when "/d/a(2).txt" exists the result is "/d/a(3).txt" if that is
        // free.
        if (aFile.exists()) {
            return renameFile(filePath, num + 1);
        } else {
            return newFileName.toString();
        }
    }

    /***************************************************************************
     * Function: getFileSavedPath
     * Description: calculate file path for the comming file
     * Parameters: TransferItem
     * Return: file save path
     **************************************************************************/
    private String getFileSavedPath(TransferItem item) {
        // Keeps only the last path component of the sender-supplied title, so the file always
        // lands directly in the receive folder, and stores that stripped name back on the item.
        String fileTitle = new File(item.getTitle()).getName();
        if (!fileTitle.equals(item.getTitle())) {
            item.setTitle(fileTitle);
        }
        String filePath = WiFiDirectFTUtils.getFileSavedPath(fileTitle);
        File file = new File(filePath);

        String savedFilePath = filePath;
        // A new file keeps its own name; only an existing one is renamed, starting from the number
        // generateSeqNo derives from the folder's contents.
        if (file.exists()) {
            savedFilePath = renameFile(filePath, generateSeqNo(filePath));
            // When the numbered path would exceed 255 characters, the name becomes the current
            // time in milliseconds plus the original extension, e.g. "1234567890123.pdf".
            if (savedFilePath.length() > 255) { // max length is 255
                String name = String.valueOf(System.currentTimeMillis());

                // extract file extension for system recognition
                String fileExtension = "";
                int extensionIndex = fileTitle.lastIndexOf(".");
                if (-1 != extensionIndex)
                    fileExtension = fileTitle.substring(extensionIndex);

                // update item info
                item.setTitle(name + fileExtension);

                // update file save path
                String newPath = filePath.substring(0,
                        savedFilePath.lastIndexOf(File.separator));
                savedFilePath = newPath + File.separator + item.getTitle();
            } else {
                // The item title is updated to the chosen name so the database entry written
                // later, which rebuilds the path from the title, matches the file on disk.
                item.setTitle(savedFilePath
                        .substring(savedFilePath.lastIndexOf(File.separator)
                                + 1));
            }
        }
        return savedFilePath;
    }

    /***************************************************************************
     * Function: generateSeqNo
     * Description: generate sequence number according to the files in the path
     * Parameters: String
     * Return: sequence number
     **************************************************************************/
    private int generateSeqNo(String filePath) {
        // Returns one more than the largest "(n)" found among files in the same folder whose names
        // start with the base name, or 1 when there is nothing to go on.
        int ret = 0;

        String fileTitle = WiFiDirectFTUtils.getFileNameByPath(filePath);
        if (null == fileTitle) {
            return ret + 1;
        }

        int extensionIndex = fileTitle.lastIndexOf(".");
        // if not found ".", use the whole string
        if (-1 == extensionIndex) {
            extensionIndex = fileTitle.length();
        }
        String prefixTitle = fileTitle.substring(0, extensionIndex);

        // Lists the parent folder through SavedFilenameFilter, which accepts any name that starts
        // with the base name, not only numbered copies of it.
        String parentFolderPath = filePath.substring(0,
                filePath.lastIndexOf(File.separator));
        File file = new File(parentFolderPath);
        SavedFilenameFilter filter = new SavedFilenameFilter(prefixTitle);
        String[] names = file.list(filter);

        // A null listing (unreadable folder) or a single match, normally the existing file itself,
        // means no numbered copies exist, so 1 is used.
        if (null == names || 1 == names.length) {
            return ret + 1;
        }

        int maxNumber = 0;
        for (String fileName : names) {
            int leftBracketPos = fileName.lastIndexOf("(");
            int rightBracketPos = fileName.lastIndexOf(")");

            // The exact original name is skipped, and only names with a non-empty "(...)" using
            // the last brackets are parsed; e.g. matches "a.txt", "a(1).txt", "a(3).txt" give 3
            // and the method returns 4.
            if (!fileName.equals(fileTitle) && -1 != leftBracketPos
                    && -1 != rightBracketPos
                    && leftBracketPos + 1 < rightBracketPos) {
                // Non-numeric bracket contents such as "a(x).txt" fail to parse and are ignored,
                // leaving the current maximum unchanged.
                try {
                    maxNumber = Integer.parseInt(fileName.substring(
                            leftBracketPos + 1, rightBracketPos));
                    if (maxNumber >= ret) {
                        ret = maxNumber;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret + 1;
    }

    /***************************************************************************
     * Function: downloadFile
     * Description: download file
     * Parameters: TransferItem
     * Return: null
     **************************************************************************/
    private void downloadFile(TransferItem item) {

        // Read buffer size matches the BufferedInputStream size below; each read delivers at most
        // this many bytes.
        byte tmpBuf[] = new byte[20480];
        long currentReadSize = 0;

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fl = null;
        URL url = null;

        // The target path is chosen before connecting, so a renamed title is already on the item
        // when progress events go out.
        String tmpPathForWriteFile = getFileSavedPath(item);
        File completeFile = new File(tmpPathForWriteFile);
        SenderInfo sendInfo = item.getSenderInfo();

        try {
            WiFiDirectFTUtils.log(
                    "SimpleFileDownloader/downloadFile: item.getUri()"
                            + item.getUri(), 2);

            url = new URL(item.getUri());
            // Proxy.NO_PROXY makes the connection go straight to the sender's address rather than
            // through any configured proxy.
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            // Waits 15 seconds to connect and 30 seconds per read; a timeout throws, is caught
            // below and leaves the file short, so it takes the failure path.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            //Close the connection by server when the last file is transfer complete
            if(sendInfo.getmDownloadCount() == (sendInfo.getTotalCount() - 1)){
                conn.setRequestProperty("Connection", "close");
            } else {
                conn.setRequestProperty("Connection", "Keep-Alive");
            }
            conn.setRequestProperty("Accept", "*/*");
            // Requesting the identity encoding keeps the byte count received equal to the file
            // size compared against after the loop.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            WiFiDirectFTUtils.log(
                    "/downloadFile: conn.getResponseCode() "
                            + conn.getResponseCode(), 2);
            WiFiDirectFTUtils.log(
                    "/downloadFile: conn.getResponseMessage() "
                            + conn.getResponseMessage(), 2);

            fl = new FileOutputStream(completeFile);
            String sessionId = sendInfo.getSenderSessionID();

            is = new BufferedInputStream(conn.getInputStream(), 20480);
            WiFiDirectFTUtils.log(
                    "/downloadFile: conn.getURL().getHost() "
                            + conn.getURL().getHost(), 2);
            WiFiDirectFTUtils.log(
                    "/downloadFile: conn.getURL().getPort() "
                            + conn.getURL().getPort(), 2);
            // A redirect is only logged; the download still proceeds from the redirected location.
            if (!url.getHost().equals(conn.getURL().getHost()))
                WiFiDirectFTUtils.log(
                        "/downloadFile: we were redirected!", 2);
            while (true) {
                int readSize = is.read(tmpBuf);
                if (readSize < 0) {
                    break;
                }

                // Cancellation is checked after a read but before writing it, so the chunk just
                // read is discarded and the partial file stays shorter than the expected size.
                if (isCurrentSessionCanceled(sessionId)) {
                    break;
                }

                fl.write(tmpBuf, 0, readSize);
                currentReadSize += readSize;

                item.setDownloadedSize(currentReadSize);

                // The sender's download size accumulates across all files of the session, while
                // currentReadSize counts only this item; e.g. after 3 chunks of 20480 bytes the
                // item shows 61440.
                long downloadedSize = sendInfo.getDownloadSize() + readSize;
                sendInfo.setDownloadSize(downloadedSize);
                notifyEvent(99003, item);
            }
            // Reached both on end of stream and on a cancel break, so the sender's count of
            // handled files also advances for a canceled item; it is skipped only when an
            // exception is thrown.
            sendInfo.setmDownloadCount(sendInfo.getmDownloadCount() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            // Each stream is closed if it was opened; an exception from one close stops the later
            // ones in this block.
            try {
                if (null != fl) {
                    fl.close();
                }
                if (null != is) {
                    is.close();
                }
                if (null != conn) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // file transfer is finished normally
        if (currentReadSize == item.getFileSize()) {
            WiFiDirectFTUtils
                    .log("SimpleFileDownloader/downloadFile: TRANSFORT_ITEM_FOR_FINISHED",
                            2);
            notifyEvent(99004, item);

            // Asks the media scanner to index the new file so it appears in gallery and media
            // apps.
            WiFiDirectFTApplication
                    .getsContext()
                    .sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://"
                                            + tmpPathForWriteFile)));

            storeReceivedInfoToDB(item);
            // A "ShareContacts" description or one starting with "importTransfer" makes the
            // received file open for import right away.
            if("ShareContacts".equals(sendInfo.getTransportDescription()) || sendInfo.getTransportDescription().startsWith("importTransfer")){
                notifyContacts(tmpPathForWriteFile);
            }
            // file transfer is canceled
        } else {
            try {
                // The incomplete file is removed so no truncated copy is left in the receive
                // folder; a failed delete is not reported.
                if (completeFile.delete()) {
                    WiFiDirectFTUtils
                            .log("SimpleFileDownloader/downloadFile: deleted failed file: SessionId = "
                                    + item.getSenderInfo().getSenderSessionID(),
                                    2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkCancelReason(item);
        }

        // reset for each file transfer item
        setCancelType(0, null);
    }

    private void notifyContacts(String filename){
        // Opens the received file in a viewer for its MIME type when the platform supports that
        // type, otherwise shows a toast; the finish broadcast below is sent in both cases.
        Context context = WiFiDirectFTApplication.getsContext();
        File file = new File(filename);
        Uri fileUri = Uri.fromFile(file);
        String mimeType = WiFiDirectFTUtils.getMimeType(filename);
        if (WiFiDirectFTUtils.isSupportedFileType(context, fileUri, mimeType)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity, as the application context here is not.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                WiFiDirectFTUtils.log("SimpleFileDownloader no activity for handling ACTION_VIEW intent", 2);
                Toast.makeText(context, 2131165242,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, 2131165243,
                    Toast.LENGTH_SHORT).show();
        }
        // Sent whether or not a viewer was launched.
        Intent receiverIntent = new Intent("android.intent.action.WIFI_FINISH_PROGRESS");
        context.sendBroadcast(receiverIntent);
    }

    /***************************************************************************
     * Function: isCurrentSessionCanceled
     * Description: determine if this session is canceled
     * Parameters: String
     * Return: true or false
     **************************************************************************/
    private boolean isCurrentSessionCanceled(String sessionID) {
        synchronized (mMutex) {
            // True only when a cancel type is set and its session id equals this download's; a
            // cancel for another session lets the loop continue.
            if (0 != mCanceled && null != mCanceledSessionId
                    && mCanceledSessionId.equals(sessionID)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /***************************************************************************
     * Function: checkCancelReason
     * Description: check to see if the reason of canceling transfer task is by
     *              user and show the reason on UI
     * Parameters: TransferItem
     * Return: null
     **************************************************************************/
    private void checkCancelReason(TransferItem item) {
        WiFiDirectFTUtils.log(
                "SimpleFileDownloader checkCancelReason(): mCanceled = "
                        + mCanceled + "\r\n"
                        + " sessionId = "
                        + item.getSenderInfo().getSenderSessionID() + "\r\n"
                        + " mIsSessionStatusError = " + mIsSessionStatusError,
                        2);
        // Cancel types 1 and 2 raise event 99008; any other nonzero type with the session-error
        // flag set raises no event; all remaining cases, including failures with no cancel at all,
        // raise event 99005.
        if (1 == mCanceled || 2 == mCanceled) {
            notifyEvent(99008, item);
        } else if (mIsSessionStatusError && mCanceled != 0) {
            return;
        } else {
            notifyEvent(99005, item);
        }
    }

    /***************************************************************************
     * Function: notifyEvent
     * Description: notify UI to refresh
     * Parameters: int, Object
     * Return: null
     **************************************************************************/
    private void notifyEvent(int eventType, Object eventData) {
        synchronized (mFileEventHandlerMutex) {
            // With no handler registered, events are dropped silently instead of queued.
            if (null != mFileEventHandler) {
                Message msg = mFileEventHandler.obtainMessage(eventType,
                        eventData);
                mFileEventHandler.sendMessage(msg);
            }
        }
    }

    /***************************************************************************
     * Function: storeReceivedInfoToDB
     * Description: store the information of receiving file to database
     * Parameters: TransferItem
     * Return: null
     **************************************************************************/
    private void storeReceivedInfoToDB(TransferItem item) {
        SenderInfo sendInfo = item.getSenderInfo();
        String sessionId = sendInfo.getSenderSessionID();
        // Path is rebuilt from the item title that getFileSavedPath may have changed, so it names
        // the renamed file actually written.
        String filePath = WiFiDirectFTUtils.getFileSavedPath(item.getTitle());
        WiFiDirectFTUtils.log("SimpleFileDownloader filePath: " + filePath, 2);
        long fileSize = item.getFileSize();
        String deviceUUID = "";
        String friendlyName = sendInfo.getFriendlyName();
        // Only hours and minutes are stored as the completion time, with no date part.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        int transferDirection = 2;
        int transferResult = 1;
        int failedReason = 0;

        ContentValues values = new ContentValues();
        values.put("session_id",
                sessionId);
        values.put("file_path",
                filePath);
        values.put("file_size",
                fileSize);
        values.put("device_uuid",
                deviceUUID);
        values.put(
                "friendly_name",
                friendlyName);
        values.put(
                "transfer_direction",
                transferDirection);
        values.put(
                "transfer_result",
                transferResult);
        values.put(
                "failed_reason",
                failedReason);
        values.put(
                "complete_time",
                formatter.format(new Date()));

        Context context = WiFiDirectFTApplication.getsContext();
        // Inserts one row per successfully completed file; failed or canceled items never reach
        // this method.
        Uri uri = WiFiDirectStore.TransferListTable.getContentUri();
        context.getContentResolver().insert(uri, values);
    }


    /**
     * Accepts any entry whose name begins with the given base name, so "report" also matches
     * "report2.txt"; generateSeqNo then parses bracket numbers from these names.
     */
    static class SavedFilenameFilter implements FilenameFilter {
        private String mFilename;

        public SavedFilenameFilter(String filename) {
            mFilename = filename;
        }

        public boolean accept(File dir, String name) {
            return name.startsWith(mFilename);
        }
    }
}
