/*
 * Binder-style interface through which a receiver is told to add or remove one parcelable device
 * item, or to clear all items; each call can fail with RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

public abstract interface IDeviceItemCallback extends IInterface
{
  public abstract void addDevice(DeviceItemParcelable paramDeviceItemParcelable)
    throws RemoteException;
  
  public abstract void removeDevice(DeviceItemParcelable paramDeviceItemParcelable)
    throws RemoteException;
  
  public abstract void clearDevices()
    throws RemoteException;
}
