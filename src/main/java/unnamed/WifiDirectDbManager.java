/*
 * Static helpers over two content-provider tables, the transfer list info table and the transfer
 * count table, both keyed by session_id and reached through the context from AppContextHolder.
 * countTransferResults counts matching rows. The delete methods clear both tables, either fully or
 * for one session. queryTransferResults returns success and error counts chosen by a direction
 * code. Provider exceptions are logged and treated as zero rows or no change.
 * storeTransferCountInfo writes on a new thread.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;

public class WifiDirectDbManager {
    /**
     * The argument is the operator and placeholder appended right after transfer_result. For
     * example, "=?" gives "session_id=? and transfer_result=?", which needs the arguments session
     * id then result.
     */
    public static String buildSessionSelectionSql(String result) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("session_id");
        strBuilder.append("=?");
        strBuilder.append(" and ");
        strBuilder.append("transfer_result");
        strBuilder.append(result);
        return strBuilder.toString();
    }

    /**
     * The result is the cursor's row count. It is 0 when the cursor is null or when a SQL,
     * argument or security exception is caught. Any other throwable is rethrown after the cursor
     * is closed.
     */
    public static int countTransferResults(Uri uri, String whereClause, String[] selectionArgs) {
        int number = 0;
        Cursor cursor = null;
        Context context = AppContextHolder.getContext();
        try {
            cursor = context.getContentResolver().query(uri, FileRecordColumns.getTransferListColumns(), whereClause, selectionArgs, null);
            if (cursor != null) {
                number = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "getTransferCount query failed for exception");
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return number;
    }

    public static void deleteAll() {
        // Each table is cleared on its own. A SQLException on the first is caught, so the second
        // is still cleared.
        Uri sqlQuerySend = FtcProviderUris.getTransferListInfoUri();
        Uri sqlCountSend = TransferCountUri.getTransferCountUri();
        deleteAllFromUri(sqlQuerySend);
        deleteAllFromUri(sqlCountSend);
    }

    public static void deleteAllFromUri(Uri uri) {
        // A null uri is logged and skipped.
        if (uri == null) {
            HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "deleteAll uri is null");
            return;
        }
        Context context = AppContextHolder.getContext();
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (SQLException e) {
            HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "deleteAll delete failed for exception");
        }
    }

    public static void deleteBySessionId(String sessionId) {
        Uri sqlQuerySend = FtcProviderUris.getTransferListInfoUri();
        Uri sqlCountSend = TransferCountUri.getTransferCountUri();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("session_id");
        stringBuilder.append("=?");
        // The same "session_id=?" clause is built once for each table.
        String sessionIDClauseSend = stringBuilder.toString();
        StringBuilder stringBuilders = new StringBuilder();
        stringBuilders.append("session_id");
        stringBuilders.append("=?");
        String sessionIDClauseSends = stringBuilders.toString();
        deleteFromUri(sqlQuerySend, sessionIDClauseSend, new String[]{sessionId});
        deleteFromUri(sqlCountSend, sessionIDClauseSends, new String[]{sessionId});
    }

    /**
     * Only SQLiteException is caught here. Other provider exceptions reach the caller.
     */
    public static void deleteFromUri(Uri url, String sqlString, String[] whereArgs) {
        Context context = AppContextHolder.getContext();
        try {
            context.getContentResolver().delete(url, sqlString, whereArgs);
        } catch (SQLiteException e) {
            HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "delete uri failed");
        }
    }

    public static void storeTransferCountInfo(String sessionID, ReceiveResult result, String fileName) {
        // Starts a new named thread on each call and returns at once, so the row may not be
        // written yet when this returns.
        new StoreTransferCountThread("storeTransferCountInfoToDbThread", sessionID, result, fileName).start();
    }

    /**
     * Returns success at index 0 and error at index 1. For a direction other than 1 or 2, the list
     * is returned empty, so callers must check its size before reading it.
     */
    public static ArrayList queryTransferResults(String sessionId, int result) {
        ArrayList<Integer> counts = new ArrayList(2);
        int successCount = 0;
        int errorCount = 0;
        Uri sqlQuerySend = FtcProviderUris.getTransferListInfoUri();
        Cursor cursor;
        // Both clauses share the arguments {sessionId, "1"}. For a session with rows whose
        // transfer_result is 1, 1 and 0, this gives success 2 and error 1.
        if (result == 1) {
            String successClause = buildSessionSelectionSql("=?");
            String errorClause = buildSessionSelectionSql("<>?");
            String[] selectionArgs = new String[]{sessionId, String.valueOf(1)};
            successCount = countTransferResults(sqlQuerySend, successClause, selectionArgs);
            errorCount = countTransferResults(sqlQuerySend, errorClause, selectionArgs);
        } else if (result == 2) {
            StringBuilder stringBuilders = new StringBuilder();
            stringBuilders.append("session_id");
            stringBuilders.append("=?");
            String sendSessionClause = stringBuilders.toString();
            StringBuilder receiveClauseBuilder = new StringBuilder();
            receiveClauseBuilder.append("session_id");
            receiveClauseBuilder.append("=?");
            String receiveSessionClause = receiveClauseBuilder.toString();
            String[] selectsArgs = new String[]{sessionId};
            cursor = null;
            Context context = AppContextHolder.getContext();
            Uri sqlQueryReceive = TransferCountUri.getTransferCountUri();
            try {
                cursor = context.getContentResolver().query(sqlQueryReceive, FileRecordColumns.getTransferCountColumns(), receiveSessionClause, selectsArgs, null);
                successCount = countTransferResults(sqlQuerySend, sendSessionClause, selectsArgs);
                if (cursor != null) {
                    // Each row overwrites errorCount, so the last matching row wins. With no rows
                    // it stays 0.
                    while (cursor.moveToNext()) {
                        // Index 5 is the sixth column of the getTransferCountColumns projection.
                        errorCount = cursor.getInt(5);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException | IllegalArgumentException | SecurityException e) {
                HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "queryTransferResultFromDb failed");
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } else {
            HwWifiDirectLog.hwDetailLog("WiFiDirectDbManager", "queryTransferResultFromDb direction is not enable");
            return counts;
        }
        counts.add(0, Integer.valueOf(successCount));
        counts.add(1, Integer.valueOf(errorCount));
        return counts;
    }
}
