/*
 * Callback that, on completion, asks FileTransferManager to show a sent result for one session,
 * and ignores the boolean it receives.
 */
package unnamed;

public class ImportRequestHandler implements Callback {

    public final FileTransferManager controller;

    public final TransferSession request;

    public ImportRequestHandler(FileTransferManager controller, TransferSession request) {
        this.controller = controller;
        this.request = request;
    }

    @Override // unnamed.Callback
    public void onCompleted(boolean result) {
        // Sessions with no title, or a title starting with ImportRequest, get no result shown.
        if (!(this.request.getSessionTitle() == null || this.request.getSessionTitle().startsWith("ImportRequest"))) {
            FileTransferManager.dispatchShowSentResult(this.controller, this.request, true, 3);
        }
    }
}
