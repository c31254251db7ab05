/*
 * Connection callbacks for binding to FtcService. On connect, the raw binder is wrapped by
 * RemoteFTCServiceStub.asInterface and handed to the dialog. On disconnect, the dialog's service
 * is set to null, so the dialog no longer holds a dead binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.wfdft.ui.FtcSendDialog;

/**
 * The send dialog's binding to FtcService.
 */
public class SendDialogServiceConnection implements ServiceConnection {
    public final FtcSendDialog dialog;

    public SendDialogServiceConnection(FtcSendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        FtcSendDialog.setSendingService(dialog, RemoteFTCServiceStub.asInterface(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        FtcSendDialog.setSendingService(dialog, null);
    }
}
