package unnamed;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

/**
 * Ends every session still open with the peer of this UDN (compared ignoring case).
 */
public class UdnTimeoutTask implements Runnable {
    public final FileTransferManager manager;
    public final String udn;

    public UdnTimeoutTask(FileTransferManager manager, String udn) {
        this.manager = manager;
        this.udn = udn;
    }

    @Override
    public void run() {
        if (udn == null) {
            return;
        }
        // Copied first, because onTerminated removes entries from the map.
        Object[] keys = FileTransferManager.getSessionMap(manager).keySet().toArray();
        for (Object key : keys) {
            Object session = FileTransferManager.getSessionMap(manager).get(key);
            if (session instanceof TransferSession) {
                DeviceItemParcelable peer = ((TransferSession) session).getPeerDevice();
                if (peer != null && udn.equalsIgnoreCase(peer.getUdn())) {
                    manager.onTerminated((String) key);
                }
            }
        }
    }
}
