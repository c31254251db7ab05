/*
 * Callbacks for how a transfer ends, given by its SenderInfo, and for progress, given per
 * TransferItem.
 */
package unnamed;

public interface ServiceListener {
    public abstract void onTransferCanceled(SenderInfo paramSenderInfo);

    public abstract void onTransferFailed(SenderInfo paramSenderInfo);

    public abstract void onTransferFinished(SenderInfo paramSenderInfo);

    public abstract void onTransferProgress(TransferItem paramTransferItem);
}
