/*
 * Drives file transfer with remote UPnP devices as a CyberLink control point. checkDevice swaps
 * authentication ids and binds a new session id, and createSession opens a remote session.
 * sendTransportItem registers a file with the embedded SimpleFileServer and posts an item
 * descriptor whose SourceURL points back to this host. The peer's later /fileshare HTTP requests
 * are routed to that server. Incoming TransportData events feed AuthManager, and TransportStatus
 * events go to the registered listener. One shared instance is created lazily under a lock and
 * dropped by destroyInstance. Most remote actions are posted and then followed by a 500 ms sleep
 * before output arguments are read.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.os.UserHandleEx;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Node;

/**
 * Define the method of calling other services.
 */
public class TransferControlPoint extends ControlPoint implements EventListener {
    /**
     * Both getInstance and destroyInstance hold this lock, so creating and tearing down the shared
     * instance cannot interleave.
     */
    public final static Object lock = new Object();
    /**
     * Cleared by destroyInstance. The next getInstance then builds a new control point with a new
     * file server.
     */
    public static volatile TransferControlPoint instance;
    /**
     * Created in the constructor. It holds the files that sendTransportItem registers and answers
     * /fileshare requests for them.
     */
    public SimpleFileServer fileServer;
    /**
     * Null until setStatusListener is called, and TransportStatus events are dropped while it is
     * null.
     */
    public TransportStatusListener statusListener;

    public TransferControlPoint() {
        HostInterface.setInterface("");
        fileServer = new SimpleFileServer();
        // Registers this object as its own event listener, so subscription notifications arrive at
        // eventNotifyReceived.
        addEventListener(this);
    }

