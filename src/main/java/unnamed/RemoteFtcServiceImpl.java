/*
 * Server side of the FtcService binder: each incoming call reaches the service through
 * FtcService's static accessors. Registrations go to two lists, the device-status callbacks held
 * by FtcService and the sending-info callbacks of its file transfer manager. Calls that need the
 * manager do nothing while it is null, without telling the caller. sendItems runs on a new thread
 * so that the binder call returns at once.
 */
package unnamed;

import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ftc.FtcService;

import java.util.ArrayList;
import java.util.List;

/**
 * The FtcService binder. The calls keep the meaning of the transaction codes: cancel (6) searches
 * for devices, start (10) forgets every found device, deleteSession (9) sets the sender name and
 * removeDevice (8) cancels a session.
 */
public class RemoteFtcServiceImpl extends RemoteFTCServiceStub {
    public final FtcService service;

    public RemoteFtcServiceImpl(FtcService service) {
        this.service = service;
    }

    @Override
    public void removeStatusListener(IDeviceItemCallback callback) {
        // A null callback is ignored, so the callback list never receives null.
        if (callback != null) {
            FtcService.getCallbacks(service).unregister(callback);
        }
    }

    @Override
    public void addStatusListener(IDeviceItemCallback callback) {
        if (callback != null) {
            FtcService.getCallbacks(service).register(callback);
        }
    }

    @Override
    public void unregisterCallback(IFtcCallback callback) {
        // With no file transfer manager yet, the callback is silently not registered.
        if (callback != null && FtcService.getFileTransferManager(service) != null) {
            FtcService.getFileTransferManager(service).getSendingInfoCallbacks().unregister(callback);
        }
    }

    @Override
    public void registerCallback(IFtcCallback callback) {
        if (callback != null && FtcService.getFileTransferManager(service) != null) {
            FtcService.getFileTransferManager(service).getSendingInfoCallbacks().register(callback);
        }
    }

    @Override
    public List getSessions() {
        ArrayList<DeviceItemParcelable> items = new ArrayList<DeviceItemParcelable>();
        for (Object device : FtcService.getDeviceManager(service).getFileServerDevices()) {
            // Each element is cast to a UPnP Device and wrapped in a parcelable for the reply.
            items.add(new DeviceItemParcelable((org.cybergarage.upnp.Device) device));
        }
        return items;
    }

    @Override
    public void cancel() {
        FtcService.getDeviceManager(service).search();
    }

    @Override
    public void sendItems(List items, DeviceItemParcelable item) {
        // Each call starts its own thread, so two sends run side by side; the name makes the
        // thread easy to spot.
        FtcSendThread thread = new FtcSendThread(service, items, item);
        thread.setName("sendItemsThread");
        thread.start();
    }

    @Override
    public void removeDevice(String sessionId) {
        if (FtcService.getFileTransferManager(service) != null) {
            FtcService.getFileTransferManager(service).cancelSession2(sessionId);
        }
    }

    @Override
    public void deleteSession(String name) {
        FtcService.setSessionName(service, name);
    }

    @Override
    public void start() {
        FtcService.getDeviceManager(service).processDevices();
    }

    @Override
    public void notifyDevices(List filePaths) {
        // Hands the list to WiFiDirectFtUtils's static setter, which is shared across the process.
        WiFiDirectFtUtils.setFilePathList(filePaths);
    }

    @Override
    public void setEnabled(boolean connected) {
        // The argument is stored as given in the service's public deviceAddDisabled field.
        service.deviceAddDisabled = connected;
    }

    /**
     * Code 13 has no caller in the app.
     */
    @Override
    public void stop() throws RemoteException {
    }
}
