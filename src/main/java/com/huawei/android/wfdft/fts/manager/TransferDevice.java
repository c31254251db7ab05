/*
 * Runs a single process-wide UPnP device, built from two raw description resources, that exposes
 * the FileTransport service and routes that service's actions and queries to a TransferService.
 * getInstance lazily constructs it under sMutex. The constructor loads the descriptions, then
 * binds the device to the Wi-Fi host address and a fixed HTTP port. start and stop are guarded by
 * the isStart flag, so repeated start calls do nothing until stop runs. The static P2P connection
 * status, also guarded by sMutex, decides in start whether the friendly name is rebuilt from the
 * local address; the stored WifiP2pDevice is only kept for callers.
 */
package com.huawei.android.wfdft.fts.manager;

import android.content.res.Resources;
import android.net.wifi.p2p.WifiP2pDevice;

import com.huawei.android.wfdft.common.WiFiDirectFTApplication;

import java.io.IOException;
import java.io.InputStream;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.ParserException;

public class TransferDevice extends Device {

    /**
     * Created lazily in getInstance and cleared by destroyInstance, both under sMutex, so
     * concurrent getInstance calls share one instance.
     */
    private static TransferDevice mSingleton = null;

    /**
     * Static holder that is written and read without locking, unlike the connection status below.
     */
    private static WifiP2pDevice mWifiP2pDevice = null;

    private TransferService mTransferService = null;

    /**
     * Set true once start has called the superclass start, whatever that returned, and false in
     * stop; it keeps start from running twice.
     */
    private boolean isStart = false;

    /**
     * Guards the singleton and mIsWifiP2pConnected; start reads the status under this lock while
     * already holding the instance lock.
     */
    private static final Object sMutex = new Object();

    private static boolean mIsWifiP2pConnected = false;

    public static void setWifiP2pDevice(WifiP2pDevice wifiP2pDevice) {
        mWifiP2pDevice = wifiP2pDevice;
    }

    public static WifiP2pDevice getWifiP2pDevice() {
        return mWifiP2pDevice;
    }

    public static void setWifiP2pStatus(boolean isWifiP2pConnected) {
        synchronized (sMutex) {
            mIsWifiP2pConnected = isWifiP2pConnected;
        }
    }

    /**
     * The null check and the construction happen together inside sMutex, so two threads cannot
     * each build a device.
     */
    public static TransferDevice getInstance()
    {
        synchronized (sMutex) {
            if (null == mSingleton) {
                mSingleton = new TransferDevice();
            }
            return mSingleton;
        }
    }

    /**
     * Only drops the static reference and does not call stop; the next getInstance builds a new
     * device and reads the description resources again.
     */
    public static void destroyInstance() {
        synchronized (sMutex) {
            mSingleton = null;
        }
    }

    /**
     * Any exception while opening or parsing the descriptions is printed and swallowed, which
     * leaves mTransferService null, so start then returns false. The finally block closes both
     * streams whether or not loading succeeded.
     */
    private TransferDevice() {
        InputStream deviceDescStream = null;
        InputStream serviceDescStream = null;
        try {
            Resources resource = WiFiDirectFTApplication.getsContext()
                    .getResources();
            // raw resources holding the device and service descriptions
            deviceDescStream = resource.openRawResource(2131034112);
            serviceDescStream = resource.openRawResource(2131034113);

            initialize(deviceDescStream, serviceDescStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != deviceDescStream) {
                try {
                    deviceDescStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != serviceDescStream) {
                try {
                    serviceDescStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when the loaded device description has no FileTransport service, and in that
     * case no address, port or listeners are set up. A ParserException from the service
     * description is only printed, so setup still continues.
     */
    public boolean initialize(InputStream deviceDesc,
            InputStream serviceDesc)
            throws InvalidDescriptionException {
        loadDescription(deviceDesc);
        Service avTransService = getService("urn:samsung.com:service:FileTransport:1");
        if (avTransService == null) {
            return false;
        }
        try {
            avTransService.loadSCPD(serviceDesc);
        } catch (ParserException e) {
            e.printStackTrace();
        }
        initialize();
        return true;
    }

    /**
     * Only called after the public initialize has found the service, so the second getService
     * lookup here cannot return null. Registering mTransferService as both action and query
     * listener means that every control action and every state query on the service is answered by
     * it.
     */
    private void initialize() {
        // IPv4 addresses only
        UPnP.setEnable(9);
        setInterfaceAddress("");
        String firstIf = HostInterface.getWiFiHostAddress();
        setInterfaceAddress(firstIf);
        // Fixed port for the device's HTTP server.
        setHTTPPort(33003);
        mTransferService = new TransferService(this);
        Service tService = getService("urn:samsung.com:service:FileTransport:1");
        tService.setActionListener(mTransferService);
        tService.setQueryListener(mTransferService);
    }

    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {

        // Null requests are dropped. Because httpGetRequestReceived always returns false, every
        // other request is handled by the superclass.
        if (httpReq == null) {
            return;
        }
        if (httpGetRequestReceived(httpReq)) {
            return;
        } else {
            super.httpRequestRecieved(httpReq);
        }
    }

    private boolean httpGetRequestReceived(HTTPRequest httpReq) {
        return false;
    }

    /**
     * Goes through HostInterface's static setting, so it changes the interface for every user of
     * that class in the process, not just this device.
     */
    public void setInterfaceAddress(String ifaddr) {
        HostInterface.setInterface(ifaddr);
    }

    @Override
    public String getInterfaceAddress() {
        return HostInterface.getInterface();
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public boolean isStart() {
        return this.isStart;
    }

    public TransferService getFileTransferService() {
        return mTransferService;
    }

    /**
     * Returns false without starting when the transfer service was never created, and also when
     * the device is already started, since rtnCode then stays false. Otherwise it resets the
     * interface address to empty and then to the Wi-Fi host address. If no P2P connection is
     * flagged, it names the device WFDDEV(A) for address A. isStart is set true even when the
     * superclass start returned false.
     */
    @Override
    public synchronized boolean start() {
        boolean rtnCode = false;
        TransferService tService = getFileTransferService();
        if (tService == null) {
            return rtnCode;
        }
        if (!isStart()) {
            setInterfaceAddress("");
            String firstIf = HostInterface.getWiFiHostAddress();
            setInterfaceAddress(firstIf);
            synchronized (sMutex) {
                if (!mIsWifiP2pConnected) {
                    String phoneDevName = "WFDDEV(";
                    setFriendlyName(phoneDevName + firstIf + ")");
                }
            }
            rtnCode = super.start();
            setStart(true);
        }
        return rtnCode;
    }

    /**
     * Clears event subscribers and stops the transfer service before stopping the device itself.
     * isStart is reset whatever the superclass returns, so a later start runs the full startup
     * again.
     */
    @Override
    public synchronized boolean stop() {
        Service tService = getService("urn:samsung.com:service:FileTransport:1");
        if (tService != null) {
            tService.clearSubscriber();
        }
        TransferService tdService = getFileTransferService();
        if (tdService != null) {
            tdService.stop();
        }
        boolean rtnCode = super.stop();
        setStart(false);
        return rtnCode;
    }

}
