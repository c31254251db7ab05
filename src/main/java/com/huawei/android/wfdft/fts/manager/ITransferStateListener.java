package com.huawei.android.wfdft.fts.manager;

import com.huawei.android.wfdft.common.TransferItem;

/**
 * Transfer outcome callbacks. Progress reports a TransferItem; the others report the sender's
 * SenderInfo.
 */
public interface ITransferStateListener {
    public abstract void onTransferCanceled(SenderInfo paramSenderInfo);

    public abstract void onTransferFailed(SenderInfo paramSenderInfo);

    public abstract void onTransferFinished(SenderInfo paramSenderInfo);

    public abstract void onTransferProgress(TransferItem paramTransferItem);
}
