package unnamed;

/**
 * Column lists of the transferlistinfo and transfercountinfo tables, as their readers index them.
 */
public final class FileRecordColumns {
    /** transferlistinfo in table order. */
    private static final String[] TRANSFER_LIST_COLUMNS = {
        "_id", "session_id", "file_path", "file_size", "device_uuid", "friendly_name",
        "transfer_direction", "transfer_result", "failed_reason", "complete_time"
    };

    /** transferlistinfo in the order the sent-files history reads by index. */
    private static final String[] PROJECTION = {
        "_id", "failed_reason", "file_path", "file_size", "device_uuid", "session_id",
        "transfer_direction", "transfer_result", "complete_time", "friendly_name"
    };

    /** transfercountinfo in table order. */
    private static final String[] TRANSFER_COUNT_COLUMNS = {
        "_id", "session_id", "transfer_count", "transfer_direction", "friendly_name", "failed_count",
        "failed_reason", "failed_time"
    };

    private FileRecordColumns() {
    }

    public static String[] getProjection() {
        return PROJECTION.clone();
    }

    public static String[] getTransferListColumns() {
        return TRANSFER_LIST_COLUMNS.clone();
    }

    public static String[] getSuccessProjection() {
        return TRANSFER_LIST_COLUMNS.clone();
    }

    public static String[] getTransferCountColumns() {
        return TRANSFER_COUNT_COLUMNS.clone();
    }

    public static String[] getFailedProjection() {
        return TRANSFER_COUNT_COLUMNS.clone();
    }
}
