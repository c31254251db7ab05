package unnamed;

/**
 * When a send task ends, shows the sent result for this session and request code, then closes the
 * send dialog for the address.
 */
public class TaskCompletionCallback implements Callback {
    public final FileTransferManager mFtsHelper;

    public final String mAddress;

    public final int mRequestCode;

    public final TransferSession mTransferInfo;

    public TaskCompletionCallback(FileTransferManager fileTransferManager,
        TransferSession transferSession, int i, String str) {
        this.mFtsHelper = fileTransferManager;
        this.mTransferInfo = transferSession;
        this.mRequestCode = i;
        this.mAddress = str;
    }

    @Override
    public void onCompleted(boolean status) {
        FileTransferManager fileTransferManager = this.mFtsHelper;
        TransferSession transferSession = this.mTransferInfo;
        FileTransferManager.dispatchShowSentResult(
                fileTransferManager, transferSession, true, this.mRequestCode);
        this.mFtsHelper.finishFtcSendDialog(this.mAddress, false);
    }
}
