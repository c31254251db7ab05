/*
 * Runs the command on the UPnP device that the control point finds by the item's UDN, and reports
 * the result as a Boolean.
 */
package unnamed;

import android.os.AsyncTask;

import com.huawei.android.wfdft.common.DeviceItemParcelable;

/**
 * Posts CloseSession or CancelSession for a session off the main thread, then tells the callback
 * whether the post succeeded.
 */
public class CloseSessionTask extends AsyncTask<Void, Void, Boolean> {
    public final String command;
    public final DeviceItemParcelable deviceItem;
    public final String sessionId;
    public final Callback callback;

    public CloseSessionTask(String command, DeviceItemParcelable deviceItem, String sessionId,
            Callback callback) {
        this.command = command;
        this.deviceItem = deviceItem;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null item ends with false before the control point is touched.
        if (deviceItem == null) {
            return false;
        }
        TransferControlPoint controlPoint = TransferControlPoint.getInstance();
        return controlPoint.invokeSessionAction(controlPoint.getDevice(deviceItem.getUdn()), sessionId,
                command);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // A null result counts as false. The callback is skipped only when it is null itself.
            callback.onCompleted(result != null && result);
        }
    }
}
