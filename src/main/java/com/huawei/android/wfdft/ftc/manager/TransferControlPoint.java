/*
 * Acts as a UPnP control point that finds file-transfer server devices and drives a send to one of
 * them. createSession asks the device for a session ID. transportItem registers each file with the
 * embedded SimpleFileServer and posts an item description whose URL points back at this host.
 * closeSession or cancelSession end the session. The device then fetches each file over HTTP:
 * requests under /fileshare are diverted to the file server, other requests keep the base class
 * handling, and TransportStatus notifications go to the one registered listener. A single shared
 * instance is created lazily and dropped by destroyInstance.
 */
package com.huawei.android.wfdft.ftc.manager;

import android.util.Log;

import com.huawei.android.wfdft.common.WiFiDirectFTUtils;
import com.huawei.android.wfdft.ftc.fileserver.SimpleFileServer;

import java.io.File;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.XML;

public class TransferControlPoint extends ControlPoint implements EventListener {
    /**
     * Lock guarding creation and clearing of the shared instance.
     */
    private  final static Object  sMutex = new Object () ;
    
    /**
     * volatile makes the instance written under sMutex visible to the null check in
     * destroyInstance, which runs outside the lock.
     */
    private   static volatile TransferControlPoint  mSingleton = null ;
    
    /**
     * Holds the files offered through transportItem; their URLs use this control point's own HTTP
     * port, which forwards /fileshare requests here.
     */
    private  SimpleFileServer mSimpleFileServer;
    
    /**
     * Receives TransportStatus changes; while it is null those events are dropped.
     */
    ITransferDeviceEventListener   mTransferDeviceEventListener ;

    /**
     * Creation happens under sMutex, so concurrent first callers all get the same object.
     */
    public static TransferControlPoint getInstance() {
        synchronized (sMutex) {
            if (mSingleton == null) {
                mSingleton = new TransferControlPoint();
            }
            return mSingleton;
        }
    }

    /**
     * Stops the file server's progress updates before dropping the reference; a later getInstance
     * builds a new control point with a new file server.
     */
    public static void destroyInstance() {
        if (mSingleton != null) {
            SimpleFileServer fileServer = mSingleton.getSimpleFileServer();
            if (null != fileServer) {
                fileServer.stopProgressUpdateThread();
            }

            synchronized (sMutex) {
                mSingleton = null;
            }
        }
    }

    /**
     * Registers itself as event listener, so subscription notifications arrive in
     * eventNotifyReceived.
     */
    private TransferControlPoint() {
        HostInterface.setInterface("");
        mSimpleFileServer = new SimpleFileServer();
        this.addEventListener(this);
    }

    /**
     * Copies only the devices of the given type into a fresh list; the result is empty when none
     * match.
     */
    private DeviceList getDeviceList(String deviceType) {
        DeviceList devList = new DeviceList();
        DeviceList allDevList = this.getDeviceList();
        int allDevCnt = allDevList.size();
        
        WiFiDirectFTUtils.log("TransferControlPoint /getDeviceLiset() ----size = " +allDevCnt,Log.VERBOSE);

        for (int n = 0; n < allDevCnt; n++) {
            Device dev = allDevList.getDevice(n);
            if (dev.isDeviceType(deviceType)) {
                devList.add(dev);
            }
        }
        return devList;
    }

    /**
     * Returns only devices advertising the file-transfer server type named here.
     */
    public DeviceList getTransferDeviceList() {
        return getDeviceList("urn:samsung.com:device:FileTransferServer:1");
    }

    /**
     * Forgets every discovered device through removeDevice, one by one.
     */
    public void clearAllDevices() {
        DeviceList devList = getDeviceList();
        int devCount = devList.size();
        for (int iFor = 0; iFor < devCount; iFor++) {
            Device dev = devList.getDevice(iFor);
            removeDevice(dev);
        }
    }
    
