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
import unnamed.HistoryClearReceiver;
import unnamed.HistoryServiceConnection;
import unnamed.SentHistoryContentObserver;
import unnamed.HistoryClickListener;
import unnamed.HistoryItemClickListener;
import unnamed.HistoryDismissListener;
import unnamed.HistoryListUpdateRunnable;
import unnamed.WiFiDirectFtUtils;
import unnamed.ITransferService;

/**
 * History screen for one outgoing session. Managed dialog 1 asks to clear the whole history and
 * dialog 2 shows one record's result. mWhich is 101 or 100 while the matching dialog's buttons are
 * live, so onClick knows which one answered.
 */
public class FTCHistoryListActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    private static final String CLEAR_HISTORY_ACTION = "android.action.CLEAR_DATA_FROM_DB";
    private static final String CLEAR_HISTORY_PERMISSION = "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    private static final String COLON = ":";
    private static final String HWEXT_THEME_ALERT_DIALOG = "androidhwext:style/Theme.Emui.Dialog.Alert";
    private static final String TAG = "FTCHistoryListActivity";
    public TransferListAdapter mAdapter;
    public HwButton mClearButton;
    public RelativeLayout mContentView;
    public Dialog mDialog;
    public View mEmptyView;
    /**
     * Applied to every row read in queryTransfers, not per record.
     */
    public int mFailedReasonType = 0;
    /**
     * -1 means no size was saved; onRestoreInstanceState overwrites it with the list size from the
     * saved state.
     */
    public int mFileListSize = -1;
    public int mFtcSuccCount;
    public Uri mHistoryUri;
    public ListView mListView;
    /**
     * -1 means no row is selected; getTransferFile returns null for it.
     */
    public int mPosition = -1;
    public TransferFile mTransferFile;
    public String mTransportDescription;
    public ITransferService transferService;
    public List<TransferFile> mTransfers;
    public String mSessionId;
    public int mWhich = 0;
    public View mFileListView;
    public String mTargetDevice;
    public int mImageViewId = 0;
    public String mDeviceId = null;
    /**
     * Holds the "FailedCount" extra and is decremented as failed rows are removed.
     */
    public int mFileConunt;
    public boolean mIsRegisterContentObserver = false;
    public boolean mIsServiceBind = false;
    public boolean mIsMyReceiverRegister = false;
    public BroadcastReceiver mClearListReceiver = new HistoryClearReceiver(this);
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
     * The retry goes only to a device still listed among the service's live sessions with the same
     * id as the selected record. If none matches, nothing is sent and no message is shown.
     */
    public final void sendFailedFilesAgain() {
        ArrayList<DeviceItemParcelable> arrayList;
        if (this.transferService != null) {
            try {
                // On a remote failure the empty list makes the lookup below find no device.
                arrayList = (ArrayList) this.transferService.getSessions();
            } catch (RemoteException unused) {
                HwWifiDirectLog.logError(TAG, "getDeviceList failed");
                arrayList = new ArrayList<>();
            }
            DeviceItemParcelable deviceItemParcelable = null;
            for (DeviceItemParcelable deviceItemParcelable2 : arrayList) {
                if (this.mDeviceId.equals(deviceItemParcelable2.getDeviceId())) {
                    deviceItemParcelable = deviceItemParcelable2;
                    break;
                }
            }
            // Must run before removeCurrentTransfer, which drops this row from mTransfers; onClick
            // calls this first for that reason.
            TransferFile transferFile = getTransferFile(this.mPosition);
            if (transferFile != null) {
                if (deviceItemParcelable != null) {
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    arrayList2.add(this.mTransportDescription + COLON + transferFile.getFilePath());
                    sendFilesToDevice(arrayList2, deviceItemParcelable);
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

    public final void sendFilesToDevice(ArrayList<String> arrayList, DeviceItemParcelable deviceItemParcelable) {
        // Posted rather than run inline, so the send happens after the current click handling
        // returns. The list already holds the path, so removing the row first does not affect it.
        new Handler().post(new HistoryListUpdateRunnable(this, arrayList, deviceItemParcelable));
    }

    /**
     * Re-issues the session notification with the remaining counts, or cancels it once both the
     * success and failure counts reach zero.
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

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; any other button is
        // ignored.
        if (i != -2) {
            if (i == -1) {
                // On the result dialog the positive button is "try again" for a failed row and
                // "OK" for a successful one. Either way the row leaves the list and its count
                // drops by one.
                if (this.mWhich == 100) {
                    if (this.mImageViewId == R.drawable.ic_public_fail) {
                        sendFailedFilesAgain();
                        this.mFileConunt--;
                    } else if (this.mImageViewId != R.drawable.stat_sys_upload_anim0 && this.mImageViewId != R.drawable.ic_public_upload) {
                        HwWifiDirectLog.logError(TAG, "onClick mDialogIsShow is not enable");
                    } else {
                        this.mFtcSuccCount--;
                    }
                    // removeDialog drops the cached managed dialog so the next showDialog(2)
                    // rebuilds it in onCreateDialog for the newly selected row.
                    removeDialog(2);
                    removeCurrentTransfer();
                    updateSendResultNotification();
                    return;
                } else if (this.mWhich == 101) {
                    removeDialog(1);
                    clearAllHistory();
                    return;
                } else {
                    HwWifiDirectLog.logError(TAG, "onClick mDialogIsShow is not enable");
                    return;
                }
            }
            return;
        }
        // The negative button exists only on a failed row's dialog ("closed"); it still removes
        // that row.
        if (this.mWhich == 100) {
            decrementCountAndRefresh();
            removeDialog(2);
        } else if (this.mWhich == 101) {
            removeDialog(1);
        } else {
            HwWifiDirectLog.logError(TAG, "onClick BUTTON_NEGATIVE mDialogIsShow is not enable");
        }
    }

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
            // Set before showing so the positive button of dialog 1 is routed to clearAllHistory.
            this.mWhich = 101;
            dismissDialog();
            WiFiDirectFtUtils.showDialogSafely(this, 1);
            return;
        }
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // 2 is Configuration.ORIENTATION_LANDSCAPE; undefined and portrait both take the padding
        // path.
        int i = getResources().getConfiguration().orientation;
        RelativeLayout relativeLayout = this.mContentView;
        if (relativeLayout == null) {
            HwWifiDirectLog.logError(TAG, "onConfigurationChanged mContentView is null");
        } else if (i != 2) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
            // The notch height replaces the status bar height only when the platform reports a
            // notch and a size of at least two values.
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > 1) {
                dimensionPixelOffset = notchSize[1];
            }
            this.mContentView.setPadding(0, dimensionPixelOffset, 0, 0);
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; it is cleared so the status bar
            // shows again in portrait.
            getWindow().clearFlags(1024);
        } else {
            FileTransferUi.adjustLandscapeLayout(relativeLayout, this);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        try {
            // Restoring saved state can throw on an unreadable parcel; the screen then closes
            // instead of crashing.
            super.onCreate(bundle);
        } catch (BadParcelableException | IllegalArgumentException unused) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception unused2) {
            HwWifiDirectLog.logError(TAG, "onCreate Exception");
            finish();
            return;
        }
        // initViews reads the intent and loads the rows, so mSessionId is only known after this
        // call.
        initViews();
        if (!this.mIsMyReceiverRegister) {
            try {
                IntentFilter intentFilter = new IntentFilter(CLEAR_HISTORY_ACTION);
                ContextEx.registerReceiverAsUser(this, this.mClearListReceiver, UserHandleEx.ALL, intentFilter, CLEAR_HISTORY_PERMISSION, null);
                this.mIsMyReceiverRegister = true;
            } catch (IllegalStateException | NoExtAPIException unused3) {
                HwWifiDirectLog.logError(TAG, "onCreate registerReceiverAsUser failed");
            }
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A missing or non-numeric session id closes the screen. The receiver registered just
        // above is undone first.
        if (this.mSessionId == null || !WiFiDirectFtUtils.isSessionIdNumeric(this.mSessionId)) {
            HwWifiDirectLog.logError(TAG, "onCreate: mSessionId is null or other");
            if (this.mIsMyReceiverRegister) {
                unregisterReceiver(this.mClearListReceiver);
                this.mIsMyReceiverRegister = false;
            }
            WiFiDirectFtUtils.finishActivitySafely(this);
            return;
        }
        // Opening the history replaces the session's notification.
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.mSessionId));
    }

    @Override // android.app.Activity
    public Dialog onCreateDialog(int i) {
        if (i == 1) {
            View inflate = View.inflate(this, R.layout.clear_history_comfirm_dialog, null);
            this.mDialog = new AlertDialog.Builder(this).setView(inflate).setPositiveButton(R.string.dialog_btn_delete, this).setNegativeButton(android.R.string.no, this).create();
            return this.mDialog;
        } else if (i == 2) {
            // After recreation mTransferFile comes from saved state; the position lookup is only a
            // fallback.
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
            // The icon and device id captured here decide the buttons and the retry target used
            // later by onClick.
            this.mDeviceId = this.mTransferFile.getDeviceId();
            this.mFileListView = createResultView(iconResId, reasonType, this.mTargetDevice, fileName, fileSize);
            this.mWhich = 100;
            // getIdentifier returns 0 if the theme is absent, and AlertDialog.Builder then uses
            // the default alert theme.
            return createResultDialog(getResources().getIdentifier(HWEXT_THEME_ALERT_DIALOG, null, null));
        } else {
            HwWifiDirectLog.logError(TAG, "onCreateDialog id is not enable");
        }
        return null;
    }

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

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (FileTransferUi.isBackOrMenuKeyUp(i, keyEvent)) {
            dismissDialogAndReset();
            // Returning false lets the dialog still handle the key itself; only mWhich is reset
            // here.
            return false;
        }
        return false;
    }

    @Override // android.app.Activity
    public void onPrepareDialog(int i, Dialog dialog) {
        if (dialog == null) {
            HwWifiDirectLog.logError(TAG, "onPrepareDialog dialog is null");
            return;
        }
        super.onPrepareDialog(i, dialog);
        // Runs on every showing of the cached dialog, so the delete button keeps its tint after
        // recreation.
        if (i == 1 && (dialog instanceof AlertDialog)) {
            ((AlertDialog) dialog).getButton(-1).setTextColor(Color.parseColor("#ffd43e25"));
        }
    }

    @Override // android.app.Activity
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle == null) {
            HwWifiDirectLog.logError(TAG, "onRestoreInstanceState savedInstanceState is null");
            return;
        }
        this.mWhich = BundleUtils.getInt(bundle, "which", 0);
        this.mPosition = BundleUtils.getInt(bundle, "position", -1);
        this.mFileListSize = BundleUtils.getInt(bundle, "filelistsize", -1);
        Serializable serializable = BundleUtils.getSerializable(bundle, "selectfile");
        if (serializable instanceof TransferFile) {
            this.mTransferFile = (TransferFile) serializable;
        }
        // Runs after onCreate, so mTransfers is already loaded. When it is empty, the saved size
        // tells an emptied history (0) from one whose rows failed to load. The clear button stays
        // hidden in both cases.
        if (this.mTransfers.isEmpty()) {
            if (this.mFileListSize == 0) {
                this.mEmptyView.setVisibility(0);
                this.mListView.setVisibility(8);
                if (this.mClearButton == null) {
                    return;
                }
            } else {
                this.mEmptyView.setVisibility(8);
                this.mListView.setVisibility(0);
                if (this.mClearButton == null) {
                    return;
                }
            }
            this.mClearButton.setVisibility(8);
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        HwWifiDirectLog.logInfo(TAG, "onResume() START_FTC_SERVICE bind ftcService because of activity onResume.");
        ComponentName componentName = new ComponentName(getPackageName(), FtcService.class.getName());
        Intent intent = new Intent().setComponent(componentName);
        try {
            // Called through reflection with flags 0. Without BIND_AUTO_CREATE the connection only
            // completes if FtcService is already running.
            Object invoke = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, Integer.TYPE, UserHandle.class).invoke(this, intent, this.mServiceConn, 0, android.os.Process.myUserHandle());
            if (invoke instanceof Boolean) {
                this.mIsServiceBind = ((Boolean) invoke).booleanValue();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException unused) {
            HwWifiDirectLog.logError(TAG, "onResume() START_FTC_SERVICE bind ftcService");
        }
    }

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle == null) {
            HwWifiDirectLog.logError(TAG, "onSaveInstanceState outState is null");
            return;
        }
        super.onSaveInstanceState(bundle);
        bundle.putInt("which", this.mWhich);
        bundle.putInt("position", this.mPosition);
        // The live size, not mFileListSize, so a list emptied during this visit restores as empty.
        bundle.putInt("filelistsize", this.mTransfers.size());
        // Saved so dialog 2 can be rebuilt for the same record even if positions change.
        bundle.putSerializable("selectfile", getTransferFile(this.mPosition));
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
        if (this.mIsRegisterContentObserver) {
            getContentResolver().unregisterContentObserver(this.mClearHistoryContentObserver);
            this.mIsRegisterContentObserver = false;
        }
    }

    public final void deleteSessionRecords() {
        String str = "session_id=?";
        String[] strArr = {this.mSessionId};
        WifiDirectDbManager.deleteFromUri(this.mHistoryUri, str, strArr);
    }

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

    public final void queryTransfers(ArrayList<TransferFile> arrayList, String str) {
        String[] strArr = {str};
        String str2 = "session_id=?";
        Cursor cursor = null;
        try {
            // Sorted by _id so list positions follow insertion order.
            cursor = getContentResolver().query(this.mHistoryUri, FileRecordColumns.getProjection(), str2, strArr, "_id ASC");
            if (cursor == null) {
                HwWifiDirectLog.logError(TAG, "querySenderRecords transferCursor is null");
                return;
            }
            while (cursor.moveToNext()) {
                arrayList.add(cursorToTransferFile(cursor, this.mFailedReasonType));
            }
        } catch (SQLException | IllegalArgumentException | SecurityException unused) {
            HwWifiDirectLog.logError(TAG, "querySenderRecords query failed for exception");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException unused2) {
                    HwWifiDirectLog.logError(TAG, "cursor close failed");
                }
            }
        }
    }

    public final void clearAllHistory() {
        if (TextUtils.isEmpty(this.mSessionId)) {
            return;
        }
        // Rows are deleted from the provider before the in-memory list is cleared.
        deleteSessionRecords();
        this.mEmptyView.setVisibility(0);
        this.mListView.setVisibility(8);
        this.mClearButton.setVisibility(8);
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(this.mSessionId));
        this.mTransfers.clear();
        TransferListAdapter transferListAdapter = this.mAdapter;
        if (transferListAdapter != null) {
            transferListAdapter.notifyDataSetChanged();
        }
        this.mClearButton.setVisibility(8);
    }

    public final void dismissDialog() {
        Dialog dialog = this.mDialog;
        // mDialog is only cleared when it was showing; a hidden dialog keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
    }

    public final void dismissDialogAndReset() {
        dismissDialog();
        this.mWhich = 0;
    }

    public final TransferFile getTransferFile(int i) {
        // Any position outside the list, including -1, returns null.
        if (i >= 0 && i < this.mTransfers.size()) {
            return this.mTransfers.get(i);
        }
        HwWifiDirectLog.logError(TAG, "getTransferFile get file list error.");
        return null;
    }

    public final void setupAdapter(List<TransferFile> list) {
        this.mAdapter = new TransferListAdapter(this);
        this.mAdapter.setTransfers(list);
        if (list.isEmpty()) {
            int i = this.mFileListSize;
            // -1 also counts as empty because onCreate runs before any saved size is restored.
            if (i == 0 || i == -1) {
                this.mEmptyView.setVisibility(0);
                this.mListView.setVisibility(8);
                this.mClearButton.setVisibility(8);
            }
        }
        this.mListView.setAdapter(this.mAdapter);
    }

    public final void setupWindowFlags() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        new WindowManagerEx.LayoutParamsEx(attributes).setDisplaySideMode(1);
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, so content may extend into the cutout.
        // The padding from applyNotchPadding and onConfigurationChanged keeps it clear of the
        // status area.
        attributes.layoutInDisplayCutoutMode = 1;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(67108864);
        getWindow().getDecorView().setSystemUiVisibility(3328);
    }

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
     * Removes the selected row from the list first, then deletes its provider row by _id.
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
        // An emptied list switches to the empty page and hides the clear button.
        if (this.mTransfers.size() == 0) {
            this.mEmptyView.setVisibility(0);
            this.mListView.setVisibility(8);
            this.mClearButton.setVisibility(8);
        }
        Uri transferListInfoUri = FtcProviderUris.getTransferListInfoUri();
        String str = "_id=?";
        String[] strArr = {String.valueOf(transferFile.getId())};
        WifiDirectDbManager.deleteFromUri(transferListInfoUri, str, strArr);
    }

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
        // Must precede loadTransfers, which needs the session id from the intent.
        readIntentExtras();
        this.mTransfers = loadTransfers(this.mSessionId);
        setupAdapter(this.mTransfers);
        this.mListView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    public final List<TransferFile> loadTransfers(String str) {
        ArrayList<TransferFile> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return arrayList;
        }
        queryTransfers(arrayList, str);
        return arrayList;
    }

    /**
     * Column indices follow FileRecordColumns.getProjection(): 0 id, 2 path, 3 size in bytes, 4
     * device id, 5 session id, 6 status code, 7 result, 9 device name.
     */
    public final TransferFile cursorToTransferFile(Cursor cursor, int result) {
        if (cursor == null) {
            HwWifiDirectLog.logError(TAG, "cursorToTransferFile transferCursor is null");
            return null;
        }
        Context appContext = AppContextHolder.getContext();
        int i = cursor.getInt(7);
        int statusCode = cursor.getInt(6);
        int iconResId = 0;
        // For example 1536 bytes formats as about "1.5 kB", depending on locale and platform
        // units.
        String formatFileSize = Formatter.formatFileSize(appContext, cursor.getLong(3));
        String str = "";
        // Only status code 1 gets an icon and status text. Other rows keep icon 0 and empty text,
        // which the result dialog treats as neither success nor failure.
        if (statusCode == 1) {
            if (i == 2) {
                str = FileTransferUi.getTransferFailedReason(result, appContext.getResources(), statusCode);
                iconResId = R.drawable.ic_public_fail;
            } else if (i == 3) {
                result = 5;
                str = FileTransferUi.getTransferFailedReason(result, appContext.getResources(), statusCode);
                iconResId = R.drawable.ic_public_fail;
            } else {
                // The icon choice depends on whether the EMUI theme resource exists. Both success
                // icons are handled the same elsewhere.
                if (FileTransferUi.getResourceId("androidhwext:style/Theme.Emui") != 0) {
                    iconResId = R.drawable.ic_public_upload;
                } else {
                    iconResId = R.drawable.stat_sys_upload_anim0;
                }
                str = appContext.getString(R.string.upload_success, formatFileSize);
            }
        }
        String filePath = cursor.getString(2);
        String fileName = WiFiDirectFtUtils.getFileName(filePath);
        String string = cursor.getString(5);
        String string2 = cursor.getString(9);
        int i2 = cursor.getInt(0);
        String string3 = cursor.getString(4);
        TransferFile transferFile = new TransferFile();
        transferFile.setId(i2);
        transferFile.setFileName(fileName);
        transferFile.setDeviceName(string2);
        transferFile.setSessionId(string);
        transferFile.setReasonType(result);
        transferFile.setDeviceId(string3);
        transferFile.setFileSize(formatFileSize);
        transferFile.setIconResId(iconResId);
        transferFile.setFilePath(filePath);
        transferFile.setStatusText(str);
        return transferFile;
    }

    public final Dialog createResultDialog(int i) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, i);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.transfer_file_title);
        builder.setOnDismissListener(new HistoryDismissListener(this));
        builder.setView(this.mFileListView);
        int i2 = this.mImageViewId;
        // A successful row offers only OK; a failed row offers retry and close; any other icon
        // gets no buttons.
        if (i2 != R.drawable.stat_sys_upload_anim0 && i2 != R.drawable.ic_public_upload) {
            if (i2 == R.drawable.ic_public_fail) {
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

    public final View createResultView(int iconResId, int reasonType, String deviceName, String fileName, String fileSize) {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        TextView textView = (TextView) inflate.findViewById(R.id.transferDevice);
        TextView textView2 = (TextView) inflate.findViewById(R.id.total_size);
        TextView textView3 = (TextView) inflate.findViewById(R.id.percent);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.percent_notification);
        // A successful row shows a fixed 100% line; a failed row hides it and shows the failure
        // reason for status code 1.
        if (iconResId != R.drawable.stat_sys_upload_anim0 && iconResId != R.drawable.ic_public_upload) {
            if (iconResId == R.drawable.ic_public_fail) {
                linearLayout.setVisibility(8);
                textView.setText(String.format(Locale.ROOT, getString(R.string.history_failed_target_device), deviceName));
                textView2.setText(getString(R.string.failed_reason_head, FileTransferUi.getTransferFailedReason(reasonType, getResources(), 1)));
            } else {
                HwWifiDirectLog.logError(TAG, "findViews imageViewId is not enable");
            }
        } else {
            linearLayout.setVisibility(0);
            textView3.setText(FileTransferUi.formatPercent(100));
            textView.setText(String.format(Locale.ROOT, getString(R.string.to_target_device), deviceName));
            textView2.setText(String.format(Locale.ROOT, getString(R.string.history_succed_file_type_size), fileSize));
        }
        ((TextView) inflate.findViewById(R.id.file_name)).setText(String.format(Locale.ROOT, getString(R.string.file_name_head), fileName));
        return inflate;
    }
}
