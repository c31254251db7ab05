/*
 * Background thread that sends the activity's pending files to its transfer target. It returns at
 * once when the activity has no transfer service. While the activity is waiting for a connection
 * it shows a progress dialog and stops early if the target is invalid. Otherwise it clears any old
 * session with the selected device, drops queued handler messages with code 78 and sends the
 * items. The shared file path list is cleared only after a successful send, and every exception is
 * logged and swallowed.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

public class TransferRequestThread extends Thread {
  public final FtcDeviceListActivity activity;
  
  public TransferRequestThread(FtcDeviceListActivity paramFtcDeviceListActivity) {
    this.activity = paramFtcDeviceListActivity;
  }
  
  public void run() {
    if (FtcDeviceListActivity.getTransferService(this.activity) == null)
      return; 
    try {
      if (FtcDeviceListActivity.isWaitingForConnection(this.activity))
        FileTransferUi.showGiveProgressDialog(); 
      // The waiting state is checked again here, so an invalid target only stops the transfer
      // while the activity is still waiting.
      if (FtcDeviceListActivity.isWaitingForConnection(this.activity) && !FtcDeviceListActivity.getTransferTarget(this.activity).isValid()) {
        FtcDeviceListActivity.onTransferTargetInvalid(this.activity);
        return;
      } 
      // The old session is keyed by device name, or by device address when the name is empty.
      if (FtcDeviceListActivity.getSelectedDevice(this.activity) != null)
        if (TextUtils.isEmpty((FtcDeviceListActivity.getSelectedDevice(this.activity)).deviceName)) {
          FtcDeviceListActivity.getTransferService(this.activity).deleteSession((FtcDeviceListActivity.getSelectedDevice(this.activity)).deviceAddress);
        } else {
          FtcDeviceListActivity.getTransferService(this.activity).deleteSession((FtcDeviceListActivity.getSelectedDevice(this.activity)).deviceName);
        }  
      // Pending messages with code 78 are removed before the send begins.
      FtcDeviceListActivity.getHandler(this.activity).removeMessages(78);
      FtcDeviceListActivity.getTransferService(this.activity).sendItems(FtcDeviceListActivity.getSendFileList(this.activity), FtcDeviceListActivity.getTransferTarget(this.activity));
      HwWifiDirectLog.logInfo("FtcDeviceListActivity", "TransferRequestThread getFilePathList().clear()");
      // This line is reached only when sendItems returns without throwing. After an exception the
      // list keeps its entries.
      WiFiDirectFtUtils.getFilePathList().clear();
      return;
    } catch (RemoteException remoteException) {
      HwWifiDirectLog.logError("FtcDeviceListActivity", "mRunnable: Exception for RPC ");
      return;
    } catch (Exception exception) {
      HwWifiDirectLog.logError("FtcDeviceListActivity", "mRunnable: Exception");
      return;
    } 
  }
}
