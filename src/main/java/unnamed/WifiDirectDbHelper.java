/*
 * SQLiteOpenHelper for the wifidirectft.db database at schema version 1. onCreate and onUpgrade
 * both call upgradeDatabase, which rejects a target version other than 1 or a downgrade with
 * IllegalArgumentException; both callers catch and log that exception. When the starting version
 * is below 1, it drops and recreates two tables: a per-file transfer list and a per-session count
 * table. SQLException from these statements is logged and not rethrown.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiDirectDbHelper extends SQLiteOpenHelper {
    /**
     * Several column names below repeat across the two tables (_id, session_id, friendly_name,
     * transfer_direction, failed_reason), which is why each table has its own constant set.
     */
    private static final String TRANSFERLISTINFO_FIELD_ID = "_id";
    private static final String TRANSFERLISTINFO_FAILED_REASON_FOLED = "failed_reason";
    private static final String TRANSFERLISTINFO_COMPLETE_TIME_FOLD = "complete_time";
    private static final String TRANSFERLISTINFO_SESSION_ID_FOLD = "session_id";
    private static final String DB_TRANSFERLISTINFO_DEVICE_UUID = "device_uuid";
    private static final String DB_TRANSFERLISTINFO_FRIENDLY_NAME = "friendly_name";
    private static final String DB_TRANSFERLISTINFO_TRANSFER_DIRECTION = "transfer_direction";
    private static final String DB_TRANSFERLISTINFO_TRANSFER_RESULT = "transfer_result";
    private static final String TRANSFERLISTINFO_TABLE_NAME = "transferlistinfo";
    private static final String TAG = "WiFiDirectProvider";
    private static final String DB_NAME = "wifidirectft.db";
    private static final int NEW_VERSION = 1;
    private static final String DB_TRANSFERLISTINFO_FILE_PATH = "file_path";
    private static final String DB_TRANSFERLISTINFO_FILE_SIZE = "file_size";
    private static final String TRANSFERCOUNTINFO_SESSION_ID_FOLD = "session_id";
    private static final String TRANSFERCOUNTINFO_FAILED_REASON_FOLED = "failed_reason";
    private static final String TRANSFERCOUNTINFO_FIELD_ID = "_id";
    private static final String DB_TRANSFERCOUNTINFO_FRIENDLY_NAME = "friendly_name";
    private static final String DB_TRANSFERCOUNTINFO_FAILED_COUNT = "failed_count";
    private static final String DB_TRANSFERCOUNTINFO_FAILED_TIME = "failed_time";
    private static final String DB_TRANSFERCOUNTINFO_TRANSFER_COUNT = "transfer_count";
    private static final String DB_TRANSFERCOUNTINFO_TRANSFER_DIRECTION = "transfer_direction";
    private static final String TRANSFERCOUNTINFO_TABLE_NAME = "transfercountinfo";


    public final Context context;

    public WifiDirectDbHelper(Context fContext) {
        // The framework compares version 1 with the stored version to decide whether onCreate or
        // onUpgrade runs.
        super(fContext, DB_NAME, null, NEW_VERSION);

        context = fContext;
    }

    public static void upgradeDatabase(Context fContext, SQLiteDatabase db, int from, int toVersion) {
        // Only version 1 is a valid target. Example: a target of 2 is logged and throws before any
        // SQL runs.
        if (toVersion != NEW_VERSION) {
            HwWifiDirectLog.info(TAG, "DatabaseHelper updateDatabase: Illegal update request. Got " + toVersion + ", expected "
                    + NEW_VERSION);
            throw new IllegalArgumentException();
        }
        // A start version above the target is refused as a downgrade.
        if (from > toVersion) {
            HwWifiDirectLog.info(TAG, "DatabaseHelper updateDatabase: Illegal update request: can't downgrade from " + from
                    + " to " + toVersion + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }

        HwWifiDirectLog.warn(TAG, "toVersion is not enable");

        // Example: onCreate passes 0, so both tables are built; a start version of 1 skips the
        // block and changes nothing.
        if (from < NEW_VERSION) {
            try {
                // Dropping first makes the tables always match the schema below, even if older
                // ones exist.
                db.execSQL("DROP TABLE IF EXISTS " + TRANSFERLISTINFO_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + TRANSFERCOUNTINFO_TABLE_NAME);

                // In transferlistinfo, _id is an INTEGER PRIMARY KEY, so SQLite uses it as the
                // rowid and assigns it when omitted.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TRANSFERLISTINFO_TABLE_NAME + " (" +
                        TRANSFERLISTINFO_FIELD_ID + " INTEGER PRIMARY KEY, " +
                        TRANSFERLISTINFO_SESSION_ID_FOLD + " TEXT, " +
                        DB_TRANSFERLISTINFO_FILE_PATH + " TEXT, " +
                        DB_TRANSFERLISTINFO_FILE_SIZE + " INTEGER, "  +
                        DB_TRANSFERLISTINFO_DEVICE_UUID + " TEXT, " +
                        DB_TRANSFERLISTINFO_FRIENDLY_NAME + " TEXT, " +
                        DB_TRANSFERLISTINFO_TRANSFER_DIRECTION + " INTEGER, " +
                        DB_TRANSFERLISTINFO_TRANSFER_RESULT + " INTEGER, " +
                        TRANSFERLISTINFO_FAILED_REASON_FOLED + " INTEGER, " +
                        TRANSFERLISTINFO_COMPLETE_TIME_FOLD + " DATETIME " +
                        ");");

                // In transfercountinfo, session_id is the TEXT primary key, so each session has at
                // most one row, and a second insert with the same session_id conflicts; _id here
                // is a plain integer column.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TRANSFERCOUNTINFO_TABLE_NAME + " (" +
                        TRANSFERCOUNTINFO_FIELD_ID + " INTEGER, " +
                        TRANSFERCOUNTINFO_SESSION_ID_FOLD + " TEXT PRIMARY KEY, " +
                        DB_TRANSFERCOUNTINFO_TRANSFER_COUNT + " INTEGER, " +
                        DB_TRANSFERCOUNTINFO_TRANSFER_DIRECTION + " INTEGER, " +
                        DB_TRANSFERCOUNTINFO_FRIENDLY_NAME + " TEXT, " +
                        DB_TRANSFERCOUNTINFO_FAILED_COUNT + " INTEGER, " +
                        TRANSFERCOUNTINFO_FAILED_REASON_FOLED + " INTEGER, " +
                        DB_TRANSFERCOUNTINFO_FAILED_TIME + " DATETIME " +
                        ");");
            } catch (SQLException e) {
                HwWifiDirectLog.warn(TAG, "updateDatabase occur exception");
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Starting from version 0 makes upgradeDatabase take its create path on first open.
            upgradeDatabase(context, db, 0, NEW_VERSION);
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.warn(TAG, "onCreate updateDatabase is failed");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int toVersion) {
        // The framework calls this only when the stored version differs from 1; the outcome
        // depends on upgradeDatabase's checks.
        HwWifiDirectLog.info(TAG, "DatabaseHelper onUpgrade: upgrade database from version " + from + " to " + toVersion);

        try {
            upgradeDatabase(context, db, from, toVersion);
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.warn(TAG, "onUpgrade updateDatabase is failed");
        }
    }
}
