/*
 * Serves two SQLite tables, transferlistinfo and transfercountinfo, through a content provider.
 * URI_MATCHER turns a bare table path into a whole-table code and a "table/<number>" path into a
 * single-row code, and query, insert, update and delete each switch on that code to pick the
 * table. For row codes, the numeric second path segment narrows the statement through
 * buildSingleRowQuery or appendIdWhere. Every path shares the static dbHelper, and so do the
 * static helpers deleteTransferListRows and countTransfers. Writes that change rows call
 * notifyChange on the URI, and query registers its cursor on that URI so observers see those
 * changes. openFile separately hands out read-only descriptors for files under the app's files
 * directory.
 */
package com.huawei.android.wfdft.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import unnamed.AppContextHolder;
import unnamed.HwWifiDirectLog;
import unnamed.WifiDirectDbHelper;

public class WiFiDirectProvider extends ContentProvider {
    private static final String TAG = "WiFiDirectProvider";

    private static final String AUTHORITY = "com.huawei.android.wfdft";

    /**
     * Base URI for openFile: appending a name gives path segments [files, name], and openFile
     * reads the second one. No UriMatcher entry matches it, so query returns null for it and
     * insert, update and getType throw.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/files/");

    /**
     * Filled once in the static block below; match returns NO_MATCH (-1) for any other path, which
     * each method's default branch handles.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Odd codes address a whole table and even codes address one row of it by _id.
     */
    private static final int TRANSFER_LIST_CODE = 1;

    private static final int TRANSFER_LIST_ROW_CODE = 2;

    private static final int TRANSFER_COUNT_CODE = 3;

    private static final int TRANSFER_COUNT_ROW_CODE = 4;

    /**
     * Shared by all instances and by the static helpers. It is first built at class load from
     * AppContextHolder's context and then replaced when onCreate runs.
     */
    public static SQLiteOpenHelper dbHelper = new WifiDirectDbHelper(AppContextHolder.getAppContext());

    static {
        URI_MATCHER.addURI(AUTHORITY, "transferlistinfo", TRANSFER_LIST_CODE);
        // "#" matches only a numeric segment, so "transferlistinfo/7" gives TRANSFER_LIST_ROW_CODE
        // while "transferlistinfo/abc" gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "transferlistinfo/#", TRANSFER_LIST_ROW_CODE);
        URI_MATCHER.addURI(AUTHORITY, "transfercountinfo", TRANSFER_COUNT_CODE);
        URI_MATCHER.addURI(AUTHORITY, "transfercountinfo/#", TRANSFER_COUNT_ROW_CODE);
    }

    public WiFiDirectProvider() {
    }

