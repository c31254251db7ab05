package unnamed;

import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

/**
 * Closes the confirm dialog when its import-progress wait runs out.
 */
public class DialogTimeoutTask implements Runnable {
    public final FtsReceiveConfirmDialog dialog;

    public DialogTimeoutTask(FtsReceiveConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        FtsReceiveConfirmDialog.finishDialog(dialog);
    }
}
