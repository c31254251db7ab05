/*
 * Static helpers for a Wi-Fi Direct file-transfer app. They pick a save directory on mounted
 * storage and check free space there, map file extensions to MIME types and failure codes to text,
 * and keep per-session transfer results in two content-provider tables. Those results are read
 * back, shown as toasts and notifications, and deleted by session. Network interfaces are scanned
 * by name prefix to get the local hardware address that isMySelfDevice matches against.
 * Process-wide state lives in static fields: connection flags, a shared file-path list, and the
 * last device name, which displayConnectNotification records and
 * displayReceiveConnectedNotification replays. Several static fields read the application context
 * while the class loads, so that context must exist before any member is first touched.
 */
package com.huawei.android.wfdft.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.huawei.android.wfdft.provider.WiFiDirectStore;
import com.huawei.android.wfdft.ui.FTCConnectDeviceListActivity;
import com.huawei.android.wfdft.ui.FTCHistoryListActivity;
import com.huawei.android.wfdft.ui.FTSHistoryListActivity;
import com.huawei.android.wfdft.ui.RemoveFromRecentsActivity;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Every field and method is static, so a value set by one caller is seen by every other caller in
 * the process.
 */
public class WiFiDirectFTUtils {
    private static boolean mIsWifiP2pEnabled = false;
    private static boolean mReNew = false;
    /**
     * Starts false and changes only through setIsWifiP2pConnected; isWiFiDirectConnected returns
     * it unchanged.
     */
    private static boolean mIsWifiP2pConnected = false;
    private static boolean mInsertContactsList = false;

    /**
     * Resolved once at class load from the application context. If getsContext() returned null
     * here, the NullPointerException would fail class initialization and every later use of the
     * class. getFileSavedDir appends this name to the storage root, and hasEnoughMemory strips it
     * off again.
     */
    public static final String WIFI_DIR = WiFiDirectFTApplication.getsContext().getString(
            2131165184);

    /**
     * setFilePathList stores the caller's list reference, not a copy, so later changes by either
     * side are visible through getFilePathList.
     */
    private static List<String> mFilePath = new ArrayList<String>();

    public static final String NOTIFICATION_CONNECT_MESSAGE = WiFiDirectFTApplication.getsContext().getResources()
            .getString(2131165193);
    public static final String NOTIFICATION_SEND_MESSAGE = WiFiDirectFTApplication.getsContext().getResources()
            .getString(2131165194);
    /**
     * Used as the ticker by displayReceiveConnectedNotification when it replays the last connect
     * notification.
     */
    public static final String NOTIFICATION_CONNECED_MESSAGE = WiFiDirectFTApplication
            .getsContext()
            .getString(
                    2131165202);
    /**
     * Written by displayConnectNotification and read by displayReceiveConnectedNotification. While
     * it is empty, that replay does nothing.
     */
    private static String mDeviceName = "";

    /**
     * Keys are upper-case extensions without the dot; getMimeType upper-cases the suffix with
     * Locale.US before lookup, so keys must stay upper-case to be found.
     */
    private static HashMap<String, String> mMimeType;

