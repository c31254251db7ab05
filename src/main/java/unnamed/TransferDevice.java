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

/**
 * Process-wide singleton guarded by lock. lock also guards wfdEnabled.
 */
public class TransferDevice extends Device
{
  public static TransferDevice instance = null;
  public static final Object lock = new Object();
  public static boolean wfdEnabled = false;
  public boolean started;
  public TransferService transferService;

  /**
   * Load failures are only logged. The instance can then exist with transferService null, and
   * startTransfer returns false.
   */
  public TransferDevice()
  {
    InputStream localInputStream1 = null;
    InputStream inputStream = null;
    try
    {
      Resources localResources = AppContextHolder.getContext().getResources();
      localInputStream1 = localResources.openRawResource(R.raw.transferdevice);
      inputStream = localResources.openRawResource(R.raw.transferservice);
      loadDescriptions(localInputStream1, inputStream);
    }
    catch (Resources.NotFoundException | InvalidDescriptionException localException)
    {
      HwWifiDirectLog.logError("TransferDevice", "initialize stream error");
    }
    catch (Exception localException)
    {
      HwWifiDirectLog.logError("TransferDevice", "initialize stream failed");
    }
    finally
    {
      // Each stream is closed on its own, so a failed close does not skip the other.
      if (localInputStream1 != null)
        try
        {
          localInputStream1.close();
        }
        catch (IOException localIOException3)
        {
          HwWifiDirectLog.logError("TransferDevice", "close stream failed");
        }
      if (inputStream != null)
        try
        {
          inputStream.close();
        }
        catch (IOException localIOException4)
        {
          HwWifiDirectLog.logError("TransferDevice", "close stream failed");
        }
    }
  }

  public static void clearInstance()
  {
    synchronized (lock)
    {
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
    // The service is released and transfers are shut down before the base device stops. started is
    // cleared even if the base stop fails.
    Service localDeviceService = getService("urn:samsung.com:service:FileTransport:1");
    if (localDeviceService != null)
      localDeviceService.clearSubscriber();
    TransferService localTransferService = getTransferService();
    if (localTransferService != null)
      localTransferService.shutdown();
    boolean bool = super.stop();
    setStarted(false);
    return bool;
  }

  @Override
  public void httpRequestRecieved(HTTPRequest httpRequestParam)
  {
    HwWifiDirectLog.logInfo("TransferDevice", "httpRequestReceived");
    if (httpRequestParam == null)
    {
      HwWifiDirectLog.logError("TransferDevice", "httpRequestReceived request is null");
      return;
    }
    if (!shouldHandleRequest(httpRequestParam))
      super.httpRequestRecieved(httpRequestParam);
  }

  public void setDeviceName(String paramString)
  {
    HostInterface.setInterface(paramString);
  }

  public void setStarted(boolean paramBoolean)
  {
    this.started = paramBoolean;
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
   * Returns false for a null alias, a missing transfer service, or an already started device.
   * Aliases are only added on the first start.
   */
  public synchronized boolean startTransfer(String paramString)
  {
    boolean bool = false;
    if (paramString == null)
      return false;
    if (getTransferService() == null)
    {
      HwWifiDirectLog.logError("TransferDevice", "start transferService is null");
      return false;
    }
    if (!isStarted())
    {
      setDeviceName("");
      String str = HostInterface.getWiFiHostAddress();
      setDeviceName(str);
      synchronized (lock)
      {
        if (!wfdEnabled)
          setFriendlyName("WFDDEV(" + str + ")");
        setFriendlyName(paramString);
      }
      bool = super.start();
      // Marked started even when super.start() returns false.
      setStarted(true);
    }
    return bool;
  }

  public final void initTransferService()
  {
    UPnP.setEnable(9);
    setDeviceName("");
    setDeviceName(HostInterface.getWiFiHostAddress());
    setHTTPPort(33003);
    this.transferService = new TransferService(this);
    Service localDeviceService = getService("urn:samsung.com:service:FileTransport:1");
    if (localDeviceService != null)
    {
      localDeviceService.setActionListener(this.transferService);
      localDeviceService.setQueryListener(this.transferService);
    }
  }

  public final boolean loadDescriptions(InputStream paramInputStream1, InputStream paramInputStream2)
    throws InvalidDescriptionException
  {
    loadDescription(paramInputStream1);
    Service localDeviceService = getService("urn:samsung.com:service:FileTransport:1");
    // Without the FileTransport service, initTransferService is skipped and transferService stays
    // null.
    if (localDeviceService == null)
      return false;
    try
    {
      localDeviceService.loadSCPD(paramInputStream2);
    }
    catch (ParserException localParserException)
    {
      // A bad SCPD is only logged. Initialisation still runs.
      HwWifiDirectLog.logError("TransferDevice", "loadSCPD failed");
    }
    initTransferService();
    return true;
  }

  // No request is handled here; every request goes on to the base device.
  public final boolean shouldHandleRequest(HTTPRequest httpRequestParam)
  {
    return false;
  }
}
