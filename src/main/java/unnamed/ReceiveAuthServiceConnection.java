/*
 * Service connection that converts the bound binder with FtsServiceInterface.asInterface and hands
 * it to the authentication input dialog on connect. On disconnect it sets the dialog's service to
 * null, so the dialog no longer holds the disconnected proxy.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

public class ReceiveAuthServiceConnection implements ServiceConnection {

    public final ReceiveAuthenticationInputDialog dialog;

    public ReceiveAuthServiceConnection(ReceiveAuthenticationInputDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ReceiveAuthenticationInputDialog.setService(this.dialog, FtsServiceInterface.asInterface(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ReceiveAuthenticationInputDialog.setService(this.dialog, null);
    }
}