    /**
     * destroy created Instance
     */
    public static void destroyInstance() {
        synchronized (lock) {
            if (instance == null) {
                return;
            }

            // The file server is stopped before the shared reference is cleared.
            SimpleFileServer simpleFileServer = instance.getFileServer();
            if (simpleFileServer != null) {
                simpleFileServer.stop();
            }

            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * get instance
     *
     * @return control point object
     */
    public static TransferControlPoint getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new TransferControlPoint();
            }
            return instance;
        }
    }

    /**
     * get the status of control point service
     *
     * @return whether the control point service is running
     */
    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * to get HTTP file service Download
     *
     * @param httpReq HttpRequest object
     */
    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        if (httpReq == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "httpRequestReceived httpReq is null");
            return;
        }
        String uri = httpReq.getURI();
        // A request such as /fileshare?file_id=...&session_id=..., built by buildFileUrl, is
        // served from the file server. Every other URI goes to the base control point.
        boolean isUnhandled = uri.startsWith("/fileshare");
        if (isUnhandled) {
            handleFileDownload(httpReq);
        } else {
            super.httpRequestRecieved(httpReq);
        }
    }

    /**
     * to get Event notify service
     *
     * @param deviceUdn, event notify device udn
     * @param sequence, event notify device sequence
     * @param varName, event notify var name
     * @param value, event notify var value
     */
    @Override
    public void eventNotifyReceived(String deviceUdn, long sequence, String varName, String value) {
        HwWifiDirectLog.logInfo("TransferControlPoint", "eventNotifyReceived varName :" + varName);
        if (varName == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "eventNotifyReceived varName is null");
            return;
        }

        if (deviceUdn == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "/eventNotifyReceived: received abnormal event");
            return;
        }

        // TransportData carries either the literal Cancel or a Base64 payload of authentication
        // data. An empty value is ignored, and the branch returns either way.
        if ("TransportData".equals(varName)) {
            // This branch returns, so a Cancel value never reaches the decode step below.
            if ("Cancel".equals(value)) {
                HwWifiDirectLog.logInfo("TransferControlPoint", "eventNotifyReceived value :TRANSPORT_DATA_CANCEL");
                Intent intent = new Intent("com.huawei.wfdft.action.TIMEOUT_HI_CHAIN_CHECK_END");
                // The broadcast is sent to all users and reaches only receivers that hold the
                // given permission.
                AppContextHolder.getContext().sendBroadcastAsUser(intent, UserHandleEx.ALL,
                        "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
                return;
            }

            if (!TextUtils.isEmpty(value)) {
                AuthManager.getInstance().processReceivedData(Base64.decode(value, 2));
            }

            return;
        }

        // Forwards the status with the sending device's UDN. Variable names other than
        // TransportData and TransportStatus are ignored.
        if (statusListener != null && "TransportStatus".equals(varName)) {
            HwWifiDirectLog.logInfo("TransferControlPoint", "eventNotifyReceived: onTransportStatusChanged from UPNP");
            statusListener.onTransportStatusChanged(deviceUdn, value);
        }
    }

    /**
     * check Device.
     *
     * @param device, the object of Device.
     * @param senderUdn, input parameter of the check Device.
     * @return true / false.
     */
    public boolean checkDevice(Device device, String senderUdn) {
        HwWifiDirectLog.logInfo("TransferControlPoint", "checkDevice");
        if (device == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "checkDevice : Device is not prepared ");
            return false;
        }

        try {
            Action action = device.getAction("CheckDevice");
            if (action == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "checkDevice : action is null");
                return false;
            }

            // The new session id is stored in AuthManager and bound to the device's UDN before any
            // argument is checked. A check that fails later therefore still leaves this id in
            // place.
            String sessionId = WiFiDirectFtUtils.createSessionId();
            AuthManager.getInstance().setSessionId(sessionId);
            FileTransferUi.bindSession(device.getUDN(), sessionId);
            Argument argSenderUdn = action.getArgument("SenderUdn");
            if (argSenderUdn == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "checkDevice SENDER_UDN is null.");
                return false;
            }
            argSenderUdn.setValue(senderUdn);

            Argument argIn = action.getArgument("AuthId");
            if (argIn == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "checkDevice AUTH_ID is null.");
                return false;
            }
            // Sends the local auth id Base64-encoded with flag 2, the NO_WRAP option. The peer's
            // reply is decoded with the same flag.
            argIn.setValue(Base64.encodeToString(AuthManager.getInstance().getAuthId(), 2));
            if (!action.postControlAction()) {
                return false;
            }

            // Waits 500 ms after the post before reading PeerAuthId. An interrupt during the wait
            // makes the method return false.
            Thread.sleep(500L);
            Argument argOut = action.getArgument("PeerAuthId");
            if (argOut == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "checkDevice result is null.");
                return false;
            }
            AuthManager.getInstance().setPeerAuthId(Base64.decode(argOut.getValue(), 2));
            return true;
        } catch (InterruptedException | IllegalArgumentException ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument failed");
        } catch (Exception ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument error");
        }
        return false;
    }

    /**
     * cancel check Device.
     *
     * @param device, the object of Device.
     */
    public void cancelCheckDevice(Device device) {
        HwWifiDirectLog.logInfo("TransferControlPoint", "cancelCheckDevice");
        if (device == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "cancelCheckDevice : Device is not prepared ");
            return;
        }

        try {
            Action action = device.getAction("CancelCheckDevice");
            if (action == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "cancelCheckDevice : action is null");
                return;
            }

            // The action has no arguments, and the pause happens only when the post succeeds. The
            // caller gets no result.
            if (action.postControlAction()) {
                Thread.sleep(500L);
            }
        } catch (InterruptedException | IllegalArgumentException ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument failed");
        } catch (Exception ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument error");
        }
    }

    /**
     * Processes every device known to this control point.
     */
    public void processDevices() {
        Device device;
        DeviceList devices;
        devices = getDeviceList();

        // The count is read once before the loop, and removeDevice is called on the device at each
        // index from 0 up to that count.
        int deviceCount = devices.size();
        for (int i = 0; i < deviceCount; i++) {
            device = devices.getDevice(i);
            removeDevice(device);
        }
    }

    /**
     * create Session.
     *
     * @param device, the object of Device.
     * @param params, create Session params.
     * @return sessionId.
     */
    public String createSession(Device device, SessionParams params) {
        if (device == null || params == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "createSession : Device is not prepared ");
            return null;
        }

        Action action;
        action = device.getAction("CreateSession");
        if (action == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "createSession : action is null");
            return null;
        }

        // Exceptions thrown while filling the arguments are only logged. Execution still goes on
        // to post the action with whatever values were already set. Only a missing argument
        // returns early.
        try {
            Argument argSenderName = action.getArgument("SenderFriendlyName");
            Argument argMessage = action.getArgument("Message");
            Argument argTransportDescription = action.getArgument("TransportDescription");
            if (argSenderName == null || argMessage == null || argTransportDescription == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "createSession argSenderName|argMessage|argTransportDes is "
                        + "null");
                return null;
            }
            argSenderName.setValue(params.getSenderName());
            argMessage.setValue(params.getMessage());
            argTransportDescription.setValue(params.getTransportDescription());

            Argument argTotalCount = action.getArgument("TotalCount");
            Argument argTotalBytes = action.getArgument("TotalBytes");
            if (argTotalCount == null || argTotalBytes == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "createSession argTotalCount|argTotalBytes is null");
                return null;
            }
            argTotalCount.setValue(params.getTotalCount());
            // The byte total is sent as its decimal string.
            argTotalBytes.setValue(String.valueOf(params.getTotalBytes()));

            HwWifiDirectLog.logInfo("TransferControlPoint", "createSession : senderName " + argSenderName.getValue());
        } catch (IllegalArgumentException ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "get IllegalArgument error");
        } catch (Exception ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "get Argument error");
        }

        // On a successful post, returns the remote SessionID output after 500 ms. Every failure
        // path ends in null.
        if (action.postControlAction()) {
            try {
                Thread.sleep(500L);
                Argument argOut = action.getArgument("SessionID");
                if (argOut == null) {
                    HwWifiDirectLog.logError("TransferControlPoint", "createSession result is null.");
                    return null;
                }
                return argOut.getValue();
            } catch (InterruptedException | IllegalArgumentException ex) {
                HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument failed");
            } catch (Exception ex) {
                HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument error");
            }
        }

        HwWifiDirectLog.logError("TransferControlPoint", "createSession : failed");
        return null;
    }

    /**
     * This method is used to find the corresponding type of device.
     *
     * @param deviceType device type
     * @return DeviceList
     */
    public final DeviceList getDevicesByType(String deviceType) {
        // Always returns a new list, empty when no known device matches. Null entries are skipped.
        DeviceList list = new DeviceList();
        Device device = null;
        DeviceList devices;

        devices = getDeviceList();

        int nDeviceCount = devices.size();
        HwWifiDirectLog.logInfo("TransferControlPoint", "getDeviceList() Device count = " + nDeviceCount);
        for (int i = 0; i < nDeviceCount; i++) {
            device = devices.getDevice(i);
            if (device != null && device.isDeviceType(deviceType)) {
                list.add(device);
            }
        }

        return list;
    }

    public SimpleFileServer getFileServer() {
        return fileServer;
    }

    public DeviceList getFileServerDevices() {
        // Filters the known devices to the fixed URN of the file transfer server device type.
        return getDevicesByType("urn:samsung.com:device:FileTransferServer:1");
    }

    public final String buildFileUrl(String fileId, String sessionId) {
        for (int i = 0; i < 1; i++) {
            String ipAddress = HostInterface.getWiFiHostAddress();
            // only IPv4 addresses are used in the URL
            if (ipAddress.indexOf(":") == -1) {
                int port = getHTTPPort();
                return String.format(Locale.ROOT, "http://%s:%d/fileshare?file_id=%s&session_id=%s", ipAddress, port,
                        fileId, sessionId);
            }
        }
        return null;
    }

    /**
     * transport Item.
     *
     * @param device, the object of remote Device.
     * @param sessionId, session Id.
     * @param file the file to send.
     */
    public void sendTransportItem(Device device, String sessionId, File file) {
        if (file == null || sessionId == null || device == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "transportItem file sessionId device is null.");
            return;
        }

        Action action = device.getAction("TransportItem");
        if (action == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "transportItem: the action is: null");
            return;
        }

        try {
            Argument argSessionId = action.getArgument("SessionID");
            Argument argItemDescriptor = action.getArgument("ItemDescriptor");
            if (argSessionId == null || argItemDescriptor == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "transportItem argSessionId|argItemDescriptor is null");
                return;
            }

            // An empty session id or an unreadable file returns silently, without registering or
            // posting anything.
            if (sessionId.length() <= 0 || !file.canRead()) {
                return;
            }

            // The id that the file server returns for this file becomes the file_id in the URL. If
            // buildFileUrl returns null, SourceURL is set to null.
            String filePath = fileServer.addFile(sessionId, file);
            String fileUrl = buildFileUrl(filePath, sessionId);
            Node itemDescriptor = buildItemDescriptor(file, fileUrl);
            argSessionId.setValue(sessionId);
            argItemDescriptor.setValue(itemDescriptor.toString());

            // The outcome of the post is not reported to the caller.
            action.postControlAction();
        } catch (IllegalArgumentException ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "transportItem getArgument failed");
        } catch (Exception ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "transportItem getArgument error");
        }
    }

    public final Node buildItemDescriptor(File file, String sourceUrl) {
        // Builds <Item> holding Name, Type, Length and <Location> with SourceURL and TargetURL.
        // The MIME type is derived from the normalized name, not the raw file name.
        Node nameNode = new Node("Name");
        String fileName = FileNameUtils.normalizeName(file.getName());
        nameNode.setValue(fileName);

        Node typeNode = new Node("Type");
        String type = WiFiDirectFtUtils.getMimeType(fileName);
        typeNode.setValue(type);

        Node lengthNode = new Node("Length");
        // File.length() gives the size in bytes, and 0 when the file does not exist.
        String length = String.valueOf(file.length());
        lengthNode.setValue(length);

        Node locationNode = new Node("Location");
        Node sourceURLNode = new Node("SourceURL");
        sourceURLNode.setValue(sourceUrl);
        Node targetURLNode = new Node("TargetURL");
        try {
            // TargetURL is the local canonical path and stays unset when resolving it throws
            // IOException.
            targetURLNode.setValue(file.getCanonicalPath());
        } catch (IOException e) {
            HwWifiDirectLog.logError("TransferControlPoint", "get path failed");
        }
        Node itemNode = new Node("Item");
        locationNode.addNode(sourceURLNode);
        locationNode.addNode(targetURLNode);
        itemNode.addNode(nameNode);
        itemNode.addNode(typeNode);
        itemNode.addNode(lengthNode);
        itemNode.addNode(locationNode);
        return itemNode;
    }

    /**
     * Invoke a session action of the remote device.
     *
     * @param device, the object of remote device.
     * @param sessionId, session Id.
     * @param action action.
     * @return true / false.
     */
    public boolean invokeSessionAction(Device device, String sessionId, String action) {
        // The caller supplies the action name, and only the SessionID argument is filled in.
        // Returns the post result, or false when the device or the action is missing.
        if (device != null) {
            Action act = device.getAction(action);
            if (act != null) {
                act.setArgumentValue("SessionID", sessionId);
                return act.postControlAction();
            }
        }
        return false;
    }

    public void setStatusListener(TransportStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * This method is used to send data to a device.
     *
     * @param udn receiver udn.
     * @param data data to send.
     * @return true / false
     */
    public boolean sendData(String udn, byte[] data) {
        HwWifiDirectLog.logInfo("TransferControlPoint", "begin onDataTransmit");
        String deviceUdn;
        if (udn == null || data == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "onDataTransmit : deviceUdn or data is null");
            return false;
        }

        deviceUdn = udn;
        try {
            // Looks up the receiver among the devices this control point already knows, by UDN.
            Device device = getDevice(deviceUdn);
            if (device == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "onDataTransmit : Device is not prepared");
                return false;
            }

            Action action = device.getAction("OnDataTransmit");
            if (action == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "onDataTransmit : action is null");
                return false;
            }

            Argument argData = action.getArgument("Data");
            if (argData == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "onDataTransmit : DATA is null");
                return false;
            }

            // The payload is sent Base64-encoded with flag 2, the NO_WRAP option.
            argData.setValue(Base64.encodeToString(data, 2));
            if (!action.postControlAction()) {
                return false;
            }

            Thread.sleep(500L);
            // Success means only that a Result argument exists after the 500 ms wait. Its value is
            // not inspected.
            Argument argResult = action.getArgument("Result");
            if (argResult == null) {
                HwWifiDirectLog.logError("TransferControlPoint", "createSession result is null.");
                return false;
            }

            return true;
        } catch (InterruptedException | IllegalArgumentException ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument failed");
        } catch (Exception ex) {
            HwWifiDirectLog.logError("TransferControlPoint", "wait postControlAction or getArgument error");
        }

        return false;
    }

    /**
     * Passes a file share HTTP request to the file server.
     *
     * @param request HTTP request
     */
    public final void handleFileDownload(HTTPRequest request) {
        if (fileServer == null) {
            HwWifiDirectLog.logError("TransferControlPoint", "httpFileDownloadRequestReceived mSimpleFileServer is null.");
            return;
        }

        fileServer.handleRequest(request);
    }
}