    static {
        mMimeType = new HashMap<String, String>();
        mMimeType.put("MP3", "audio/mpeg");
        mMimeType.put("M4A", "audio/mp4");
        mMimeType.put("WAV", "audio/x-wav");
        mMimeType.put("AMR", "audio/amr");
        mMimeType.put("AWB", "audio/amr-wb");
        mMimeType.put("WMA", "audio/x-ms-wma");
        mMimeType.put("OGG", "audio/ogg");
        mMimeType.put("OGA", "audio/ogg");
        mMimeType.put("AAC", "audio/aac");
        mMimeType.put("3GA", "audio/3gpp");
        mMimeType.put("FLAC", "audio/flac");
        mMimeType.put("MPGA", "audio/mpeg");
        mMimeType.put("MP4_A", "audio/mp4");
        mMimeType.put("3GP_A", "audio/3gpp");
        mMimeType.put("3G2_A", "audio/3gpp2");
        mMimeType.put("ASF_A", "audio/x-ms-asf");
        mMimeType.put("3GPP_A", "audio/3gpp");
        mMimeType.put("MID", "audio/midi");
        mMimeType.put("XMF", "audio/midi");
        mMimeType.put("MXMF", "audio/midi");
        mMimeType.put("RTTTL", "audio/midi");
        mMimeType.put("SMF", "audio/sp-midi");
        mMimeType.put("IMY", "audio/imelody");
        mMimeType.put("MIDI", "audio/midi");
        mMimeType.put("RTX", "audio/midi");
        mMimeType.put("OTA", "audio/midi");
        mMimeType.put("MPEG", "video/mpeg");
        mMimeType.put("MPG", "video/mpeg");
        mMimeType.put("MP4", "video/mp4");
        mMimeType.put("M4V", "video/mp4");
        mMimeType.put("3GP", "video/3gpp");
        mMimeType.put("3GPP", "video/3gpp");
        mMimeType.put("3G2", "video/3gpp2");
        mMimeType.put("3GPP2", "video/3gpp2");
        mMimeType.put("WMV", "video/x-ms-wmv");
        mMimeType.put("ASF", "video/x-ms-asf");
        mMimeType.put("AVI", "video/avi");
        mMimeType.put("DIVX", "video/divx");
        mMimeType.put("FLV", "video/flv");
        mMimeType.put("MKV", "video/mkv");
        mMimeType.put("SDP", "application/sdp");
        mMimeType.put("JPG", "image/jpeg");
        mMimeType.put("JPEG", "image/jpeg");
        mMimeType.put("MY5", "image/vnd.tmo.my5");
        mMimeType.put("GIF", "image/gif");
        mMimeType.put("PNG", "image/png");
        mMimeType.put("BMP", "image/x-ms-bmp");
        mMimeType.put("WBMP", "image/vnd.wap.wbmp");
        mMimeType.put("M3U", "audio/x-mpegurl");
        mMimeType.put("PLS", "audio/x-scpls");
        mMimeType.put("WPL", "application/vnd.ms-wpl");
        mMimeType.put("PDF", "application/pdf");
        mMimeType.put("DOC", "application/msword");
        mMimeType.put("DOCX", "application/msword");
        mMimeType.put("DOT", "application/msword");
        mMimeType.put("DOTX", "application/msword");
        mMimeType.put("XLS", "application/vnd.ms-excel");
        mMimeType.put("XLSX", "application/vnd.ms-excel");
        mMimeType.put("XLT", "application/vnd.ms-excel");
        mMimeType.put("XLTX", "application/vnd.ms-excel");
        mMimeType.put("PPT", "application/vnd.ms-powerpoint");
        mMimeType.put("POT", "application/vnd.ms-powerpoint");
        mMimeType.put("POTX", "application/vnd.ms-powerpoint");
        mMimeType.put("PPTX", "application/vnd.ms-powerpoint");
        mMimeType.put("TXT", "text/plain");
        mMimeType.put("GUL", "application/jungumword");
        mMimeType.put("SWF", "application/x-shockwave-flash");
        mMimeType.put("SVG", "image/svg+xml");
        mMimeType.put("DCF", "application/vnd.oma.drm.content");
        mMimeType.put("ODF", "application/vnd.oma.drm.content");
        mMimeType.put("APK", "application/vnd.android.package-archive");
        mMimeType.put("JAD", "text/vnd.sun.j2me.app-descriptor");
        mMimeType.put("JAR", "application/java-archive");
        mMimeType.put("VCS", "text/x-vcalendar");
        mMimeType.put("VCF", "text/x-vcard");
        mMimeType.put("VNT", "text/x-vnote");
        mMimeType.put("ICS", "text/x-vcalendar");
        mMimeType.put("HTML", "text/html");
        mMimeType.put("HTM", "text/html");
        mMimeType.put("XML", "application/xhtml+xml");

        mMimeType.put("RMVB", "video/x-pn-realvideo");
        mMimeType.put("RM", "video/x-pn-realvideo");
        mMimeType.put("AVC", "video/x-pn-realvideo");
        mMimeType.put("MOV", "video/x-pn-realvideo");
        mMimeType.put("MPEG4", "video/x-pn-realvideo");
        mMimeType.put("ACC", "video/x-pn-realvideo");

    }

    /**
     * getIdentifier is called with no default type or package, so typeName must be fully
     * qualified, as "package:type/entry". The result is 0 when nothing matches or when there is no
     * application context.
     */
    public static int getThemeId(String typeName) {
        int themeId = 0;
        Context mContext = WiFiDirectFTApplication.getsContext();
        if (mContext != null) {
            themeId = mContext.getResources().getIdentifier(typeName, null, null);
        }
        return themeId;
    }

