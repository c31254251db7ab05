package unnamed;

/**
 * Book-keeping when an item has been downloaded completely.
 */
public class SessionCleanup {
    /**
     * Counts the item as a success of its session; failed items are only counted as finished.
     */
    public static void onItemFinished(TransferItem item) {
        SenderInfo owner = item.getOwner();
        if (owner != null) {
            owner.setSuccessCount(owner.getSuccessCount() + 1);
        }
    }
}
