/*
 * Listens for UPnP device changes and, for devices of the file-transfer server type, posts message
 * 1001 on add and 1002 on removal to the FtcService message handler with the device as obj.
 * Removal also drops the device from the service's device manager when one exists and clears the
 * ready send thread. Null devices are logged and ignored.
 */
package unnamed;

import android.os.Message;

import com.huawei.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

public class FtcDeviceListener implements DeviceChangeListener {
    public final FtcService ftcService;

    public FtcDeviceListener(FtcService ftcService) {
        this.ftcService = ftcService;
    }

    /**
     * The access argument is ignored; this only delegates to the one-argument constructor.
     */
    public FtcDeviceListener(FtcService ftcService, FtcServiceAccess access) {
        this(ftcService);
    }

    @Override
    public synchronized void deviceRemoved(Device device) {
        if (device == null) {
            HwWifiDirectLog.error("FtcService", "deviceRemoved dev is null");
            return;
        }
        // Devices of any other type are ignored.
        if (device.isDeviceType("urn:samsung.com:device:FileTransferServer:1")) {
            if (FtcService.getDeviceManager(ftcService) != null) {
                FtcService.getDeviceManager(ftcService).removeDevice(device);
            }
            FtcService.setReadySendThread(ftcService, null);
            Message message = FtcService.getMessageHandler(ftcService).obtainMessage(1002, device);
            FtcService.getMessageHandler(ftcService).sendMessage(message);
        }
    }

    @Override
    public synchronized void deviceAdded(Device device) {
        if (device == null) {
            HwWifiDirectLog.error("FtcService", "deviceAdded device is null");
            return;
        }
        if (device.isDeviceType("urn:samsung.com:device:FileTransferServer:1")) {
            Message message = FtcService.getMessageHandler(ftcService).obtainMessage(1001, device);
            FtcService.getMessageHandler(ftcService).sendMessage(message);
        }
    }
}