    /**
     * Paths starting with /fileshare are exactly the file URLs made by buildFileUri, so they go to
     * the file server; everything else keeps the base class handling.
     */
    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        if (httpReq.getURI().startsWith("/fileshare")) {
            httpFileDownloadRequestReceived(httpReq);
        } else {
            super.httpRequestRecieved(httpReq);
        }
    }

    /**
     * A search is sent right after starting, so discovery begins without a separate call; it is
     * sent even when start fails, and start's result is what is returned.
     */
    @Override
    public boolean start() {
        boolean rtnCode = super.start();
        search();
        return rtnCode;
    }

    /**
     * Does nothing when there is no file server.
     */
    private void httpFileDownloadRequestReceived(HTTPRequest httpReq) {
        if (mSimpleFileServer != null) {
            mSimpleFileServer.handleFileRequest(httpReq);
        }
    }
    
    public SimpleFileServer getSimpleFileServer() {
        return mSimpleFileServer;
    }

    /**
     * Posts the device's CreateSession action with sender name, message, transport description,
     * file count and total byte size, and returns its SessionID output argument. Returns null for
     * a null device, a missing action, a failed post or no SessionID argument. The ID returned
     * here is what transportItem, closeSession and cancelSession expect.
     */
    public String createSession(
            Device device,
            String senderName,
            String msg,
            String transportDescription,
            int totalCount,
            long totalBytes) {
        String sessionID = null;
        if (device == null) {
            return sessionID;
        }

        Action localAction = device.getAction("CreateSession");
        if (localAction == null) {
            WiFiDirectFTUtils.log("TransferControlPoint/createSession : action is null",Log.VERBOSE);
            return sessionID;
        }

        Argument argSenderName = localAction.getArgument("SenderFriendlyName");
        Argument argMsg = localAction.getArgument("Message");
        Argument argTransportDescription = localAction.getArgument("TransportDescription");
        Argument argTotalCount = localAction.getArgument("TotalCount");
        Argument argTotalBytes = localAction.getArgument("TotalBytes");
        argSenderName.setValue(senderName);
        argMsg.setValue(msg);
        argTransportDescription.setValue(transportDescription);
        argTotalCount.setValue(totalCount);
        // TotalBytes is a long, so it is passed as decimal text.
        argTotalBytes.setValue(String.valueOf(totalBytes));
        WiFiDirectFTUtils.log("TransferControlPoint/createSession : senderName " + argSenderName.getValue(),Log.VERBOSE);
        WiFiDirectFTUtils.log("TransferControlPoint/createSession : message " + argMsg.getValue(),Log.VERBOSE);
        WiFiDirectFTUtils.log("TransferControlPoint/createSession : transportDescription " + argTransportDescription.getValue(),Log.VERBOSE);
        WiFiDirectFTUtils.log("TransferControlPoint/createSession : totalCount " + argTotalCount.getValue(),Log.VERBOSE);
        WiFiDirectFTUtils.log("TransferControlPoint/createSession : totalByteSize " + argTotalBytes.getValue(),Log.VERBOSE);
        // After a successful post the output arguments are read back from the same Action object.
        if (localAction.postControlAction()) {
            Argument result = localAction.getArgument("SessionID");
            if (null == result) {
                sessionID = null;
            } else {
                sessionID = result.getValue();
            }
        } else {
                WiFiDirectFTUtils.log("TransferControlPoint/createSession : failed",Log.VERBOSE);
        }
        return sessionID;
    }

    /**
     * Only TransportStatus changes reach the listener, with the subscription UUID and the new
     * value. Events without a UUID and all other variables are logged and dropped, and seq is
     * unused.
     */
    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
        if (null == uuid) {
            WiFiDirectFTUtils.log("TransferControlPoint/eventNotifyReceived: received abnormal event",Log.VERBOSE);
            return;
        }
        if (varName.equals("TransportStatus")) {
            if (null != mTransferDeviceEventListener) {
                mTransferDeviceEventListener.onTransportStatusChanged(uuid, value);
            }
        }
        else {
            WiFiDirectFTUtils.log("TransferControlPoint/eventNotifyReceived: received abnormal event",Log.VERBOSE);
        }
        return;
    }

    public void setTransferDeviceEventListener(ITransferDeviceEventListener listener) {
        mTransferDeviceEventListener = listener;
    }

    /**
     * Offers one file within a session: the file is registered with the file server under a new
     * ID, and a download URL and an Item XML description are built from it. TransportItem is then
     * posted with the session ID and that description. Nothing is sent for a null device, a
     * missing action, an empty session ID or an unreadable file, and the post result is not
     * checked.
     */
    public void transportItem(Device device, String sessionID, File file) {
        if (device == null) {
            return;
        }
        Action localAction = device.getAction("TransportItem");
        if (localAction == null) {
            WiFiDirectFTUtils.log("TransferControlPoint/transportItem: the action is: null",Log.DEBUG);
            return;
        }
        Argument argSessionID = localAction.getArgument("SessionID");
        Argument argItemDescriptor = localAction.getArgument("ItemDescriptor");
        if ((sessionID.length() > 0) && (file.canRead() == true)) {
            String fileID = mSimpleFileServer.addFile(sessionID, file);
            // E.g. file ID 12345 in session s1 yields a URL ending in
            // /fileshare?file_id=12345&session_id=s1.
            String fileUri = buildFileUri(fileID, sessionID);

            WiFiDirectFTUtils.log("TransferControlPoint/transportItem: the file uri is: " + fileUri,Log.DEBUG);

            Node item = buildItemInfo(file, fileUri);
            argSessionID.setValue(sessionID);
            String tranferItem = item.toString();
            argItemDescriptor.setValue(tranferItem);
            WiFiDirectFTUtils.log("TransferControlPoint/transportItem: sessionID = " + sessionID,Log.DEBUG);
            localAction.postControlAction();
            
        }
        
    }

    /**
     * Posts CloseSession for the ID, silently skipped when the device or action is missing; file
     * server entries are left as they are.
     */
    public void closeSession(Device device, String sessionId) {
        if (device == null) {
            return;
        }
        Action localAction = device.getAction("CloseSession");
        if (localAction == null) {
            return;
        }
        localAction.setArgumentValue("SessionID", sessionId);
        localAction.postControlAction();
    }

    /**
     * Posts CancelSession for the ID, with the same silent skips as closeSession.
     */
    public void cancelSession(Device device, String sessionId) {
        if (device == null) {
            return;
        }
        Action localAction = device.getAction("CancelSession");
        if (localAction == null) {
            return;
        }
        localAction.setArgumentValue("SessionID", sessionId);
        localAction.postControlAction();
    }

    private String buildFileUri(String fileID, String sessionID) {
        String uri = null;
        int nHostAddrs = 1;

        for (int n = 0; n < nHostAddrs; n++) {
            String host = HostInterface.getWiFiHostAddress();
            // Only an IPv4 host address is used to build the URI
            if (-1 == host.indexOf(":")) {
                int port = super.getHTTPPort();
                uri = String.format("http://%s:%d/fileshare?file_id=%s&session_id=%s", host, port, fileID,
                        sessionID);
                break;
            }
        }
        return uri;
    }

    /**
     * Builds an Item node with these children: Name (the XML-escaped file name), Type, Length
     * (size in bytes), and Location holding SourceURL (the download URL) and TargetURL (the file's
     * absolute path here). Returns null for a null file.
     */
    private Node buildItemInfo(File resIn, String uri) {
        Node itemNode = null;
        if (null == resIn) {
            return itemNode;
        }
        itemNode = new Node("Item");

        Node nameNode = new Node("Name");
        String name = XML.escapeXMLChars(resIn.getName());
        nameNode.setValue(name);

        Node typeNode = new Node("Type");
        // Type is looked up from the escaped name, not the raw one.
        typeNode.setValue(WiFiDirectFTUtils.getMimeType(name));

        Node lengthNode = new Node("Length");
        String fileLen = String.valueOf(resIn.length());
        lengthNode.setValue(fileLen);

        Node locationNode = new Node("Location");
        Node sourceURLNode = new Node("SourceURL");
        sourceURLNode.setValue(uri);

        Node targetURLNode = new Node("TargetURL");
        String targetPath = resIn.getAbsolutePath();
        targetURLNode.setValue(targetPath);

        locationNode.addNode(sourceURLNode);
        locationNode.addNode(targetURLNode);

        itemNode.addNode(nameNode);
        itemNode.addNode(typeNode);
        itemNode.addNode(lengthNode);
        itemNode.addNode(locationNode);

        return itemNode;
    }
}
