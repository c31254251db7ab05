/*
 * Shows a list of file transfer records built from two content provider queries, one for
 * successful files and one for failed-file counts, and lets the user open a received file, read a
 * failure reason or delete records. onCreate sets up the views, then initIntentData reads the
 * session id, counts and mode from the intent and registers the clear-data receiver, then
 * queryRecords fills mTransferFiles, which bindAdapter hands to the list. The two query methods
 * also store the URIs, selections, arguments and sort order that later deletes and the content
 * observer reuse, so they must run before any dialog click. What the dialog's positive button does
 * depends on mDialogWhich, which is set just before each dialog is shown and kept across
 * recreation in the saved state.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.TransferFile;
import com.huawei.uikit.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BundleUtils;
import unnamed.FileRecordColumns;
import unnamed.FileTransferUi;
import unnamed.FtcProviderUris;
import unnamed.HistoryBackClickListener;
import unnamed.ReceivedHistoryClearReceiver;
import unnamed.HistoryContentObserver;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.ItemClickListener;
import unnamed.ResultNotifier;
import unnamed.TransferCountUri;
import unnamed.TransferListAdapter;
import unnamed.WiFiDirectFtUtils;
import unnamed.WifiDirectDbManager;
import unnamed.FileOpenScanListener;

public class FTSHistoryListActivity extends Activity implements View.OnClickListener,
        DialogInterface.OnKeyListener, DialogInterface.OnClickListener {
    private static final String TAG = "FTSHistoryListActivity";

    /**
     * Bundle keys under which the error dialog text and the pending dialog action survive
     * recreation.
     */
    private static final String KEY_MESSAGE = "Message";

    private static final String KEY_WHICH = "which";

    private static final String SESSION_FLAG = "SessionID";

    /**
     * Read from the intent in initIntentData and written back to the same intent in onDestroy.
     */
    private static final String SUCCESS_COUNT = "SuccessCount";

    private static final String FAILED_COUNT = "FailedCount";

    /**
     * Each selection has a single placeholder, filled from mSelectionArgs.
     */
    private static final String SELECTION_SESSION_AND_SUCCESS = "session_id" + "=?";

    private static final String SELECTION_SESSION = "session_id" + "=?";

    private static final String SELECTION_TYPE = "transfer_direction" + "=?";

    private static final String SELECTION_SUCCESS_TYPE = "transfer_direction" + "=?";

    private static final String FAILED_SORT_ORDER = "failed_time" + " DESC";

    private static final String SUCCESS_SORT_ORDER = "complete_time" + " DESC";

    /**
     * Transfer direction value used both as the selection argument in open-received mode and for
     * looking up a failure reason.
     */
    private static final int TYPE_RECEIVE_FILE = 2;

    private static final int NOTIFY_RECEIVE_ID = 6;

    private static final int DEFAULT_COUNT = 0;

    /**
     * Managed dialog ids shared by showDialogSafely, onCreateDialog, onPrepareDialog and
     * dismissDialog.
     */
    private static final int CLEAR_ALL_DOWNLOAD_DIALOG_ID = 1;

    private static final int ERROR_MESSAGE_DIALOG_ID = 2;

    private static final int ERROR_VAL = -1;

    /**
     * Values of mDialogWhich that decide what the positive dialog button does.
     */
    private static final int SHOW_DIALOG_MESSAGE = 100;

    private static final int CLEAR_ALL_DOWNLOAD = 101;

    /**
     * Applied in setupWindow so the content is laid out under the status bar; top padding set
     * elsewhere keeps it clear.
     */
    private static final int STATUS_BAR_HIDDEN_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * Both counts start from the intent extras; handleItemClick decrements the success count,
     * deleteFirstRecord zeroes the failed count, and refreshEmptyState cancels the notification
     * once both are 0.
     */
    public int mFailedCount;

    public int mSuccessCount;

    /**
     * Raw list of TransferFile items: success rows first, then failed summary rows, each group in
     * query order.
     */
    public List mTransferFiles;

    /**
     * Set by querySuccessRecords and queryFailedRecords; used for deletes and for observer
     * registration on the first dialog click.
     */
    public Uri mSuccessUri;

    public Uri mFailedUri;

    public String mSessionId;

    public String mFailedSelection;

    public String mSuccessSelection;

    /**
     * Stays null, meaning the provider's default order, unless open-received mode sets a
     * newest-first order.
     */
    public String mSortOrder = null;

    /**
     * Text of the error dialog; onPrepareDialog applies it again each time, because onCreateDialog
     * runs only once per id.
     */
    public String mDialogMessage = null;

    public int mDialogWhich = 0;

    /**
     * Set when the intent carries the open-received action; queries then select by direction
     * instead of session, and item clicks do not delete records.
     */
    public boolean mOpenReceivedMode = false;

    /**
     * Gets the session column of every failed row read, including rows with a zero count;
     * clearAllDownloads deletes by each entry in open-received mode.
     */
    public ArrayList<String> mFailedFileName = new ArrayList<>();

    /**
     * Shared by both queries and deleteFirstRecord, so its value depends on which query last
     * assigned it.
     */
    public String[] mSelectionArgs;

    public ListView mHistoryList;

    public TransferListAdapter mAdapter;

    public HwButton mClearButton;

    public RelativeLayout mContentView;

    /**
     * Guard flags so each unregister call is made at most once per registration.
     */
    public boolean mObserverRegistered = false;

    public boolean mReceiverRegistered = false;

    public BroadcastReceiver mClearDataFromHistoryDB = new ReceivedHistoryClearReceiver(this);

    /**
     * The Handler is created during construction, so it is bound to the looper of the thread that
     * builds the activity.
     */
    public ContentObserver mRecordObserver = new HistoryContentObserver(this, new Handler());

    /**
     * Register mClearDataFromHistoryDB listener
     * Init intent data
     * Load download records from database
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw on a bad parcelable; the activity finishes rather than
        // continuing half-initialized.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException exception) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception exception) {
            HwWifiDirectLog.logError(TAG, "onCreate Exception");
            finish();
            return;
        }

        // Views must exist before the code below, which uses mHistoryList and mClearButton.
        initViews();

        // A true result means the activity is already finishing, so nothing else is set up.
        if (initIntentData()) {
            HwWifiDirectLog.logError(TAG, "onCreate getIntent() is null or registerReceiverAsUser failed");
            return;
        }

        // Outside open-received mode a non-empty SessionID is required. Without one no adapter is
        // bound and no item listener is set. The ListView still shows its empty view, because it
        // treats a null adapter as empty.
        if (!mOpenReceivedMode && TextUtils.isEmpty(mSessionId)) {
            HwWifiDirectLog.logError(TAG, "onCreate mSessionId is null");
            // The receiver from initIntentData is removed and the flag cleared, so onDestroy does
            // not unregister it again.
            if (mReceiverRegistered) {
                unregisterReceiver(mClearDataFromHistoryDB);
                mReceiverRegistered = false;
            }
            return;
        }

        // In open-received mode this runs even with a null session id, because the queries then
        // select by direction.
        mTransferFiles = queryRecords(mSessionId);
        bindAdapter(mTransferFiles);

        mHistoryList.setOnItemClickListener(new ItemClickListener(this));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
    }

    /**
     * Saves the dialog state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            HwWifiDirectLog.logError(TAG, "onSaveInstanceState outState is null");
            return;
        }
        outState.putInt(KEY_WHICH, mDialogWhich);
        outState.putString(KEY_MESSAGE, mDialogMessage);
        super.onSaveInstanceState(outState);

        // Commits an empty fragment transaction with state loss allowed, so the commit does not
        // throw after state is saved.
        getFragmentManager().beginTransaction().commitAllowingStateLoss();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            HwWifiDirectLog.logError(TAG, "onRestoreInstanceState savedInstanceState is null");
            return;
        }
        mDialogMessage = BundleUtils.getString(savedInstanceState, KEY_MESSAGE);
        // The default 0 matches neither action, so a positive click after restore only logs.
        mDialogWhich = BundleUtils.getInt(savedInstanceState, KEY_WHICH, 0);
    }

    /**
     * Adjusts the content layout to the new orientation
     *
     * @param config Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Orientation is read from the resources' current configuration, which super has already
        // updated.
        int ori = getResources().getConfiguration().orientation;
        if (mContentView == null) {
            HwWifiDirectLog.logError(TAG, "onConfigurationChanged mContentView is null");
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferUi.adjustLandscapeLayout(mContentView, this);
        } else {
            int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            // Portrait top padding is the status bar height, or the second element of the notch
            // size array when the screen has a notch.
            if (HwNotchSizeUtil.hasNotchInScreen() && notchSize != null && notchSize.length > 1) {
                statusBarHeight = notchSize[1];
            }
            mContentView.setPadding(0, statusBarHeight, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hides the clear button when there are no records and clears the notification
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only hides the button; nothing in this class shows it again.
        if (mTransferFiles == null || mTransferFiles.isEmpty()) {
            mClearButton.setVisibility(View.GONE);
        }

        ResultNotifier.clearNotification(FTSHistoryListActivity.this, NOTIFY_RECEIVE_ID);
    }

    /**
     * UnRegister mRecordObserver listener
     */
    @Override
    public void onStop() {
        super.onStop();

        // The observer is registered lazily on the first dialog click, so it may not be registered
        // here.
        if (mObserverRegistered) {
            getContentResolver().unregisterContentObserver(mRecordObserver);
            mObserverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // dismissDialog throws IllegalArgumentException for an id that was never shown; that
            // is caught so teardown goes on.
            dismissDialog(CLEAR_ALL_DOWNLOAD_DIALOG_ID);
            dismissDialog(ERROR_MESSAGE_DIALOG_ID);
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError(TAG, "failed to dismiss dialog");
        }

        getIntent().putExtra(SUCCESS_COUNT, mSuccessCount);
        getIntent().putExtra(FAILED_COUNT, mFailedCount);

        super.onDestroy();
        if (mReceiverRegistered) {
            unregisterReceiver(mClearDataFromHistoryDB);
            mReceiverRegistered = false;
        }
        // The list is emptied and the adapter notified so it stops showing the records.
        if (mTransferFiles != null) {
            mTransferFiles.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            case CLEAR_ALL_DOWNLOAD_DIALOG_ID:
                // The confirm dialog sends both buttons to onClick(DialogInterface, int), which
                // acts according to mDialogWhich.
                View view = View.inflate(this, R.layout.clear_history_comfirm_dialog, null);
                builder = new AlertDialog.Builder(this)
                              .setView(view)
                              .setPositiveButton(R.string.dialog_btn_delete, this)
                              .setNegativeButton(android.R.string.no, this);
                return builder.create();
            case ERROR_MESSAGE_DIALOG_ID:
                // The theme is looked up by name; if it is missing the id is 0 and the builder
                // uses its default alert theme.
                int themeId = getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
                builder = new AlertDialog.Builder(this, themeId)
                              .setIcon(android.R.drawable.ic_dialog_info)
                              .setTitle(R.string.transfer_file_title)
                              .setMessage(mDialogMessage)
                              .setPositiveButton(android.R.string.ok, this);
                return builder.create();
            default:
                HwWifiDirectLog.logError(TAG, "onCreateDialog id is not enable");
                return null;
        }
    }

    /**
     * Updates a managed dialog before it is shown
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog == null) {
            HwWifiDirectLog.logError(TAG, "onPrepareDialog dialog is null");
            return;
        }
        super.onPrepareDialog(id, dialog);
        // Recolors the delete button with a fixed color each time the confirm dialog is prepared.
        if (id == CLEAR_ALL_DOWNLOAD_DIALOG_ID && dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(Color.parseColor("#ffd43e25"));
        }
        if (id == ERROR_MESSAGE_DIALOG_ID && dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(mDialogMessage);
        }
    }

    /**
     * Handles clicks on the clear button and the home button
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            HwWifiDirectLog.logError(TAG, "onClick view is null");
            return;
        }
        switch (view.getId()) {
            case R.id.clear_button:
                // Set before showing so the positive button of the confirm dialog clears the
                // records.
                mDialogWhich = CLEAR_ALL_DOWNLOAD;
                WiFiDirectFtUtils.showDialogSafely(this, CLEAR_ALL_DOWNLOAD_DIALOG_ID);
                break;
            case android.R.id.home:
                WiFiDirectFtUtils.finishActivitySafely(this);
                break;
            default:
                HwWifiDirectLog.logError(TAG, "default click event");
                break;
        }
    }

    /**
     * Handles clicks on the dialog buttons
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == null) {
            HwWifiDirectLog.logError(TAG, "onClick dialog is null");
            return;
        }
        // Registering both URIs here makes the deletes below notify mRecordObserver; onStop
        // unregisters it.
        if (!mObserverRegistered) {
            getContentResolver().registerContentObserver(mSuccessUri, false, mRecordObserver);
            getContentResolver().registerContentObserver(mFailedUri, false, mRecordObserver);
            mObserverRegistered = true;
        }

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Clear all download
                if (mDialogWhich == CLEAR_ALL_DOWNLOAD) {
                    clearAllDownloads();
                } else if (mDialogWhich == SHOW_DIALOG_MESSAGE) {
                    // In open-received mode confirming the error dialog deletes nothing and only
                    // dismisses.
                    if (!mOpenReceivedMode) {
                        deleteFirstRecord();
                    }
                } else {
                    HwWifiDirectLog.logError(TAG, "onClick mDialogIsShow is not enable");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Only the negative button of the clear confirmation reaches the explicit dismiss;
                // any other case returns before it.
                if (mDialogWhich != CLEAR_ALL_DOWNLOAD) {
                    return;
                }
                break;
            default:
                return;
        }
        dialog.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (dialog == null) {
            HwWifiDirectLog.logError(TAG, "onKey dialog is null");
            return false;
        }
        // Any key event while the clear confirmation is pending dismisses the dialog; returning
        // false lets the event carry on.
        if (mDialogWhich == CLEAR_ALL_DOWNLOAD) {
            dialog.dismiss();
        }
        return false;
    }

    /**
     * handleItemClick
     *
     * @param position the position of list item
     */
    public void handleItemClick(int position) {
        String info;
        // Positions at or past the list end only log.
        if (position < mTransferFiles.size()) {
            TransferFile tf = (TransferFile) mTransferFiles.get(position);
            // ERROR_VAL marks the failed summary rows built by addFailedRecord; tapping one shows
            // its count and reason instead of opening a file.
            if (tf.getId() == ERROR_VAL) {
                int count = tf.getCount();
                int reason = tf.getReason();

                // Message is the failed-files line with the name and count, then a new line, then
                // the reason text for that reason code as a received file.
                mDialogMessage = getString(R.string.history_failed_multi, tf.getName(), String.valueOf(count))
                        + System.lineSeparator()
                        + getString(R.string.failed_reason_head,
                                FileTransferUi.getTransferFailedReason(reason, getResources(),
                                        TYPE_RECEIVE_FILE));

                mDialogWhich = SHOW_DIALOG_MESSAGE;
                WiFiDirectFtUtils.showDialogSafely(this, ERROR_MESSAGE_DIALOG_ID);
                return;
            }

            HwWifiDirectLog.logInfo(TAG, "Success");

            String path = tf.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    // The file opens only if it still exists, but in normal mode the record is
                    // deleted either way.
                    openReceivedFile(path);
                } else {
                    HwWifiDirectLog.logWarn(TAG, "path is not exists");
                }

                if (!mOpenReceivedMode) {
                    String selectionWhere = BaseColumns._ID + "=?";
                    String[] argsStrArr = new String[] {String.valueOf(tf.getId())};
                    // Deletes the success row by its _id; mTransferFiles itself is left unchanged
                    // here.
                    WifiDirectDbManager.deleteFromUri(mSuccessUri, selectionWhere, argsStrArr);

                    mSuccessCount--;
                    refreshEmptyState(tf.getName());
                }
                return;
            }
            info = "path is null ";
        } else {
            info = "handleItemClick index is illegal";
        }
        HwWifiDirectLog.logError(TAG, info);
    }

    /**
     * Static accessors that let code holding an activity reference read or replace these fields;
     * each setter returns the value it stored.
     */
    public static List getTransferFiles(FTSHistoryListActivity historyList) {
        return historyList.mTransferFiles;
    }

    public static List setTransferFiles(FTSHistoryListActivity historyList, List transferFiles) {
        historyList.mTransferFiles = transferFiles;
        return historyList.mTransferFiles;
    }

    public static String getSessionId(FTSHistoryListActivity historyList) {
        return historyList.mSessionId;
    }

    /**
     * Goes through queryRecords, which also resets the URI, selection and sort fields.
     */
    public static List loadRecordList(FTSHistoryListActivity sessionHistoryList, String sessionId) {
        return sessionHistoryList.queryRecords(sessionId);
    }

    public static TransferListAdapter getAdapter(FTSHistoryListActivity historyList) {
        return historyList.mAdapter;
    }

    public static boolean isObserverRegistered(FTSHistoryListActivity historyList) {
        return historyList.mObserverRegistered;
    }

    public static boolean setObserverRegistered(FTSHistoryListActivity historyList, boolean value) {
        historyList.mObserverRegistered = value;
        return historyList.mObserverRegistered;
    }

    public static Uri getSuccessUri(FTSHistoryListActivity historyList) {
        return historyList.mSuccessUri;
    }

    public static ContentObserver getRecordObserver(FTSHistoryListActivity historyList) {
        return historyList.mRecordObserver;
    }

    public static Uri getFailedUri(FTSHistoryListActivity historyList) {
        return historyList.mFailedUri;
    }

    public final void initViews() {
        // Window flags and cutout mode are set before the layout is inflated.
        setupWindow();

        setContentView(R.layout.wifi_direct_receiver_history_page);
        setTitle(getText(R.string.inbound_history_title_change));

        mHistoryList = findViewById(R.id.receive_history_list);
        mContentView = findViewById(R.id.toolbar_container);
        mClearButton = findViewById(R.id.clear_button);

        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        setActionBar(hwToolbar);
        hwToolbar.setNavigationOnClickListener(new HistoryBackClickListener(this));

        View emptyView = findViewById(R.id.empty);
        FileTransferUi.applyTopMargin(this, emptyView);
        // The empty view shows whenever the adapter is null or has no items.
        mHistoryList.setEmptyView(emptyView);
        mClearButton.setOnClickListener(this);
        WiFiDirectFtUtils.applyNotchPadding(mContentView);
    }

    public final void setupWindow() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx params = new WindowManagerEx.LayoutParamsEx(attrs);
        params.setDisplaySideMode(1);
        // Lets the window extend into the short-edge display cutout; with the translucent status
        // bar and flags below, content starts at the top of the screen.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(STATUS_BAR_HIDDEN_FLAG);
    }

    public final void bindAdapter(List transferFiles) {
        mAdapter = new TransferListAdapter(this);
        mAdapter.setTransfers(transferFiles);
        mHistoryList.setAdapter(mAdapter);
    }

    public final void addFailedRecord(ArrayList<TransferFile> list, Cursor cursor) {
        TransferFile tf = new TransferFile();

        // Numbered indexes are positions in FileRecordColumns.getFailedProjection(), so changing
        // that projection shifts these reads.
        int failedCount = cursor.getInt(5);
        String tempTime = cursor.getString(7);
        int errorMsgId = cursor.getInt(6);
        int direction = cursor.getInt(3);
        // Plural form chosen by failedCount and formatted with it, so a count of 3 picks the
        // plural that fits 3 and inserts 3.
        String someFileFailedMsg = getResources().getQuantityString(R.plurals.some_files_failed_text, failedCount,
                failedCount);
        String errorMsg = FileTransferUi.getTransferFailedReason(errorMsgId, getResources(), direction);
        String filePath = cursor.getString(4);

        tf.setId(ERROR_VAL);
        tf.setCount(failedCount);
        tf.setTime(tempTime);
        tf.setReason(errorMsgId);
        tf.setName(someFileFailedMsg);
        tf.setDescription(errorMsg);
        tf.setSubtitle(filePath);
        tf.setIconRes(R.drawable.ic_public_fail);

        // Rows with a zero count are left off the list, but their session is still recorded below.
        if (failedCount != 0) {
            list.add(tf);
        }

        String session = cursor.getString(1);
        if (session != null) {
            mFailedFileName.add(session);
        }
    }

    public final void addSuccessRecord(ArrayList<TransferFile> list, Cursor cursor) {
        TransferFile tf = new TransferFile();
        // The path is read by column name; the rest by position in the success projection.
        String path = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        getString(R.string.unknown_file_Toast);
        String fileName = WiFiDirectFtUtils.getFileName(path);
        tf.setId(cursor.getInt(0));

        // The icon depends on whether the theme resource name resolves to a nonzero id.
        int iconResourceId = FileTransferUi.getResourceId("androidhwext:style/Theme.Emui");
        tf.setIconRes(iconResourceId != 0 ? R.drawable.ic_public_download_history
                : R.drawable.stat_sys_download_anim0);

        long fileSize = cursor.getLong(3);
        String transferType = cursor.getString(5);

        // The byte count is formatted into a readable size by Formatter.formatFileSize and placed
        // in the success text.
        String description = getString(R.string.download_success, Formatter.formatFileSize(this, fileSize));
        String completetime = cursor.getString(9);
        tf.setName(fileName);
        tf.setSubtitle(transferType);
        tf.setDescription(description);
        tf.setTime(completetime);
        tf.setPath(path);
        list.add(tf);
    }

    public final void querySuccessRecords(ArrayList<TransferFile> list, String session) {
        mSuccessUri = FtcProviderUris.getTransferListInfoUri();
        // By default rows match the session; open-received mode selects all received-direction
        // rows, newest first.
        mSuccessSelection = SELECTION_SESSION;
        mSelectionArgs = new String[] {session};
        if (mOpenReceivedMode) {
            mSuccessSelection = SELECTION_SUCCESS_TYPE;
            mSelectionArgs = new String[] {String.valueOf(TYPE_RECEIVE_FILE)};
            mSortOrder = SUCCESS_SORT_ORDER;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(mSuccessUri, FileRecordColumns.getSuccessProjection(),
                    mSuccessSelection, mSelectionArgs, mSortOrder);
            if (cursor != null) {
                // A query exception mid-loop leaves the rows already added in the list.
                while (cursor.moveToNext()) {
                    addSuccessRecord(list, cursor);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException exception) {
            HwWifiDirectLog.logError(TAG, "querySuccessRecords query failed for exception");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException exception) {
                    HwWifiDirectLog.logError(TAG, "successCursor close failed");
                }
            }
        }
    }

    public final void queryFailedRecords(ArrayList<TransferFile> list, String session) {
        mFailedUri = TransferCountUri.getTransferCountUri();
        // Outside open-received mode this reuses the session argument set by querySuccessRecords,
        // so that method must run first.
        mFailedSelection = SELECTION_SESSION_AND_SUCCESS;
        if (mOpenReceivedMode) {
            mFailedSelection = SELECTION_TYPE;
            mSelectionArgs = new String[] {String.valueOf(TYPE_RECEIVE_FILE)};
            mSortOrder = FAILED_SORT_ORDER;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(mFailedUri, FileRecordColumns.getFailedProjection(),
                    mFailedSelection, mSelectionArgs, mSortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    addFailedRecord(list, cursor);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException exception) {
            HwWifiDirectLog.logError(TAG, "queryFailedRecords query failed for exception");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException exception) {
                    HwWifiDirectLog.logError(TAG, "cursor close failed");
                }
            }
        }
    }

    /**
     * query success and failed records
     * add the records to list
     *
     * @param session session
     */
    public final List queryRecords(String session) {
        ArrayList<TransferFile> list = new ArrayList<>();
        // An empty session outside open-received mode returns an empty list without setting the
        // URI or selection fields.
        if (!mOpenReceivedMode && TextUtils.isEmpty(session)) {
            return list;
        }
        querySuccessRecords(list, session);
        queryFailedRecords(list, session);
        return list;
    }

    /**
     * Deletes the failed records and clears the dialog message
     */
    public final void deleteFirstRecord() {
        if (mTransferFiles == null || mTransferFiles.isEmpty()) {
            return;
        }
        // The first item's name is passed on to refreshEmptyState.
        String fileName = ((TransferFile) mTransferFiles.get(0)).getName();
        mFailedCount = 0;
        // Deletes every failed row that matches the failed query: the whole session, or all
        // received-direction rows in open-received mode.
        WifiDirectDbManager.deleteFromUri(mFailedUri, mFailedSelection, mSelectionArgs);
        refreshEmptyState(fileName);
        mDialogMessage = null;
    }

    public final void refreshEmptyState(String fileName) {
        // The notification is cancelled only when both counts are 0; with counts 1 and 0, one item
        // click lowers success to 0 and cancels it.
        if (mSuccessCount == DEFAULT_COUNT && mFailedCount == DEFAULT_COUNT) {
            FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
        }

        if (mTransferFiles == null || mTransferFiles.isEmpty()) {
            mClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * open received files
     *
     * @param filePath the path of the received file
     */
    public final void openReceivedFile(String filePath) {
        Uri uri = FileTransferUi.getFileUri(filePath);
        String mimeType = WiFiDirectFtUtils.getMimeType(filePath);
        // Unsupported types show a toast instead of opening.
        if (WiFiDirectFtUtils.isSupportedFileType(this, uri, mimeType)) {
            Context context = getApplicationContext();
            // The file is scanned first; FileOpenScanListener is called when the scan completes
            // and gets the path and MIME type.
            MediaScannerConnection.scanFile(context, new String[] {filePath}, new String[] {mimeType},
                    new FileOpenScanListener(context, mimeType, filePath, null));
        } else {
            Toast.makeText(this, R.string.unknown_file_Toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * to clear all download.
     */
    public final void clearAllDownloads() {
        // The button is hidden before any delete runs.
        mClearButton.setVisibility(View.GONE);
        if (mOpenReceivedMode) {
            // Open-received mode deletes each session collected by addFailedRecord and cancels its
            // notification.
            for (String sessionId : mFailedFileName) {
                WifiDirectDbManager.deleteBySessionId(sessionId);
                FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(sessionId));
            }
        } else {
            if (mSessionId != null) {
                WifiDirectDbManager.deleteBySessionId(mSessionId);
                FileTransferUi.cancelNotification(WiFiDirectFtUtils.parseSessionId(mSessionId));
            } else {
                HwWifiDirectLog.logError(TAG, "clearAllDownloads mSessionId is not enable");
            }
        }
    }

    /**
     * init intent data
     *
     * @return true if the activity is finishing
     */
    public final boolean initIntentData() {
        if (getIntent() == null) {
            WiFiDirectFtUtils.finishActivitySafely(this);
            return true;
        }
        mSessionId = IntentUtils.getStringExtra(getIntent(), SESSION_FLAG);
        // Missing count extras default to 0.
        mSuccessCount = IntentUtils.getIntExtra(getIntent(), SUCCESS_COUNT, 0);
        mFailedCount = IntentUtils.getIntExtra(getIntent(), FAILED_COUNT, 0);
        if ("huawei.wfdft.intent.action.OPEN_RECEIVED_FILES".equals(getIntent().getAction())) {
            mOpenReceivedMode = true;
        }
        // The flag keeps a repeat call from registering the receiver twice.
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter("android.action.CLEAR_DATA_FROM_DB");
            try {
                // Registered for all users, and a sender must hold the named permission; if
                // registration fails the activity finishes and this returns true.
                ContextEx.registerReceiverAsUser(this, mClearDataFromHistoryDB, UserHandleEx.ALL, filter,
                        "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
            } catch (IllegalStateException | NoExtAPIException exception) {
                HwWifiDirectLog.logError(TAG, "getIntentData registerReceiverAsUser Exception");
                WiFiDirectFtUtils.finishActivitySafely(this);
                return true;
            }
            mReceiverRegistered = true;
        }
        return false;
    }
}
