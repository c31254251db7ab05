/*
 * Provides a single shared UPnP device for file transfer, built from a device description and a
 * service description in raw resources. Construction loads both descriptions and, if the
 * FileTransport service exists, creates a TransferService and makes it that service's action and
 * query listener. startTransfer binds to the Wi-Fi host address, sets the friendly name and starts
 * the base device once. stop clears subscribers, shuts down the transfer service and marks the
 * device stopped. A shared static lock guards the instance and the wfdEnabled flag.
 */
package unnamed;

import android.content.res.Resources;
import android.net.wifi.p2p.WifiP2pDevice;

import com.huawei.android.wfdft.R;

import java.io.IOException;
import java.io.InputStream;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.ParserException;

public class TransferDevice extends Device
{
  /**
   * Created lazily by getInstance and dropped by clearInstance, both under lock.
   */
  public static TransferDevice instance = null;
  public static final Object lock = new Object();
  public static boolean wfdEnabled = false;
  public boolean started;
  public TransferService transferService;

  /**
   * Any failure here is only logged, which can leave a device with no transfer service;
   * startTransfer then returns false.
   */
  public TransferDevice()
  {
    InputStream deviceInputStream = null;
    InputStream serviceInputStream = null;
    try
    {
      Resources resources = AppContextHolder.getContext().getResources();
      deviceInputStream = resources.openRawResource(R.raw.transferdevice);
      serviceInputStream = resources.openRawResource(R.raw.transferservice);
      loadDescriptions(deviceInputStream, serviceInputStream);
    }
    catch (Resources.NotFoundException | InvalidDescriptionException e)
    {
      HwWifiDirectLog.logError("TransferDevice", "initialize stream error");
    }
    catch (Exception e)
    {
      HwWifiDirectLog.logError("TransferDevice", "initialize stream failed");
    }
    finally
    {
      // Both streams are closed here whether loading succeeded or not, and each close failure is
      // logged on its own.
      if (deviceInputStream != null)
        try
        {
          deviceInputStream.close();
        }
        catch (IOException e)
        {
          HwWifiDirectLog.logError("TransferDevice", "close stream failed");
        }
      if (serviceInputStream != null)
        try
        {
          serviceInputStream.close();
        }
        catch (IOException e)
        {
          HwWifiDirectLog.logError("TransferDevice", "close stream failed");
        }
    }
  }

  public static void clearInstance()
  {
    synchronized (lock)
    {
      // Only the reference is cleared; the old device is not stopped here.
      instance = null;
      return;
    }
  }

  public static TransferDevice getInstance()
  {
    synchronized (lock)
    {
      if (instance == null)
        instance = new TransferDevice();
      return instance;
    }
  }

  public static void onP2pDeviceChanged(WifiP2pDevice p2pDevice)
  {
  }

  public static void setWfdEnabled(boolean wfdEnabledParam)
  {
    synchronized (lock)
    {
      wfdEnabled = wfdEnabledParam;
      return;
    }
  }

  @Override
  public String getUDN()
  {
    return DeviceInfo.getUdn();
  }

  @Override
  public synchronized boolean stop()
  {
    // Subscribers are cleared and the transfer service is shut down before the base device stops;
    // started is reset whatever super.stop returns.
    Service fileTransportService = getService("urn:samsung.com:service:FileTransport:1");
    if (fileTransportService != null)
      fileTransportService.clearSubscriber();
    TransferService localTransferService = getTransferService();
    if (localTransferService != null)
      localTransferService.shutdown();
    boolean stopResult = super.stop();
    setStarted(false);
    return stopResult;
  }

  @Override
  public void httpRequestRecieved(HTTPRequest httpRequest)
  {
    HwWifiDirectLog.logInfo("TransferDevice", "httpRequestReceived");
    if (httpRequest == null)
    {
      HwWifiDirectLog.logError("TransferDevice", "httpRequestReceived request is null");
      return;
    }
    // Because shouldHandleRequest returns false, every non-null request goes to the base device.
    if (!shouldHandleRequest(httpRequest))
      super.httpRequestRecieved(httpRequest);
  }

  public void setDeviceName(String interfaceAddress)
  {
    HostInterface.setInterface(interfaceAddress);
  }

  public void setStarted(boolean started)
  {
    this.started = started;
  }

  public TransferService getTransferService()
  {
    return this.transferService;
  }

  public boolean isStarted()
  {
    return this.started;
  }

  /**
   * Returns true only when this call started the device; while started, a second call returns
   * false without restarting.
   */
  public synchronized boolean startTransfer(String friendlyName)
  {
    boolean startResult = false;
    if (friendlyName == null)
      return false;
    if (getTransferService() == null)
    {
      HwWifiDirectLog.logError("TransferDevice", "start transferService is null");
      return false;
    }
    if (!isStarted())
    {
      // The interface is cleared, then set to the current Wi-Fi host address, which also goes into
      // the address-based name below.
      setDeviceName("");
      String hostAddress = HostInterface.getWiFiHostAddress();
      setDeviceName(hostAddress);
      synchronized (lock)
      {
        if (!wfdEnabled)
          setFriendlyName("WFDDEV(" + hostAddress + ")");
        // friendlyName is set last, so it is the name in effect when the device starts, whether or
        // not the address-based name was set.
        setFriendlyName(friendlyName);
      }
      startResult = super.start();
      // started becomes true whatever super.start returned, and only stop resets it.
      setStarted(true);
    }
    return startResult;
  }

  public final void initTransferService()
  {
    UPnP.setEnable(9);
    setDeviceName("");
    setDeviceName(HostInterface.getWiFiHostAddress());
    // The device's HTTP server uses the fixed port 33003.
    setHTTPPort(33003);
    // The TransferService is created even when the FileTransport service is absent, but it is
    // attached as a listener only when that service exists.
    this.transferService = new TransferService(this);
    Service fileTransportService = getService("urn:samsung.com:service:FileTransport:1");
    if (fileTransportService != null)
    {
      fileTransportService.setActionListener(this.transferService);
      fileTransportService.setQueryListener(this.transferService);
    }
  }

  /**
   * Returns false, skipping initTransferService, when the device description has no FileTransport
   * service; a parse error in the service description is logged and setup continues.
   */
  public final boolean loadDescriptions(InputStream deviceDescription, InputStream serviceDescription)
    throws InvalidDescriptionException
  {
    loadDescription(deviceDescription);
    Service fileTransportService = getService("urn:samsung.com:service:FileTransport:1");
    if (fileTransportService == null)
      return false;
    try
    {
      fileTransportService.loadSCPD(serviceDescription);
    }
    catch (ParserException e)
    {
      HwWifiDirectLog.logError("TransferDevice", "loadSCPD failed");
    }
    initTransferService();
    return true;
  }

  // No request is handled here; every request goes on to the base device.
  public final boolean shouldHandleRequest(HTTPRequest httpRequest)
  {
    return false;
  }
}
