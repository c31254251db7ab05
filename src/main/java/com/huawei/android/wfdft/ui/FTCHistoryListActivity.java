/*
 * Shows the sent-file records of one transfer session as a list, and lets the user inspect,
 * resend, remove or clear them. onCreate builds the views, reads the session id and counts from
 * the launching intent, loads the session's rows into mTransfers and hands them to a
 * TransferListAdapter. A missing or non-numeric session id closes the screen. Dialog 2 describes
 * the record at mPosition and dialog 1 confirms clearing the session; mWhich records which one is
 * active, so the shared dialog click handler knows what its buttons mean. Removing one record or
 * clearing the session updates mTransfers, the adapter, the stored rows and the session's result
 * notification. The transfer service is bound on resume and released on destroy, and the
 * clear-history receiver lives from create to destroy.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.common.TransferFile;
import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.uikit.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.TransferListAdapter;
import unnamed.WifiDirectDbManager;
import unnamed.FileTransferUi;
import unnamed.BundleUtils;
import unnamed.SendResultInfo;
import unnamed.FtcProviderUris;
import unnamed.FileRecordColumns;
import unnamed.AppContextHolder;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.SentHistoryClearReceiver;
import unnamed.HistoryServiceConnection;
import unnamed.SentHistoryContentObserver;
import unnamed.HistoryClickListener;
import unnamed.HistoryItemClickListener;
import unnamed.HistoryDismissListener;
import unnamed.HistoryListUpdateRunnable;
import unnamed.WiFiDirectFtUtils;
import unnamed.ITransferService;

public class FTCHistoryListActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Broadcast action this screen listens for from onCreate; a sender must hold
     * CLEAR_HISTORY_PERMISSION for the broadcast to reach the receiver.
     */
    private static final String CLEAR_HISTORY_ACTION = "android.action.CLEAR_DATA_FROM_DB";
    private static final String CLEAR_HISTORY_PERMISSION = "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    /**
     * Separator placed between the transport description and the file path when a failed file is
     * sent again.
     */
    private static final String COLON = ":";
    /**
     * Theme looked up by name for the result dialog; getIdentifier gives 0 when no such resource
     * exists.
     */
    private static final String HWEXT_THEME_ALERT_DIALOG = "androidhwext:style/Theme.Emui.Dialog.Alert";
    private static final String TAG = "FTCHistoryListActivity";
    public TransferListAdapter mAdapter;
    public HwButton mClearButton;
    public RelativeLayout mContentView;
    public Dialog mDialog;
    public View mEmptyView;
    /**
     * Default failure reason from the intent; each loaded record starts with it, and the result
     * notification is shown with it.
     */
    public int mFailedReasonType = 0;
    /**
     * Record count saved in onSaveInstanceState; -1 means no saved count has been restored, and
     * setupAdapter treats it like 0.
     */
    public int mFileListSize = -1;
    /**
     * Success count from the intent, lowered by one whenever a succeeded record is removed.
     */
    public int mFtcSuccCount;
    public Uri mHistoryUri;
    public ListView mListView;
    /**
     * Index into mTransfers of the record the result dialog shows; -1 means none, and
     * getTransferFile returns null for it.
     */
    public int mPosition = -1;
    /**
     * Record shown by dialog 2; cached so onCreateDialog need not look it up again, and restored
     * from saved state.
     */
    public TransferFile mTransferFile;
    /**
     * Prefix joined to a file path with COLON when a failed file is resent.
     */
    public String mTransportDescription;
    public ITransferService transferService;
    public List<TransferFile> mTransfers;
    public String mSessionId;
    /**
     * Selects what the dialog buttons do: 100 for the record result dialog, 101 for the clear
     * confirmation, 0 for none.
     */
    public int mWhich = 0;
    public View mFileListView;
    /**
     * Device name of the selected record, used in the dialog text and in the result notification.
     */
    public String mTargetDevice;
    /**
     * Status icon of the selected record, which also stands for its state: ic_public_fail for
     * failed, either upload icon for succeeded, anything else for neither.
     */
    public int mImageViewId = 0;
    /**
     * Device id of the selected record, compared with the service's sessions when resending.
     */
    public String mDeviceId = null;
    /**
     * Loaded from the "FailedCount" intent extra and lowered by one whenever a failed record is
     * removed.
     */
    public int mFileConunt;
    /**
     * Registration flags; each teardown path checks and clears its flag, so nothing is
     * unregistered or unbound twice.
     */
    public boolean mIsRegisterContentObserver = false;
    public boolean mIsServiceBind = false;
    public boolean mIsMyReceiverRegister = false;
    /**
     * Created with the activity, so the register and unregister calls always pass the same
     * instances.
     */
    public BroadcastReceiver mClearListReceiver = new SentHistoryClearReceiver(this);
    public ServiceConnection mServiceConn = new HistoryServiceConnection(this);
    public ContentObserver mClearHistoryContentObserver = new SentHistoryContentObserver(this, new Handler());

    // Accessors used by the listener, receiver and observer classes of this screen.
    public static void callDismissDialogAndReset(FTCHistoryListActivity activity) {
        activity.dismissDialogAndReset();
    }

    public static View getEmptyView(FTCHistoryListActivity activity) {
        return activity.mEmptyView;
    }

    public static Uri getHistoryUri(FTCHistoryListActivity activity) {
        return activity.mHistoryUri;
    }

    public static ContentObserver getClearHistoryContentObserver(FTCHistoryListActivity activity) {
        return activity.mClearHistoryContentObserver;
    }

    public static void callDismissDialog(FTCHistoryListActivity activity) {
        activity.dismissDialog();
    }

    /**
     * Returns the stored value, so a caller can set it and use it in one expression; the other
     * setters here do the same.
     */
    public static int setPosition(FTCHistoryListActivity activity, int position) {
        activity.mPosition = position;
        return position;
    }

    public static TransferFile setTransferFile(FTCHistoryListActivity activity, TransferFile transferFile) {
        activity.mTransferFile = transferFile;
        return transferFile;
    }

    public static ListView getListView(FTCHistoryListActivity activity) {
        return activity.mListView;
    }

    public static HwButton getClearButton(FTCHistoryListActivity activity) {
        return activity.mClearButton;
    }

    public static ITransferService getTransferService(FTCHistoryListActivity activity) {
        return activity.transferService;
    }

    public static ITransferService setTransferService(FTCHistoryListActivity activity, ITransferService service) {
        activity.transferService = service;
        return service;
    }

    public static List<TransferFile> getTransfers(FTCHistoryListActivity activity) {
        return activity.mTransfers;
    }

    public static List<TransferFile> setTransfers(FTCHistoryListActivity activity, List<TransferFile> transfers) {
        activity.mTransfers = transfers;
        return transfers;
    }

    public static String getSessionId(FTCHistoryListActivity activity) {
        return activity.mSessionId;
    }

    public static List<TransferFile> callLoadTransfers(FTCHistoryListActivity activity, String sessionId) {
        return activity.loadTransfers(sessionId);
    }

    public static TransferListAdapter getAdapter(FTCHistoryListActivity activity) {
        return activity.mAdapter;
    }

    public static boolean isRegisterContentObserver(FTCHistoryListActivity activity) {
        return activity.mIsRegisterContentObserver;
    }

    public static boolean setRegisterContentObserver(FTCHistoryListActivity activity, boolean registered) {
        activity.mIsRegisterContentObserver = registered;
        return registered;
    }

    public static void setDialog(FTCHistoryListActivity activity, Dialog dialog) {
        activity.mDialog = dialog;
    }

    /**
     * Resends the selected failed record to its device. It asks the bound service for the current
     * sessions, finds the one whose device id equals mDeviceId, and sends a single entry built
     * from the transport description and the record's path. If there is no record at mPosition or
     * no matching device, it returns without sending. With no service bound, it only shows a toast
     * result.
     */
    public final void sendFailedFilesAgain() {
        ArrayList<DeviceItemParcelable> sessions;
        if (this.transferService != null) {
            try {
                sessions = (ArrayList) this.transferService.getSessions();
            } catch (RemoteException e) {
                HwWifiDirectLog.logError(TAG, "getDeviceList failed");
                // An empty list makes the search below find no device, so nothing is sent.
                sessions = new ArrayList<>();
            }
            DeviceItemParcelable targetDevice = null;
            for (DeviceItemParcelable device : sessions) {
                if (this.mDeviceId.equals(device.getDeviceId())) {
                    targetDevice = device;
                    break;
                }
            }
            TransferFile transferFile = getTransferFile(this.mPosition);
            if (transferFile != null) {
                if (targetDevice != null) {
                    ArrayList<String> filePaths = new ArrayList<>();
                    // For example, description "D" and path "/sdcard/a.jpg" give the entry
                    // "D:/sdcard/a.jpg".
                    filePaths.add(this.mTransportDescription + COLON + transferFile.getFilePath());
                    sendFilesToDevice(filePaths, targetDevice);
                    return;
                }
                return;
            }
            HwWifiDirectLog.logError(TAG, "sendFailedFilesAgain transferFile is null. return.");
            return;
        }
        FileTransferUi.displayResultOnlyByToast(1, true, 1);
        HwWifiDirectLog.logError(TAG, "sendFailedFilesAgain() mFtcService is null");
    }

    /**
     * Posts the send to a Handler on the calling thread's looper. It therefore runs on a later
     * pass of that looper, after the current click callback, including the record's removal from
     * the list, has returned.
     */
    public final void sendFilesToDevice(ArrayList<String> filePaths, DeviceItemParcelable device) {
        new Handler().post(new HistoryListUpdateRunnable(this, filePaths, device));
    }

    /**
     * Refreshes the session's result notification from the current counts. When both counts have
     * fallen to zero the notification is cancelled; otherwise it is shown again with them. For
     * example, 2 successes and 1 failure become 2 and 0 after the failed record is removed, and
     * the notification still shows. Without a session id nothing changes.
     */
    public final void updateSendResultNotification() {
        if (this.mSessionId != null) {
            if (this.mFtcSuccCount == 0 && this.mFileConunt == 0) {
                FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.mSessionId));
                return;
            } else {
                FileTransferUi.displayResultNotification(new SendResultInfo(WiFiDirectFtUtils.parseSessionId(this.mSessionId), this.mFtcSuccCount, this.mFileConunt, 1, this.mTargetDevice), this.mFailedReasonType);
                return;
            }
        }
        HwWifiDirectLog.logError(TAG, "updateSendResultNotification: mSessionId is null.");
    }

    /**
     * Handles the buttons of both dialogs. On the record dialog, positive on a failed record
     * resends it and lowers the failed count, and positive on a succeeded record lowers the
     * success count; either way the record is then removed and the notification refreshed. On the
     * clear dialog, positive clears the whole session and negative only closes it.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button other than negative and positive is ignored.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (this.mWhich == 100) {
                    if (this.mImageViewId == R.drawable.ic_public_fail) {
                        sendFailedFilesAgain();
                        this.mFileConunt--;
                    } else if (this.mImageViewId != R.drawable.stat_sys_upload_anim0 && this.mImageViewId != R.drawable.ic_public_upload) {
                        HwWifiDirectLog.logError(TAG, "onClick mDialogIsShow is not enable");
                    } else {
                        this.mFtcSuccCount--;
                    }
                    // removeDialog drops the cached dialog 2, so the next showDialog(2) builds it
                    // again in onCreateDialog for the newly selected record instead of reusing
                    // this one.
                    removeDialog(2);
                    removeCurrentTransfer();
                    updateSendResultNotification();
                    return;
                } else if (this.mWhich == 101) {
                    removeDialog(1);
                    // The confirmation is dropped first, so it is built anew the next time the
                    // clear button is pressed.
                    clearAllHistory();
                    return;
                } else {
                    HwWifiDirectLog.logError(TAG, "onClick mDialogIsShow is not enable");
                    return;
                }
            }
            return;
        }
        // Closing the record dialog also removes the record from the list and storage and lowers
        // its count, just as the positive button does.
        if (this.mWhich == 100) {
            decrementCountAndRefresh();
            removeDialog(2);
        } else if (this.mWhich == 101) {
            removeDialog(1);
        } else {
            HwWifiDirectLog.logError(TAG, "onClick BUTTON_NEGATIVE mDialogIsShow is not enable");
        }
    }

    /**
     * Handles the toolbar home item, which closes the screen, and the clear button, which replaces
     * any open dialog with the clear confirmation.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == null) {
            HwWifiDirectLog.logError(TAG, "onClick view is null");
            return;
        }
        int id = view.getId();
        if (id != android.R.id.home) {
            if (id != R.id.clear_button) {
                HwWifiDirectLog.logError(TAG, "default click event");
                return;
            }
            // Set before the dialog is shown, so the button handler treats its buttons as the
            // clear-confirmation buttons.
            this.mWhich = 101;
            dismissDialog();
            WiFiDirectFtUtils.showDialogSafely(this, 1);
            return;
        }
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    /**
     * Re-lays out the content after rotation. Anything but landscape gets a top padding that
     * clears the status area, taken from the notch height when the screen has one and otherwise
     * from the status bar dimension. For example, a notch size of {200, 80} gives 80 px of
     * padding. Landscape is handed to adjustLandscapeLayout.
     */
    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Undefined and portrait orientations both take the padding path.
        int orientation = getResources().getConfiguration().orientation;
        RelativeLayout contentView = this.mContentView;
        if (contentView == null) {
            HwWifiDirectLog.logError(TAG, "onConfigurationChanged mContentView is null");
        } else if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            int topPadding = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
            // notchSize[1] is only read when the array has a second entry; otherwise the dimension
            // value stays.
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > 1) {
                topPadding = notchSize[1];
            }
            this.mContentView.setPadding(0, topPadding, 0, 0);
            // FLAG_FULLSCREEN is cleared so the status bar shows again in portrait.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            FileTransferUi.adjustLandscapeLayout(contentView, this);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw for a bad or unreadable parcel; in that case the screen
        // finishes before any view is built.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            HwWifiDirectLog.logError(TAG, "onCreate Exception");
            finish();
            return;
        }
        // initViews also reads the intent extras and loads the records, so mSessionId is already
        // set when the check below runs.
        initViews();
        if (!this.mIsMyReceiverRegister) {
            try {
                IntentFilter intentFilter = new IntentFilter(CLEAR_HISTORY_ACTION);
                // Registered for all users; if registration fails, the flag stays false, so
                // onDestroy does not try to unregister.
                ContextEx.registerReceiverAsUser(this, this.mClearListReceiver, UserHandleEx.ALL, intentFilter, CLEAR_HISTORY_PERMISSION, null);
                this.mIsMyReceiverRegister = true;
            } catch (IllegalStateException | NoExtAPIException e) {
                HwWifiDirectLog.logError(TAG, "onCreate registerReceiverAsUser failed");
            }
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A numeric session id is required because it is parsed for the notification calls;
        // without one, the receiver is released here and the screen closes.
        if (this.mSessionId == null || !WiFiDirectFtUtils.isSessionIdNumeric(this.mSessionId)) {
            HwWifiDirectLog.logError(TAG, "onCreate: mSessionId is null or other");
            if (this.mIsMyReceiverRegister) {
                unregisterReceiver(this.mClearListReceiver);
                this.mIsMyReceiverRegister = false;
            }
            WiFiDirectFtUtils.finishActivitySafely(this);
            return;
        }
        // The session's notification is removed while its history is on screen.
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.mSessionId));
    }

    /**
     * Builds dialog 1, the clear confirmation, and dialog 2, the result of one record. For dialog
     * 2 the record is mTransferFile, or the one at mPosition when none is cached. Its device, icon
     * and id are copied into fields the button handlers read later, and mWhich becomes 100. With
     * no record, the current mDialog is returned, which may be null; any other id returns null.
     */
    @Override // android.app.Activity
    public Dialog onCreateDialog(int id) {
        if (id == 1) {
            View confirmView = View.inflate(this, R.layout.clear_history_comfirm_dialog, null);
            // The activity listens to both buttons, so onClick(DialogInterface, int) decides what
            // they do from mWhich.
            this.mDialog = new AlertDialog.Builder(this).setView(confirmView).setPositiveButton(R.string.dialog_btn_delete, this).setNegativeButton(android.R.string.no, this).create();
            return this.mDialog;
        } else if (id == 2) {
            if (this.mTransferFile == null) {
                this.mTransferFile = getTransferFile(this.mPosition);
            }
            TransferFile transferFile = this.mTransferFile;
            if (transferFile == null) {
                return this.mDialog;
            }
            this.mTargetDevice = transferFile.getDeviceName();
            String fileName = this.mTransferFile.getFileName();
            String fileSize = this.mTransferFile.getFileSize();
            int iconResId = this.mTransferFile.getIconResId();
            int reasonType = this.mTransferFile.getReasonType();
            this.mImageViewId = iconResId;
            this.mDeviceId = this.mTransferFile.getDeviceId();
            this.mFileListView = createResultView(iconResId, reasonType, this.mTargetDevice, fileName, fileSize);
            this.mWhich = 100;
            // A theme that is not found gives 0, and AlertDialog.Builder then falls back to the
            // context's default alert dialog theme.
            return createResultDialog(getResources().getIdentifier(HWEXT_THEME_ALERT_DIALOG, null, null));
        } else {
            HwWifiDirectLog.logError(TAG, "onCreateDialog id is not enable");
        }
        return null;
    }

    /**
     * Tears down what onCreate and onResume set up: any showing dialog is dismissed, then the
     * service is unbound and the receiver unregistered, each only if its flag says it is active.
     */
    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (this.mIsServiceBind) {
            unbindService(this.mServiceConn);
            this.mIsServiceBind = false;
        }
        if (this.mIsMyReceiverRegister) {
            unregisterReceiver(this.mClearListReceiver);
            this.mIsMyReceiverRegister = false;
        }
    }

    /**
     * Releasing the back or menu key closes the dialog and resets mWhich to 0. Returning false
     * still lets the dialog handle the key itself.
     */
    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (FileTransferUi.isBackOrMenuKeyUp(keyCode, keyEvent)) {
            dismissDialogAndReset();
            return false;
        }
        return false;
    }

    /**
     * Gives the delete button of the clear confirmation its own text color each time that dialog
     * is prepared.
     */
    @Override // android.app.Activity
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            HwWifiDirectLog.logError(TAG, "onPrepareDialog dialog is null");
            return;
        }
        super.onPrepareDialog(id, dialog);
        if (id == 1 && (dialog instanceof AlertDialog)) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffd43e25"));
        }
    }

    /**
     * Runs after onCreate, so mTransfers has already been reloaded from storage. The saved dialog
     * selector, position and selected record come back. When the reload found no records, the
     * saved size decides what shows: 0 shows the empty page and any other value keeps the list
     * visible; the clear button is hidden in both cases.
     */
    @Override // android.app.Activity
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            HwWifiDirectLog.logError(TAG, "onRestoreInstanceState savedInstanceState is null");
            return;
        }
        this.mWhich = BundleUtils.getInt(savedInstanceState, "which", 0);
        this.mPosition = BundleUtils.getInt(savedInstanceState, "position", -1);
        this.mFileListSize = BundleUtils.getInt(savedInstanceState, "filelistsize", -1);
        Serializable selectedFile = BundleUtils.getSerializable(savedInstanceState, "selectfile");
        if (selectedFile instanceof TransferFile) {
            this.mTransferFile = (TransferFile) selectedFile;
        }
        // For example, a saved size of 3 with an empty reload hides the empty page and keeps the
        // list shown, without the clear button.
        if (this.mTransfers.isEmpty()) {
            if (this.mFileListSize == 0) {
                this.mEmptyView.setVisibility(View.VISIBLE);
                this.mListView.setVisibility(View.GONE);
                if (this.mClearButton == null) {
                    return;
                }
            } else {
                this.mEmptyView.setVisibility(View.GONE);
                this.mListView.setVisibility(View.VISIBLE);
                if (this.mClearButton == null) {
                    return;
                }
            }
            this.mClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds FtcService for the current user through a reflective call to bindServiceAsUser with
     * flags 0. mIsServiceBind takes the returned boolean; a missing method or a failed call leaves
     * it unchanged.
     */
    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        HwWifiDirectLog.logInfo(TAG, "onResume() START_FTC_SERVICE bind ftcService because of activity onResume.");
        ComponentName componentName = new ComponentName(getPackageName(), FtcService.class.getName());
        Intent intent = new Intent().setComponent(componentName);
        try {
            Object bindResult = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, Integer.TYPE, UserHandle.class).invoke(this, intent, this.mServiceConn, 0, android.os.Process.myUserHandle());
            if (bindResult instanceof Boolean) {
                this.mIsServiceBind = ((Boolean) bindResult).booleanValue();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            HwWifiDirectLog.logError(TAG, "onResume() START_FTC_SERVICE bind ftcService");
        }
    }

    /**
     * Saves the dialog selector, the selected position, the current record count and the selected
     * record, which is null when mPosition is out of range.
     */
    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            HwWifiDirectLog.logError(TAG, "onSaveInstanceState outState is null");
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putInt("which", this.mWhich);
        outState.putInt("position", this.mPosition);
        outState.putInt("filelistsize", this.mTransfers.size());
        outState.putSerializable("selectfile", getTransferFile(this.mPosition));
    }

    /**
     * Unregisters the clear-history content observer only when the flag, set through
     * setRegisterContentObserver, says it is active; clearing the flag prevents a second
     * unregister.
     */
    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
        if (this.mIsRegisterContentObserver) {
            getContentResolver().unregisterContentObserver(this.mClearHistoryContentObserver);
            this.mIsRegisterContentObserver = false;
        }
    }

    /**
     * Deletes every stored row of this session from the history URI in one call.
     */
    public final void deleteSessionRecords() {
        String selection = "session_id=?";
        String[] selectionArgs = {this.mSessionId};
        WifiDirectDbManager.deleteFromUri(this.mHistoryUri, selection, selectionArgs);
    }

    /**
     * Removes the selected record after the record dialog's negative button. A failed icon lowers
     * the failed count, an upload icon lowers the success count, and any other icon leaves both
     * counts alone. The record then leaves the list and storage, and the notification is refreshed
     * with the new counts.
     */
    public final void decrementCountAndRefresh() {
        if (this.mImageViewId == R.drawable.ic_public_fail) {
            this.mFileConunt--;
        } else if (this.mImageViewId != R.drawable.stat_sys_upload_anim0 && this.mImageViewId != R.drawable.ic_public_upload) {
            HwWifiDirectLog.logError(TAG, "onClickButton mImageViewId is not enable");
        } else {
            this.mFtcSuccCount--;
        }
        removeCurrentTransfer();
        updateSendResultNotification();
    }

    /**
     * Appends one TransferFile per stored row of the session, lowest id first, each starting with
     * mFailedReasonType as its reason. A null cursor adds nothing, and a query exception keeps the
     * rows read so far. The cursor is closed in every case.
     */
    public final void queryTransfers(ArrayList<TransferFile> transfers, String sessionId) {
        String[] selectionArgs = {sessionId};
        String selection = "session_id=?";
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(this.mHistoryUri, FileRecordColumns.getProjection(), selection, selectionArgs, "_id ASC");
            if (cursor == null) {
                HwWifiDirectLog.logError(TAG, "querySenderRecords transferCursor is null");
                return;
            }
            while (cursor.moveToNext()) {
                transfers.add(cursorToTransferFile(cursor, this.mFailedReasonType));
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            HwWifiDirectLog.logError(TAG, "querySenderRecords query failed for exception");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException e) {
                    HwWifiDirectLog.logError(TAG, "cursor close failed");
                }
            }
        }
    }

    /**
     * Deletes the session from storage, then shows the empty page, cancels the session
     * notification, empties the list and redraws it. An empty or null session id does nothing.
     */
    public final void clearAllHistory() {
        if (TextUtils.isEmpty(this.mSessionId)) {
            return;
        }
        deleteSessionRecords();
        this.mEmptyView.setVisibility(View.VISIBLE);
        this.mListView.setVisibility(View.GONE);
        this.mClearButton.setVisibility(View.GONE);
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.mSessionId));
        this.mTransfers.clear();
        TransferListAdapter transferListAdapter = this.mAdapter;
        if (transferListAdapter != null) {
            transferListAdapter.notifyDataSetChanged();
        }
        this.mClearButton.setVisibility(View.GONE);
    }

    /**
     * Only a showing dialog is dismissed and forgotten; a dialog that exists but is not showing
     * stays in mDialog.
     */
    public final void dismissDialog() {
        Dialog dialog = this.mDialog;
        if (dialog != null && dialog.isShowing()) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
    }

    /**
     * After the reset to 0, both button branches only log until a dialog sets mWhich again.
     */
    public final void dismissDialogAndReset() {
        dismissDialog();
        this.mWhich = 0;
    }

    /**
     * Returns the record at the given position, or null for any index outside the list, including
     * the default -1.
     */
    public final TransferFile getTransferFile(int position) {
        if (position >= 0 && position < this.mTransfers.size()) {
            return this.mTransfers.get(position);
        }
        HwWifiDirectLog.logError(TAG, "getTransferFile get file list error.");
        return null;
    }

    /**
     * Creates the adapter over the given list. An empty list shows the empty page and hides the
     * list and clear button only when the saved size is 0 or -1. On first creation mFileListSize
     * is still -1, so an empty session opens on the empty page.
     */
    public final void setupAdapter(List<TransferFile> transfers) {
        this.mAdapter = new TransferListAdapter(this);
        this.mAdapter.setTransfers(transfers);
        if (transfers.isEmpty()) {
            int savedSize = this.mFileListSize;
            if (savedSize == 0 || savedSize == -1) {
                this.mEmptyView.setVisibility(View.VISIBLE);
                this.mListView.setVisibility(View.GONE);
                this.mClearButton.setVisibility(View.GONE);
            }
        }
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * Lets the layout extend into the screen cutout and under a translucent status bar; it runs
     * first in initViews, before the content view is set.
     */
    public final void setupWindowFlags() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        new WindowManagerEx.LayoutParamsEx(attributes).setDisplaySideMode(1);
        // The short-edges cutout mode lets content extend into the cutout. The padding from
        // applyNotchPadding and onConfigurationChanged keeps it clear of the status area.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(3328);
    }

    /**
     * Reads the launch extras. With no intent, the counts stay 0 and mSessionId stays null, which
     * makes onCreate close the screen.
     */
    public final void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        this.mTransportDescription = IntentUtils.getStringExtra(getIntent(), "TransportDescription");
        this.mSessionId = IntentUtils.getStringExtra(getIntent(), "SessionID");
        IntentUtils.getIntExtra(getIntent(), "TotalCount", 0);
        this.mFtcSuccCount = IntentUtils.getIntExtra(getIntent(), "SuccessCount", 0);
        this.mFileConunt = IntentUtils.getIntExtra(getIntent(), "FailedCount", 0);
        this.mFailedReasonType = IntentUtils.getIntExtra(getIntent(), "failedReasonType", 0);
    }

    /**
     * Removes the record at mPosition from the list and the adapter, then deletes its stored row
     * by id from the transfer list info URI. The empty page replaces the list once the last record
     * is gone. An out-of-range position changes nothing.
     */
    public final void removeCurrentTransfer() {
        TransferFile transferFile = getTransferFile(this.mPosition);
        if (transferFile == null) {
            return;
        }
        this.mTransfers.remove(transferFile);
        TransferListAdapter transferListAdapter = this.mAdapter;
        if (transferListAdapter != null) {
            transferListAdapter.notifyDataSetChanged();
        }
        if (this.mTransfers.size() == 0) {
            this.mEmptyView.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.GONE);
            this.mClearButton.setVisibility(View.GONE);
        }
        Uri transferListInfoUri = FtcProviderUris.getTransferListInfoUri();
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(transferFile.getId())};
        WifiDirectDbManager.deleteFromUri(transferListInfoUri, selection, selectionArgs);
    }

    /**
     * The views that setupAdapter touches are found before it runs, and the intent extras are read
     * before loadTransfers needs mSessionId.
     */
    public final void initViews() {
        setupWindowFlags();
        setContentView(R.layout.wifi_direct_transfer_history_page);
        setTitle(getText(R.string.outbound_history_title_change));
        this.mHistoryUri = FtcProviderUris.getTransferListInfoUri();
        this.mListView = (ListView) findViewById(R.id.history_list);
        this.mClearButton = (HwButton) findViewById(R.id.clear_button);
        this.mContentView = (RelativeLayout) findViewById(R.id.toolbar_container);
        HwToolbar hwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        setActionBar(hwToolbar);
        hwToolbar.setNavigationOnClickListener(new HistoryClickListener(this));
        this.mEmptyView = findViewById(R.id.empty_page);
        this.mClearButton.setOnClickListener(this);
        FileTransferUi.applyTopMargin(this, this.mEmptyView);
        WiFiDirectFtUtils.applyNotchPadding(this.mContentView);
        readIntentExtras();
        this.mTransfers = loadTransfers(this.mSessionId);
        setupAdapter(this.mTransfers);
        this.mListView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    /**
     * Always returns a new list; an empty or null session id skips the query and returns it empty.
     */
    public final List<TransferFile> loadTransfers(String sessionId) {
        ArrayList<TransferFile> transfers = new ArrayList<>();
        if (TextUtils.isEmpty(sessionId)) {
            return transfers;
        }
        queryTransfers(transfers, sessionId);
        return transfers;
    }

    /**
     * Turns the cursor's current row into a TransferFile. Columns are read by index, so these
     * indices must match the order of FileRecordColumns.getProjection(). Only rows with status 1
     * get an icon and text. Result 2 is a failure with the passed reason, result 3 is a failure
     * whose reason becomes 5, and any other result is a success. Rows with another status keep
     * icon 0 and empty text, which the dialog treats as neither failed nor succeeded.
     */
    public final TransferFile cursorToTransferFile(Cursor cursor, int result) {
        if (cursor == null) {
            HwWifiDirectLog.logError(TAG, "cursorToTransferFile transferCursor is null");
            return null;
        }
        Context appContext = AppContextHolder.getContext();
        int transferResult = cursor.getInt(7);
        int statusCode = cursor.getInt(6);
        int iconResId = 0;
        // The byte count from column 3 is turned into a readable size with a unit, used in the
        // status text and the dialog.
        String fileSize = Formatter.formatFileSize(appContext, cursor.getLong(3));
        String statusText = "";
        if (statusCode == 1) {
            if (transferResult == 2) {
                statusText = FileTransferUi.getTransferFailedReason(result, appContext.getResources(), statusCode);
                iconResId = R.drawable.ic_public_fail;
            } else if (transferResult == 3) {
                result = 5;
                statusText = FileTransferUi.getTransferFailedReason(result, appContext.getResources(), statusCode);
                iconResId = R.drawable.ic_public_fail;
            } else {
                // The upload icon depends on whether the named theme resource is present.
                if (FileTransferUi.getResourceId("androidhwext:style/Theme.Emui") != 0) {
                    iconResId = R.drawable.ic_public_upload;
                } else {
                    iconResId = R.drawable.stat_sys_upload_anim0;
                }
                statusText = appContext.getString(R.string.upload_success, fileSize);
            }
        }
        String filePath = cursor.getString(2);
        String fileName = WiFiDirectFtUtils.getFileName(filePath);
        String sessionId = cursor.getString(5);
        String deviceName = cursor.getString(9);
        int id = cursor.getInt(0);
        String deviceId = cursor.getString(4);
        TransferFile transferFile = new TransferFile();
        transferFile.setId(id);
        transferFile.setFileName(fileName);
        transferFile.setDeviceName(deviceName);
        transferFile.setSessionId(sessionId);
        // This stored reason is the one the dialog text shows later; for result 3 it is already 5.
        transferFile.setReasonType(result);
        transferFile.setDeviceId(deviceId);
        transferFile.setFileSize(fileSize);
        transferFile.setIconResId(iconResId);
        transferFile.setFilePath(filePath);
        transferFile.setStatusText(statusText);
        return transferFile;
    }

    /**
     * Builds the record dialog around mFileListView, with buttons chosen by the status icon. A
     * succeeded record gets only OK, a failed one gets try-again and close, and any other icon
     * gets no buttons. The activity listens for buttons and keys, and dismissal goes to
     * HistoryDismissListener. The dialog is kept in mDialog so dismissDialog can close it.
     */
    public final Dialog createResultDialog(int themeResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.transfer_file_title);
        builder.setOnDismissListener(new HistoryDismissListener(this));
        builder.setView(this.mFileListView);
        int iconResId = this.mImageViewId;
        if (iconResId != R.drawable.stat_sys_upload_anim0 && iconResId != R.drawable.ic_public_upload) {
            if (iconResId == R.drawable.ic_public_fail) {
                builder.setPositiveButton(getString(R.string.history_try_again), this);
                builder.setNegativeButton(getString(R.string.history_closed), this);
            } else {
                HwWifiDirectLog.logError(TAG, "onCreateDialog mImageViewId is not enable");
            }
        } else {
            builder.setPositiveButton(getString(android.R.string.ok), this);
        }
        builder.setOnKeyListener(this);
        this.mDialog = builder.create();
        return this.mDialog;
    }

    /**
     * Inflates the dialog body for one record. A failed record shows the target device and the
     * failure reason and hides the percent row. A succeeded record shows the device, the size and
     * a full 100 percent. Any other icon fills in only the file name, which every case sets at the
     * end.
     */
    public final View createResultView(int iconResId, int reasonType, String deviceName, String fileName, String fileSize) {
        View resultView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        TextView deviceView = (TextView) resultView.findViewById(R.id.transferDevice);
        TextView totalSizeView = (TextView) resultView.findViewById(R.id.total_size);
        TextView percentView = (TextView) resultView.findViewById(R.id.percent);
        LinearLayout percentLayout = (LinearLayout) resultView.findViewById(R.id.percent_notification);
        if (iconResId != R.drawable.stat_sys_upload_anim0 && iconResId != R.drawable.ic_public_upload) {
            if (iconResId == R.drawable.ic_public_fail) {
                percentLayout.setVisibility(View.GONE);
                deviceView.setText(String.format(Locale.ROOT, getString(R.string.history_failed_target_device), deviceName));
                totalSizeView.setText(getString(R.string.failed_reason_head, FileTransferUi.getTransferFailedReason(reasonType, getResources(), 1)));
            } else {
                HwWifiDirectLog.logError(TAG, "findViews imageViewId is not enable");
            }
        } else {
            percentLayout.setVisibility(View.VISIBLE);
            percentView.setText(FileTransferUi.formatPercent(100));
            deviceView.setText(String.format(Locale.ROOT, getString(R.string.to_target_device), deviceName));
            totalSizeView.setText(String.format(Locale.ROOT, getString(R.string.history_succed_file_type_size), fileSize));
        }
        ((TextView) resultView.findViewById(R.id.file_name)).setText(String.format(Locale.ROOT, getString(R.string.file_name_head), fileName));
        return resultView;
    }
}
