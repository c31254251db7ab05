/*
 * Writes one session's transfer outcome to the transfer-count provider on its own thread. run
 * builds the counts, failure reason, a minute-resolution timestamp, direction and peer name once.
 * It then queries for rows matching the session id and uses the row count to choose between update
 * and insert.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores a session's counts in transfercountinfo: the session's row is updated if there is one,
 * else a row with the session id is added. A null session id writes nothing.
 */
public class StoreTransferCountThread extends Thread {
    private static final String TAG = "StoreTransferCountThread";

    private final String sessionId;
    private final ReceiveResult result;
    private final String friendlyName;

    public StoreTransferCountThread(String threadName, String sessionId, ReceiveResult result, String friendlyName) {
        super(threadName);
        this.sessionId = sessionId;
        this.result = result;
        this.friendlyName = friendlyName;
    }

    @Override
    public void run() {
        if (sessionId == null) {
            HwWifiDirectLog.logError(TAG, "sessionId is null");
            return;
        }
        Context context = AppContextHolder.getContext();
        Uri uri = TransferCountUri.getTransferCountUri();
        String where = "session_id=?";
        String[] whereArgs = {sessionId};
        ContentValues values = new ContentValues();
        // result must not be null, because its getters run before the provider is touched.
        values.put("transfer_count", result.getTransferCount());
        values.put("failed_count", result.getFailedCount());
        values.put("failed_reason", result.getFailedReason());
        // Locale.ROOT keeps the digits and pattern the same whatever the device language. The time
        // is taken when run starts, with seconds dropped.
        values.put("failed_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        values.put("transfer_direction", result.getDirection());
        values.put("friendly_name", friendlyName);
        // The query only tests whether a row exists. try-with-resources closes the cursor even if
        // update or insert throws.
        try (Cursor cursor = context.getContentResolver().query(uri, FileRecordColumns.getTransferCountColumns(),
                where, whereArgs, null)) {
            // A null cursor writes nothing at all, neither update nor insert.
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() > 0) {
                context.getContentResolver().update(uri, values, where, whereArgs);
            } else {
                // session_id is added only here, since on update the where arguments already pick
                // the row.
                values.put("session_id", sessionId);
                context.getContentResolver().insert(uri, values);
            }
        }
    }
}
