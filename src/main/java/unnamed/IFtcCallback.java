/*
 * Binder interface for callbacks that report a device status change and the result and progress of
 * a transfer. Each callback may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFtcCallback extends IInterface {
    // 界面状态变更回调
    void onDeviceStatusChanged(String deviceAddress, boolean state) throws RemoteException;

    // 传输结果回调
    void onTransferResult(String transferPath, boolean isSendResult, String deviceAddress, String operation,
            String result, int progress) throws RemoteException;

}