    /**
     * The suffix after the last dot is looked up, so "a.tar.JPG" gives "JPG" and then
     * "image/jpeg". A name with no dot, a trailing dot (empty suffix) or an unknown extension
     * gives null. A null fileName throws NullPointerException.
     */
    public static String getMimeType(String fileName) {
        int idx = fileName.lastIndexOf(".");
        String s;
        if (-1 != idx) {
            String suffixStr = fileName.substring(idx + 1);
            String extension = suffixStr.toUpperCase(Locale.US);
            s = mMimeType.get(extension);
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Code 4 has a single text for both directions; the other known codes let setFailedReason
     * choose a send or receive text. Unknown codes return null, and so do codes other than 4 when
     * direction is neither 1 nor 2. Several codes share the same resource text on one side or the
     * other.
     */
    public static String getTransferFailedReasonStr(int failedReasonInt, Resources r, int direction) {
        String failedReasonStr = null;
        switch (failedReasonInt) {
            case 0:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165261),
                        r.getString(2131165260));
                break;
            case 1:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165250),
                        r.getString(2131165251));
                break;
            case 2:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165252),
                        r.getString(2131165250));
                break;
            case 3:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165254),
                        r.getString(2131165257));
                break;
            case 4:
                failedReasonStr = r.getString(2131165253);
                break;
            case 5:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165256),
                        r.getString(2131165251));
                break;
            case 6:
                failedReasonStr = setFailedReason(direction,
                        r.getString(2131165252),
                        r.getString(2131165258));
                break;
            default:
                break;
        }
        return failedReasonStr;
    }

    /**
     * Direction 1 selects the send text and 2 the receive text; any other value yields null, which
     * callers receive unchanged.
     */
    private static String setFailedReason(int direction, String sendReason, String receiveReason) {
        String failedReason = null;

        if (1 == direction) {
            failedReason = sendReason;
        } else if (2 == direction) {
            failedReason = receiveReason;
        }
        return failedReason;
    }

    /**
     * Levels 1, 2, 4 and 5 map to verbose, debug, warn and error. Every other value, 3 included,
     * logs at info. The tag never changes.
     */
    public static void log(String logInfo, int logLevel) {
        switch (logLevel) {
            case 1:
                Log.v("WiFiDirectFT", logInfo);
                break;
            case 2:
                Log.d("WiFiDirectFT", logInfo);
                break;
            case 4:
                Log.w("WiFiDirectFT", logInfo);
                break;
            case 5:
                Log.e("WiFiDirectFT", logInfo);
                break;
            default:
                Log.i("WiFiDirectFT", logInfo);
                break;
        }
    }

    /**
     * Removes every colon, so "aa:bb:cc" becomes "aabbcc"; the pattern ":" has no regex meaning. A
     * null input throws NullPointerException.
     */
    public static String replaceSemicolon(String input) {
        String after = input.replaceAll(":", "");
        return after;
    }

    public static void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
        mIsWifiP2pEnabled = isWifiP2pEnabled;
    }

    public static boolean isWiFiDirectConnected() {
        return mIsWifiP2pConnected;
    }

    public static void setIsWifiP2pConnected(boolean isWifiP2pConnected) {
        mIsWifiP2pConnected = isWifiP2pConnected;
    }

    public static void removeFromRecents() {
        log("WiFiDirectFT  removeFromRecents", 2);
        Context context = WiFiDirectFTApplication.getsContext();
        Intent intent = new Intent(context, RemoveFromRecentsActivity.class);
        // The start comes from the application context, not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for the launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The primary external storage is used when it reports MEDIA_MOUNTED. Otherwise the first
     * volume in StorageManager's list whose state is mounted is used. WIFI_DIR is then appended
     * and created if missing, for example "/storage/emulated/0" becomes "/storage/emulated/0/"
     * plus WIFI_DIR. Every call re-checks storage and may create the directory.
     */
    public static String getFileSavedDir() {
        String dir = null;
        String state = Environment.getExternalStorageState();
        log("getFileSavedDir(): getExternalStorageState() " + state, 2);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            StorageManager storageManager = (StorageManager) WiFiDirectFTApplication.getsContext()
                    .getSystemService(Context.STORAGE_SERVICE);
            StorageVolume[] storageVolumes = storageManager.getVolumeList();
            // Volumes are tried in list order and the loop stops at the first mounted one, so
            // earlier volumes take priority.
            for (int i = 0; i < storageVolumes.length; i++) {
                StorageVolume storageVolume = storageVolumes[i];
                String volumePath = storageVolume.getPath();
                log("getFileSavedDir(): volumePath " + volumePath, 2);
                log("getFileSavedDir(): status " + storageManager.getVolumeState(volumePath), 2);
                if (Environment.MEDIA_MOUNTED.equals(storageManager.getVolumeState(volumePath))) {
                    dir = volumePath;
                    break;
                }
            }
        } else {
            dir = Environment.getExternalStorageDirectory().getPath();
        }
        String path = dir + "/" + WIFI_DIR;
        log("getFileSavedDir(): return path " + path, 2);
        // The existence check comes first because mkdirs returns false for a directory that
        // already exists; without it an existing folder would be logged as a failure and bypassed.
        if (!new File(path).exists()) {
            if (new File(path).mkdirs()) {
                log("getFileSavedDir(): mkdirs success ", 2);
            } else {
                log("getFileSavedDir(): mkdirs failed ", 2);
                // When the folder cannot be created, files go straight into the volume root
                // instead.
                path = dir;
            }
        }

        return path;
    }

    /**
     * Re-resolves the directory on each call, so two calls can return different roots if storage
     * mounts or unmounts between them.
     */
    public static String getFileSavedPath(String fileName) {
        return getFileSavedDir() + "/" + fileName;
    }

    /**
     * Returns true when at least one activity answers ACTION_VIEW for this URI and type. Under
     * MATCH_DEFAULT_ONLY that counts only activities declaring CATEGORY_DEFAULT.
     */
    public static boolean isSupportedFileType(Context context, Uri fileUri, String mimetype) {
        Intent mimetypeIntent = new Intent(Intent.ACTION_VIEW);
        boolean ret = true;
        mimetypeIntent.setDataAndType(fileUri, mimetype);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mimetypeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        int listCount = list.size();

        if (listCount == 0) {
            ret = false;
            log("WiFiDirectFT/isSupportedFileType:NO application to handle MIME type:" + mimetype, 2);
        }

        return ret;
    }

    /**
     * Takes the save path back to the volume root by cutting at WIFI_DIR. Free space is available
     * blocks times block size, and the file must be strictly smaller. With 1000 blocks of 4096
     * bytes (4,096,000 bytes), a 4,096,000-byte file returns false. An empty or null save path
     * returns false before StatFs is built.
     */
    public static boolean hasEnoughMemory(long filelen) {
        boolean result = false;
        String savedPath = getFileSavedDir();

        if (savedPath == null || savedPath.length() == 0) {
            return result;
        }
        savedPath = savedPath.contains(WIFI_DIR) ? savedPath.substring(0, savedPath.indexOf(WIFI_DIR)) : savedPath;
        StatFs stat = new StatFs(savedPath);
        long blockSize = stat.getBlockSize();

        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        log("WiFiDirectFT/ hasInternalMemorySpace() availableBlocks =" + availableBlocks + "totalBlocks="
                + totalBlocks, 2);

        if ((availableBlocks * blockSize) > filelen) {

            log("WiFiDirectFT/ hasInternalMemorySpace()  return true", 2);
            result = true;
        }
        return result;
    }

    public static void cancelNotificationById(int id) {
        log("WiFiDirectFT/cancelNotificationById id=" + id, 2);
        NotificationManager notificationManager = (NotificationManager) WiFiDirectFTApplication.getsContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Each key must be a decimal integer string. Otherwise Integer.valueOf throws
     * NumberFormatException, which ends the loop with only the earlier ids cancelled.
     */
    public static void cancelAllNotifications(Set<String> keys) {
        for (String key : keys) {
            cancelNotificationById(Integer.valueOf(key));
        }
    }

    /**
     * Updates or inserts one count row per session. A null sessionId writes nothing, and so does a
     * null cursor from the query. failed_time records the current time as "HH:mm" in the default
     * locale.
     */
    public static void storeTransferCountInfoToDB(String sessionId, int transferCount, int failedCount,
                                                  int failedReason,
                                                  int transferDirection, String friendlyName) {
        if (null != sessionId) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            Uri apUri = WiFiDirectStore.TransferCountTable.getContentUri();
            String[] columns = WiFiDirectStore.getTransferCountColumns();
            // The filter uses the second name from getTransferCountColumns(), while an insert
            // writes the key under "session_id". The two must name the same column, or the update
            // branch never finds the rows this method inserted.
            String userWhere = columns[1] + " =? ";
            String[] userWhereArgs = {
                    sessionId
            };
            Cursor cursor;
            int count;
            Context mContext = WiFiDirectFTApplication.getsContext();
            ContentValues contentValues = new ContentValues();
            contentValues.put("transfer_count", transferCount);
            contentValues.put("failed_count", failedCount);
            contentValues.put("failed_reason", failedReason);
            contentValues.put("failed_time", dateFormat.format(date));
            contentValues.put("transfer_direction", transferDirection);
            contentValues.put("friendly_name", friendlyName);
            cursor = mContext
                    .getContentResolver().query(apUri, columns, userWhere, userWhereArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
                if (count > 0) {
                    mContext.getContentResolver().update(apUri, contentValues, userWhere, userWhereArgs);
                } else {
                    // The session id is added only on insert, because an update already matches
                    // the row through the same id.
                    contentValues.put("session_id", sessionId);
                    mContext.getContentResolver().insert(apUri, contentValues);
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns [successCount, failedCount] for direction 1 (send) or 2 (receive); any other
     * direction returns an empty list. Send: both counts come from the transfer-list table, split
     * on transfer_result equal to "1" or not. Receive: success is every transfer-list row of the
     * session, and failed is read from the count table.
     */
    public static ArrayList<Integer> queryTransferResultFromDB(String sessionId, int direction) {
        // The 2 is only the initial capacity; the list stays empty until both add calls run in
        // order, success at index 0 and then failed at index 1.
        ArrayList<Integer> resultList = new ArrayList<Integer>(2);
        Uri transferUri = WiFiDirectStore.TransferListTable.getContentUri();
        if (1 == direction) {
            String senderSuccessWhere =
                    "session_id" + "=?" + " and "
                            + "transfer_result" + "=?";
            String senderFaieldWhere =
                    "session_id" + "=?" + " and "
                            + "transfer_result" + "<>?";
            String[] senderWhereArgs = new String[2];
            senderWhereArgs[0] = sessionId;
            // One args array serves both send queries, so "1" is the success value and anything
            // else counts as failed. For example, results 1, 1, 3 give success 2 and failed 1.
            senderWhereArgs[1] = String.valueOf(1);
            int sendSuccessCnt = getTransferCount(transferUri, senderSuccessWhere, senderWhereArgs);
            int sendFailedCnt = getTransferCount(transferUri, senderFaieldWhere, senderWhereArgs);
            log("WiFiDirectFT queryTransferResultFromDB() send\r\n" + " sendSuccessCnt = "
                    + sendSuccessCnt + " \r\n sendFailedCnt = " + sendFailedCnt, 2);
            resultList.add(0, sendSuccessCnt);
            resultList.add(1, sendFailedCnt);
        } else if (2 == direction) {
            Context context = WiFiDirectFTApplication.getsContext();
            Uri receiverUri = WiFiDirectStore.TransferCountTable.getContentUri();
            String receiveSucWhere = "session_id" + " =? ";
            String receiverWhere =
                    "session_id" + " =? ";
            String[] receiverWhereArgs = {
                    sessionId
            };
            Cursor receiverCursor = context.getContentResolver().query(
                    receiverUri,
                    WiFiDirectStore.getTransferCountColumns(),
                    receiverWhere,
                    receiverWhereArgs, null);
            int receiveSuccessCnt = 0;
            int receiveFailedCnt = 0;
            // The receive-side success filter is only session_id, so every transfer-list row for
            // the session counts, whatever its transfer_result.
            receiveSuccessCnt = getTransferCount(transferUri, receiveSucWhere, receiverWhereArgs);
            while (receiverCursor != null && receiverCursor.moveToNext()) {
                // Index 5 is a position in the getTransferCountColumns() projection, so reordering
                // those columns changes what is read here. Each row overwrites the value, so the
                // last row wins, and no rows leave it at 0.
                receiveFailedCnt = receiverCursor.getInt(5);
            }
            if (receiverCursor != null) {
                receiverCursor.close();
            }
            log("WiFiDirectFT queryTransferResultFromDB() receive\r\n" + " receiveSuccessCnt = "
                    + receiveSuccessCnt + " \r\n receiveFailedCnt = " + receiveFailedCnt, 2);
            resultList.add(0, receiveSuccessCnt);
            resultList.add(1, receiveFailedCnt);
        }
        return resultList;
    }

    /**
     * Only the row count is used; the full projection is requested anyway. A null cursor gives 0,
     * and the cursor is closed before returning.
     */
    private static int getTransferCount(Uri transferUri, String transferWhere, String[] whereArgs) {
        Context context = WiFiDirectFTApplication.getsContext();
        Cursor cursor = context.getContentResolver().query(
                transferUri,
                WiFiDirectStore.getTransferListColumns(),
                transferWhere,
                whereArgs, null);
        int transferCnt = 0;
        if (cursor != null) {
            transferCnt = cursor.getCount();
            cursor.close();
        }
        return transferCnt;
    }

    /**
     * sessionId serves as both the PendingIntent request code and the notification id, so a second
     * call with the same id replaces the first notification. Any contactCount above 1 uses the
     * counted text; 1, 0 and negatives use the single-contact text.
     */
    public static void displayImportResultNotification(int sessionId, int contactCount) {
        Context context = WiFiDirectFTApplication.getsContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent("com.android.contacts.action.LIST_CONTACTS");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent
                .getActivity(context, sessionId, intent, 0);

        Notification.Builder builder = new Notification.Builder(context);

        String display;
        if (contactCount > 1)
        {
            display = context.getString(2131165227, Integer.valueOf(contactCount));
        } else {
            display = context.getString(2131165228);
        }
        builder.setContentTitle(display);
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        notificationManager.notify(sessionId, builder.getNotification());

    }


    /**
     * Direction 1 posts an upload-done icon whose tap opens FTCHistoryListActivity, and direction
     * 2 a download-done icon opening FTSHistoryListActivity. The title is formatted with the
     * device name, and the body with the success and failed counts. The extras carry TotalCount as
     * their sum, so 3 successes and 1 failure give 4.
     */
    public static void displayResultOnlyByNotification(int sessionId, int successCount, int failedCount,
            int direction, String targetDevice,
            int failedReasonInt, String descripe) {

        String title = "";
        String contentText = "";
        int icon = -1;
        Intent intent = null;


        Context context = WiFiDirectFTApplication.getsContext();
        Resources resources = context.getResources();

        if (1 == direction) {
            title = String.format(resources
                    .getString(2131165240),
                    targetDevice);
            intent = new Intent(context, FTCHistoryListActivity.class);
            icon = android.R.drawable.stat_sys_upload_done;

        } else if (2 == direction) {
            title = String.format(resources
                    .getString(2131165238),
                    targetDevice);
            intent = new Intent(context, FTSHistoryListActivity.class);
            icon = android.R.drawable.stat_sys_download_done;
        }

        contentText = resources.getString(2131165239,
                successCount, failedCount);

        if (null != intent) {
            intent.putExtra("TransportDescription", descripe);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SessionID", String.valueOf(sessionId));
            intent.putExtra("TotalCount", successCount + failedCount);
            intent.putExtra("SuccessCount", successCount);
            intent.putExtra("FailedCount", failedCount);
            intent.putExtra("failedReasonType", failedReasonInt);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Any notification already posted under this session id is removed first, and the result
        // is then posted under that same id.
        notificationManager.cancel(sessionId);

        // The request code is the session id and the flag is FLAG_UPDATE_CURRENT, so an existing
        // PendingIntent for the session takes the newest extras rather than keeping old counts.
        PendingIntent contentIntent = PendingIntent.getActivity(context, sessionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Dismissing the notification sends this broadcast with the session id as a string, which
        // lets a receiver clear that session's rows.
        Intent dismissIntent = new Intent("android.action.CLEAR_DATA_FROM_DB");
        dismissIntent.putExtra("SessionID", String.valueOf(sessionId));

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(icon);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, sessionId, dismissIntent, 0));

        notificationManager.notify(sessionId, builder.getNotification());
    }

    /**
     * Same as the full overload with the description fixed to "NormalShare".
     */
    public static void displayResultOnlyByNotification(int sessionId, int successFileCnt, int failedFileCnt,
            int direction, String targetDevice,
            int failedReasonInt) {
        displayResultOnlyByNotification(sessionId, successFileCnt, failedFileCnt, direction, targetDevice,
                failedReasonInt, "NormalShare");
    }

    /**
     * A failed result uses the text that takes failedCnt; a success uses the text without a count.
     * Each choice is made per direction 1 or 2, and any other direction leaves the text empty.
     */
    public static void displayResultOnlyByToast(int direction, boolean isFailed, int failedCnt) {

        log("WiFiDirectFT displayResultOnlyByToast()\r\n" + " direction = " + direction + "\r\n" + " isFailed = "
                + isFailed + "\r\n" + " failedCnt = " + failedCnt, 2);

        Context context = WiFiDirectFTApplication.getsContext();
        Resources r = context.getResources();
        String fileTransferResult = "";

        if (isFailed) {
            if (1 == direction) {
                fileTransferResult = r.getString(2131165273, failedCnt);
            } else if (2 == direction) {
                fileTransferResult = r.getString(2131165275, failedCnt);
            }
        } else {
            if (1 == direction) {
                fileTransferResult = r.getString(2131165274);
            } else if (2 == direction) {
                fileTransferResult = r.getString(2131165276);
            }
        }

        Toast.makeText(context, fileTransferResult, Toast.LENGTH_SHORT).show();
    }


    /**
     * The toast is shown before the id is parsed, so a sessionId that is not a decimal int still
     * shows the toast and then throws NumberFormatException with no notification posted.
     */
    public static void displayByToastAndNotification(String sessionId, int successCnt, int failedCnt, int direction,
            boolean isFailed, String targetDevice,
            int failedReasonInt, String descripe) {
        log("WiFiDirectFT displayByToastAndNotification() \r\n" + " direction = " + direction + "\r\n" + " isFailed = "
                + isFailed + "\r\n" + " failedCnt = " + failedCnt, 2);

        displayResultOnlyByToast(direction, isFailed, failedCnt);
        displayResultOnlyByNotification(Integer.parseInt(sessionId), successCnt, failedCnt, direction, targetDevice,
                failedReasonInt, descripe);
    }

    /**
     * Delegates with the description fixed to "NormalShare".
     */
    public static void displayByToastAndNotification(String sessionId, int successCnt, int failedCnt, int direction,
            boolean isFailed, String targetDevice, int failedReasonInt) {
        displayByToastAndNotification(sessionId, successCnt, failedCnt, direction, isFailed, targetDevice,
                failedReasonInt, "NormalShare");
    }

    /**
     * True only on key-up of BACK or SEARCH, so a caller acts once per press and never on the
     * key-down.
     */
    public static boolean judgeKeyAction(int keyCode, KeyEvent event) {
        return (event.getAction() == KeyEvent.ACTION_UP)
                && ((KeyEvent.KEYCODE_BACK == keyCode) || (KeyEvent.KEYCODE_SEARCH == keyCode));
    }

    /**
     * Returns the text after the last '/': "a/b/c.txt" gives "c.txt", and "a/b/" gives "". A path
     * with no slash and a null path both return null, not the input.
     */
    public static String getFileNameByPath(String filePath) {
        String name = null;
        if (null != filePath) {
            int idx = filePath.lastIndexOf("/");
            if (-1 != idx) {
                name = filePath.substring(idx + 1);
            }
        }
        return name;
    }

    /**
     * Removes the session's rows from both the transfer-list and the count table. Each delete goes
     * through deleteDataFromDBByUserWhere, so an SQLiteException in the first still lets the
     * second run.
     */
    public static void deleteDataFromDBBySessionId(String sessionId) {
        Uri successUri = WiFiDirectStore.TransferListTable.getContentUri();
        Uri failedUri = WiFiDirectStore.TransferCountTable.getContentUri();
        String successUserWhere = "session_id" + "=?";
        String failedUserWhere = "session_id" + "=?";
        String[] userWhereArgs = new String[1];
        userWhereArgs[0] = sessionId;
        deleteDataFromDBByUserWhere(successUri, successUserWhere, userWhereArgs);
        deleteDataFromDBByUserWhere(failedUri, failedUserWhere, userWhereArgs);
    }

    /**
     * Deletes every row of both tables without any catch, so an SQLiteException reaches the
     * caller, and the count table is skipped if the first delete throws.
     */
    public static void deleteAllDataFromDB() {
        Context context = WiFiDirectFTApplication.getsContext();
        Uri successUri = WiFiDirectStore.TransferListTable.getContentUri();
        Uri failedUri = WiFiDirectStore.TransferCountTable.getContentUri();
        context.getContentResolver().delete(successUri, null, null);
        context.getContentResolver().delete(failedUri, null, null);
    }

    /**
     * Only SQLiteException is caught and printed; other exceptions from the provider propagate.
     */
    public static void deleteDataFromDBByUserWhere(Uri uri, String where, String[] selectionArgs) {
        Context context = WiFiDirectFTApplication.getsContext();
        try {
            context.getContentResolver().delete(uri, where, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first interface, in enumeration order, whose name starts with the prefix;
     * "p2p-wlan0-1" matches "p2p-wlan", for example. It returns null when none matches or when the
     * scan throws.
     */
    public static NetworkInterface getNetworkInterfaceNameByType(String type) {
        NetworkInterface network = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            NetworkInterface ni = null;
            while (nis.hasMoreElements()) {
                ni = nis.nextElement();
                if (ni.getName().startsWith(type)) {
                    network = ni;
                    log("getNetworkInterfaceNameByType: " + ni.getName(), 2);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;

    }

    /**
     * Each prefix rescans all interfaces, and the first prefix with a match wins, so "wlan" or
     * "eth0" is chosen only when no interface matches any of the four p2p prefixes.
     */
    public static NetworkInterface getNetworkInterfaceName() {
        NetworkInterface network = null;
        // Prefer Wi-Fi Direct interfaces, then fall back to plain wlan/eth0.
        network = getNetworkInterfaceNameByType("p2p-wlan");
        if (network == null) {
            network = getNetworkInterfaceNameByType("p2p-eth0");
        }
        if (network == null) {
            network = getNetworkInterfaceNameByType("p2p-p2p0");
        }
        if (network == null) {
            network = getNetworkInterfaceNameByType("p2p0");
        }
        if (network == null) {
            network = getNetworkInterfaceNameByType("wlan");
        }
        if (network == null) {
            network = getNetworkInterfaceNameByType("eth0");
        }

        if (network != null) {
            log("network: " + network.getName(), 2);
        }

        return network;
    }

    /**
     * Each byte becomes two upper-case hex digits with no separator, negative bytes included, so
     * {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives "".
     */
    public static String convertMacToStr(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            buff.append(String.format("%02X", mac[i]));
        }
        return buff.toString();
    }

    /**
     * Returns null when no interface matches, when the interface has no hardware address, or when
     * reading it throws.
     */
    public static String getMacByInterfaceName() {
        NetworkInterface ni = null;
        String mac = null;

        ni = getNetworkInterfaceName();

        if (ni != null) {
            try {
                mac = convertMacToStr(ni.getHardwareAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log("getMacByInterfaceName: " + mac, 2);
        return mac;
    }

    /**
     * True when the telephony service reports PHONE_TYPE_NONE, meaning the device has no phone
     * radio type.
     */
    public static final boolean isTaletDevice() {
        final TelephonyManager mTelephonyManager = ((TelephonyManager) WiFiDirectFTApplication
                .getsContext().getSystemService(Context.TELEPHONY_SERVICE));
        int type = mTelephonyManager.getPhoneType();
        return type == TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns false if either value is null. Otherwise any udn containing the text "null" returns
     * true before the MAC is compared. The remaining match is a case-sensitive substring test
     * against the upper-case, colon-free hex form from convertMacToStr, so udn must hold the
     * address in that exact form.
     */
    public static boolean isMySelfDevice(String udn) {
        String macByInterfaceName = getMacByInterfaceName();
        log("WiFiDirectFT/ isMySelfDevice : udn " + udn + " mac " + macByInterfaceName, 2);
        if (udn == null || macByInterfaceName == null) {
            return false;
        }
        if (udn.contains("null")) {
            return true;
        }
        return udn.contains(macByInterfaceName);
    }

    /**
     * Replaces the shared reference and does not copy the list.
     */
    public static void setFilePathList(List<String> filePath) {
        mFilePath = filePath;
    }

    public static List<String> getFilePathList() {
        return mFilePath;
    }

    /**
     * The device name is saved first so that displayReceiveConnectedNotification can repeat this
     * notification later. Every connect notification uses request code 0 with FLAG_UPDATE_CURRENT,
     * so they all share one PendingIntent to FLTCConnectDeviceListActivity's launch intent; resId
     * must be a format resource that takes the device name.
     */
    public static void displayConnectNotification(String ticker, int notificationId, String deviceName, int resId) {
        mDeviceName = deviceName;

        Context context = WiFiDirectFTApplication.getsContext();
        Intent intent = new Intent(context, FTCConnectDeviceListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager systemService =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getString(resId, deviceName));
        builder.setContentIntent(activity);
        builder.setSmallIcon(2130837505);
        builder.setTicker(ticker);

        log("WiFiDirectFT----notify", 2);
        systemService.notify(notificationId, builder.getNotification());

    }

    /**
     * Posts only an icon, a ticker and a timestamp, with no title and no tap action; a later call
     * with the same id replaces it.
     */
    public static void displaySendFileNotification(String ticker, int notificationId) {
        Context context = WiFiDirectFTApplication.getsContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());
        notificationManager.notify(notificationId, builder.getNotification());
    }

    /**
     * Repeats the connect notification under the fixed id 203 with the last saved device name. It
     * does nothing until displayConnectNotification has run with a non-empty name.
     */
    public static void displayReceiveConnectedNotification() {
        if (!TextUtils.isEmpty(mDeviceName)) {
            displayConnectNotification(NOTIFICATION_CONNECED_MESSAGE, 203, mDeviceName,
                    2131165198);
        }
    }

}
