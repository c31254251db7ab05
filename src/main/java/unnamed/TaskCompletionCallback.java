/*
 * Completion callback that reports the sent result for its transfer session and request code, then
 * closes the send dialog for its address.
 */
package unnamed;

public class TaskCompletionCallback implements Callback {
    public final FileTransferManager mFtsHelper;

    public final String mAddress;

    public final int mRequestCode;

    public final TransferSession mTransferInfo;

    public TaskCompletionCallback(FileTransferManager fileTransferManager,
        TransferSession transferSession, int requestCode, String address) {
        this.mFtsHelper = fileTransferManager;
        this.mTransferInfo = transferSession;
        this.mRequestCode = requestCode;
        this.mAddress = address;
    }

    @Override
    public void onCompleted(boolean status) {
        // The result is reported as true here, whatever status was passed in.
        FileTransferManager.dispatchShowSentResult(
                this.mFtsHelper, this.mTransferInfo, true, this.mRequestCode);
        this.mFtsHelper.finishFtcSendDialog(this.mAddress, false);
    }
}
