package unnamed;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * ftc send thread
 */
public class FtcSendThread extends Thread {

    public final FtcService ftcService;
    public List devices;
    public DeviceItemParcelable device;

    /**
     * construction for ftc send thread
     *
     * @param ftcService ftc service
     * @param devices device list
     * @param destDevParcel choose destDevice
     */
    public FtcSendThread(FtcService ftcService, List devices, DeviceItemParcelable destDevParcel) {
        this.ftcService = ftcService;
        // The list is copied, so later changes by the caller do not affect this send; null becomes
        // an empty list.
        this.devices = devices == null ? new ArrayList() : new ArrayList(devices);
        // A null destination passes a null id on to the lookup.
        String id = destDevParcel == null ? null : destDevParcel.getDeviceId();
        Device destDev = FtcService.findDeviceById(ftcService, id);
        device = new DeviceItemParcelable(destDev);
    }

    /**
     *  ftc send thread work
     */
    @Override
    public void run() {
        // Each run draws a fresh cache key for this transfer.
        FtcService.sendTransferItemFor(ftcService, devices, device,
                CheckDeviceCache.getInstance().generateUniqueKey());
    }

}
