package unnamed;

/**
 * Starts a transfer to one device on its own thread, so the caller does not wait on the service call.
 */
public class BackgroundTaskThread extends Thread {

    public final String mDeviceAddress;

    public BackgroundTaskThread(TransferDeviceManager manager, String name, String deviceAddress) {
        super(name);
        mDeviceAddress = deviceAddress;
    }

    @Override
    public void run() {
        TransferDeviceManager.getTransferService().startTransfer(mDeviceAddress);
    }
}