    @Override
    public boolean onCreate() {
        // The helper is bound to this provider's context; the database is opened on first use.
        dbHelper = new WifiDirectDbHelper(getContext());
        // Returning true reports a successful load; the database itself is not touched here.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // 如果传入的URI为null，直接返回null
        if (uri == null) {
            HwWifiDirectLog.logError(TAG, "openFile uri is null");
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() <= 1) {
            HwWifiDirectLog.logError(TAG, "openFile failed for uri error");
            return null;
        }
        String fileName = pathSegments.get(1);
        File filesDir = getContext().getFilesDir();
        File downFile = new File(filesDir, fileName);
        // 拒绝指向files目录之外的路径
        try {
            // Both paths are canonicalized, so ".." and symlinks are resolved first. The trailing
            // separator also rejects the files directory itself and siblings whose names merely
            // share its prefix, such as "files2".
            if (!downFile.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                HwWifiDirectLog.logError(TAG, "openFile failed for uri error");
                return null;
            }
        } catch (IOException e) {
            HwWifiDirectLog.logError(TAG, "openFile failed for uri error");
            return null;
        }
        // A missing file yields null instead of a FileNotFoundException. The mode argument is
        // never read, so the descriptor is always read-only.
        if (!downFile.exists()) {
            Log.w(TAG, "file does not exist.");
            return null;
        } else {
            return ParcelFileDescriptor.open(downFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri == null) {
            HwWifiDirectLog.logError(TAG, "query uri is null");
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The optional "limit" parameter is passed straight to SQL LIMIT; null means no limit.
        // Opaque URIs make getQueryParameter throw, and the query then runs unlimited.
        String limit = null;
        try {
            limit = uri.getQueryParameter("limit");
        } catch (UnsupportedOperationException e) {
            HwWifiDirectLog.logError(TAG, "query getQueryParameter is failed");
        }
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER_LIST_CODE:
                tableName = "transferlistinfo";
                qb.setTables(tableName);
                setDistinctIfNeeded(uri, qb);
                break;
            case TRANSFER_LIST_ROW_CODE:
                tableName = "transferlistinfo";
                buildSingleRowQuery(uri, qb, tableName);
                break;
            case TRANSFER_COUNT_CODE:
                tableName = "transfercountinfo";
                qb.setTables(tableName);
                setDistinctIfNeeded(uri, qb);
                break;
            case TRANSFER_COUNT_ROW_CODE:
                tableName = "transfercountinfo";
                buildSingleRowQuery(uri, qb, tableName);
                break;
            // An unmatched URI returns null here, whereas insert, update and getType throw for it.
            default:
                return null;
        }
        // The database is opened, and created or upgraded by the helper, on the first call to
        // getReadableDatabase.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        try {
            // GROUP BY and HAVING are always null. A failing query returns null to the caller
            // instead of propagating the exception.
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
            if (cursor != null) {
                // Binds the cursor to this URI so that notifyChange from insert, update or delete
                // on it reaches the cursor's observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            HwWifiDirectLog.logError(TAG, "query data failed");
            cursor = null;
        }
        return cursor;
    }

    /**
     * DISTINCT is turned on only when the "distinct" parameter is absent or empty. Any non-empty
     * value, for example ?distinct=1 or ?distinct=false, leaves the builder non-distinct.
     */
    public final void setDistinctIfNeeded(Uri uri, SQLiteQueryBuilder qb) {
        String distinct = null;
        try {
            distinct = uri.getQueryParameter("distinct");
        } catch (UnsupportedOperationException e) {
            // getQueryParameter方法执行失败时，把distinct变量设置为null，不影响流程
            HwWifiDirectLog.logError(TAG, "getQueryParameter is failed");
        }
        if (TextUtils.isEmpty(distinct)) {
            qb.setDistinct(true);
        }
    }

    /**
     * Restricts the query to one row: "transferlistinfo/7" gives table transferlistinfo and WHERE
     * _id=7, and qb.query later ANDs the caller's selection onto it. The matcher's "#" guarantees
     * a numeric second segment; with fewer than two segments, no table is set.
     */
    public final void buildSingleRowQuery(Uri uri, SQLiteQueryBuilder qb, String tableName) {
        if (uri == null || qb == null) {
            HwWifiDirectLog.logInfo(TAG, "getQueryStatement uri or queryBuilder is null");
            return;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {
            qb.setTables(tableName);
            setDistinctIfNeeded(uri, qb);
            qb.appendWhere("_id=" + pathSegments.get(1));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With empty values, db.insert uses the "_id" null-column hack, inserting NULL into _id so
        // that the INSERT is still valid SQL.
        if (null == values) {
            values = new ContentValues();
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri resultUri = null;
        String tableName;
        long id;
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER_LIST_CODE:
            // Row URIs are accepted too, and the new id is appended to the URI as given. For
            // example, inserting on transferlistinfo that yields id 12 returns
            // transferlistinfo/12.
            case TRANSFER_LIST_ROW_CODE:
                tableName = "transferlistinfo";
                id = db.insert(tableName, "_id", values);
                // db.insert returns -1 on failure, so resultUri stays null; nothing is notified
                // and null is returned.
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case TRANSFER_COUNT_CODE:
            case TRANSFER_COUNT_ROW_CODE:
                tableName = "transfercountinfo";
                id = db.insert(tableName, "_id", values);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        if (resultUri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return resultUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName;
        // A null URI returns 0 before any database access.
        if (uri == null) {
            HwWifiDirectLog.logError(TAG, "update uri is null");
            return count;
        }
        StringBuilder tempSelection = new StringBuilder();
        if (null == values) {
            values = new ContentValues();
        }
        List<String> pathSegments;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        String newSelection;
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER_LIST_CODE:
                tableName = "transferlistinfo";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            // The row id from the path is combined with any caller selection; selectionArgs still
            // bind only the placeholders inside that selection.
            case TRANSFER_LIST_ROW_CODE:
                tableName = "transferlistinfo";
                pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 1) {
                    appendIdWhere(selection, tempSelection, pathSegments);
                    newSelection = tempSelection.toString();
                    count = db.update(tableName, values, newSelection, selectionArgs);
                }
                break;
            case TRANSFER_COUNT_CODE:
                tableName = "transfercountinfo";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case TRANSFER_COUNT_ROW_CODE:
                tableName = "transfercountinfo";
                pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 1) {
                    appendIdWhere(selection, tempSelection, pathSegments);
                    newSelection = tempSelection.toString();
                    count = db.update(tableName, values, newSelection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        // Observers are notified only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            HwWifiDirectLog.logError(TAG, "delete uri is null");
            return 0;
        }
        int count = 0;
        String tableName;
        List<String> pathSegments;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String newSelection;
        StringBuilder tempSelection = new StringBuilder();
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER_LIST_CODE:
                tableName = "transferlistinfo";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case TRANSFER_LIST_ROW_CODE:
                tableName = "transferlistinfo";
                pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 1) {
                    appendIdWhere(selection, tempSelection, pathSegments);
                    newSelection = tempSelection.toString();
                    count = db.delete(tableName, newSelection, selectionArgs);
                }
                break;
            case TRANSFER_COUNT_CODE:
                tableName = "transfercountinfo";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case TRANSFER_COUNT_ROW_CODE:
                tableName = "transfercountinfo";
                pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 1) {
                    appendIdWhere(selection, tempSelection, pathSegments);
                    newSelection = tempSelection.toString();
                    count = db.delete(tableName, newSelection, selectionArgs);
                }
                break;
            // Unlike update, an unknown URI is not an error here; nothing is deleted and 0 is
            // returned.
            default:
                break;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Builds "_id=<second segment>", adding " and (<selection>)" when a selection is given. For
     * segments [transferlistinfo, 7] and selection "state=? or done=?", the result is "_id=7 and
     * (state=? or done=?)"; the parentheses keep the OR from escaping the id condition. It expects
     * an empty builder and at least two segments.
     */
    public final void appendIdWhere(String selection, StringBuilder tempSelection, List<String> pathSegments) {
        tempSelection.append("_id");
        tempSelection.append("=");
        tempSelection.append(pathSegments.get(1));
        if (!TextUtils.isEmpty(selection)) {
            tempSelection.append(" and (");
            tempSelection.append(selection);
            tempSelection.append(")");
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every known URI reports a null MIME type; only unknown ones throw.
        if (null == uri) {
            return null;
        }
        switch (URI_MATCHER.match(uri)) {
            case TRANSFER_LIST_CODE:
            case TRANSFER_LIST_ROW_CODE:
            case TRANSFER_COUNT_CODE:
            case TRANSFER_COUNT_ROW_CODE:
                return null;
            default:
                throw new IllegalArgumentException("Unknown Uri");
        }
    }

    // 删除transferlistinfo表中的前(allLength - titleLength)条记录
    public static boolean deleteTransferListRows(int titleLength, int allLength) {
        String sql;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tableName = "transferlistinfo";
        // With titleLength 20 and allLength 25, this deletes the 5 rows returned by an unordered
        // subquery with LIMIT 5. If titleLength exceeds allLength, the LIMIT is negative, which
        // SQLite treats as no limit, so every row is deleted.
        sql = "delete from " + tableName + " where _id in (select _id from "
                + tableName + " limit " + String.valueOf(allLength - titleLength) + ")";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            HwWifiDirectLog.logError(TAG, "db query failed");
            // false is returned only for an SQLException; true means the statement ran, even if it
            // removed no rows.
            return false;
        }
        return true;
    }

    public static int countTransfers() {
        String sql = "select count(_id) from transferlistinfo";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int count = 0;
        try {
            // count(_id) skips rows whose _id is NULL. A failed query or an empty cursor leaves
            // the result at 0, and the finally block closes the cursor on every path.
            cursor = db.rawQuery(sql, new String[] {});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            HwWifiDirectLog.logError(TAG, "rawQuery occur exception");
        } catch (Exception e) {
            HwWifiDirectLog.logError(TAG, "rawQuery failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
