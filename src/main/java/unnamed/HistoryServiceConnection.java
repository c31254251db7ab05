package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.wfdft.ui.FTCHistoryListActivity;

/**
 * Connection of the sent-files history to FtcService. Once bound, the screen also watches the
 * history table, so rows changed elsewhere show at once; onStop undoes that registration.
 */
public class HistoryServiceConnection implements ServiceConnection {
    public final FTCHistoryListActivity activity;

    public HistoryServiceConnection(FTCHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        FTCHistoryListActivity.setTransferService(activity, RemoteFTCServiceStub.asInterface(binder));
        if (!FTCHistoryListActivity.isRegisterContentObserver(activity)) {
            activity.getContentResolver().registerContentObserver(
                    FTCHistoryListActivity.getHistoryUri(activity), false,
                    FTCHistoryListActivity.getClearHistoryContentObserver(activity));
            FTCHistoryListActivity.setRegisterContentObserver(activity, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        FTCHistoryListActivity.setTransferService(activity, null);
    }
}
