package unnamed;

/**
 * The arguments of a CreateSession action: the sender's name, the message (the first file name or
 * the importer's UDN), the transport description (the session title), the file count and the
 * total bytes.
 */
public class SessionParams {
    private final String senderName;
    private final String message;
    private final String transportDescription;
    private int totalCount;
    private long totalBytes;

    public SessionParams(String senderName, String message, String transportDescription) {
        this.senderName = senderName;
        this.message = message;
        this.transportDescription = transportDescription;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getTransportDescription() {
        return transportDescription;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
