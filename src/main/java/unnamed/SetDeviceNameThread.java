package unnamed;

/**
 * Gives the UPnP device the phone's new P2P name: the old name is withdrawn first and the new one
 * announced after, so peers learn of the change.
 */
public class SetDeviceNameThread extends Thread {
    public final String friendlyName;

    public final String primaryDeviceType;

    public SetDeviceNameThread(TransferDeviceManager manager, String threadName, String friendlyName,
            String primaryDeviceType) {
        super(threadName);
        this.friendlyName = friendlyName;
        this.primaryDeviceType = primaryDeviceType;
    }

    @Override
    public void run() {
        TransferDevice device = TransferDeviceManager.getTransferService();
        if (device == null || friendlyName == null) {
            HwWifiDirectLog.logWarn("TransferDeviceManager", "setDeviceName device or name is null");
            return;
        }
        HwWifiDirectLog.logInfo("TransferDeviceManager", "setDeviceName type = " + primaryDeviceType);
        device.byebye();
        device.setFriendlyName(friendlyName);
        device.announce();
    }
}
