/*
 * Shows the progress of an incoming file transfer in an AlertDialog hosted by this Activity, with
 * the sender, file name, total size and a percent bar. The launching intent, and any later one
 * delivered to onNewIntent, is parsed by handleIntent into display strings, a progress value and a
 * finished flag. refreshViews then copies those values into the views. Separate helper objects
 * (broadcast receiver, handler, service connection, remote callback) are built with this instance
 * and reach its state through the static access methods. The Stop and Hide/Open buttons, cancel,
 * back or menu key-up, and leaving the app all end in closeDialog, which dismisses the dialog and
 * finishes the Activity.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.fts.FtsService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.AppContextHolder;
import unnamed.FileTransferUi;
import unnamed.FtsDialogReceiver;
import unnamed.FtsReceiveHandler;
import unnamed.FtsReceiveServiceConnection;
import unnamed.FtsServiceInterface2;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.RemoteEventCallback;
import unnamed.SendingInfoListener;
import unnamed.WiFiDirectFtUtils;

/**
 * 文件传输收到文件弹出界面，用于显示进展、停止、隐藏、打开文件等信息<br>
 */
public class FtsReceiveDialog extends Activity implements
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnCancelListener {

    private static final String TAG = "FtsReceiveDialog";

    /**
     * Inflated once in initViews and handed to the dialog builder. The TextView and ProgressBar
     * fields below are looked up inside it, so initViews must run before refreshViews.
     */
    public View mDialogView = null;

    /**
     * Created and shown by showDialog2. dismissDialog nulls it only when it was showing, so its
     * readers check it for null.
     */
    public Dialog mDialog = null;

    /**
     * Taken from the SessionID extra of the most recent intent and read by the helpers through
     * accessSessionId.
     */
    public String mCurrentSessionId = null;

    public String mFromDeviceText = null;

    public String mFileNameText = null;

    public String mTotalSizeText = null;

    /**
     * Percent received, from 0 to 100. It is derived in fillReceiveValues and drives both the
     * percent text and the progress bar.
     */
    public int mProgress = 0;

    /**
     * A value of 1 makes openReceivedFile view the received file itself; any other value opens the
     * receive folder instead. It is changed from outside through accessSetOpenFileMode.
     */
    public int mOpenFileMode = 1;

    /**
     * Saved path of the received file, derived from the FileName extra. openReceivedFile builds
     * the file's URI and MIME type from it.
     */
    public String mAbsolutePathName = null;

    public TextView mDeviceTextView = null;

    public TextView mFileNameTextView = null;

    public TextView mTotalSizeTextView = null;

    public TextView mLine5TextView = null;

    public TextView mPercentTextView = null;

    public ProgressBar mProgressBar = null;

    /**
     * True once DownloadBytes reaches a non-zero TotalBytes. It hides the Stop button, turns Hide
     * into Open, and makes the negative button open the file.
     */
    public boolean mIsFinished = false;

    /**
     * Becomes true after the first successful bind and is never reset. onDestroy therefore calls
     * unbindService only when a binding exists, because unbinding an unknown connection throws
     * IllegalArgumentException.
     */
    public boolean mIsBindServiceSucceed = false;

    public BroadcastReceiver mBroadcastReceiver = new FtsDialogReceiver(this);

    public Handler mHandler = new FtsReceiveHandler(this);

    /**
     * Set from outside through accessSetFtsService and null until then. onDestroy checks it before
     * unregistering mSendingInfoCallback.
     */
    public FtsServiceInterface2 mRemoteFtsServiceInterface = null;

    public ServiceConnection mFtsServiceConn = new FtsReceiveServiceConnection(this);

    public RemoteEventCallback mSendingInfoCallback = new SendingInfoListener(this);

    // 供外部回调类访问界面状态的静态方法
    public static void onServiceStarted(FtsReceiveDialog dialog) {
        dialog.bindFtsService();
    }

    /**
     * These static wrappers let the receiver, handler, connection and callback objects built above
     * reach this instance. Each one forwards to a single field or method.
     */
    public static void accessRefreshViews(FtsReceiveDialog dialog) {
        dialog.refreshViews();
    }

    public static void accessCloseDialog(FtsReceiveDialog dialog) {
        dialog.closeDialog();
    }

    public static boolean accessIsFinished(FtsReceiveDialog dialog) {
        return dialog.mIsFinished;
    }

    /**
     * The setters return the value they store, so a caller can assign it and use it in one
     * expression.
     */
    public static boolean accessSetFinished(FtsReceiveDialog dialog, boolean isFinished) {
        dialog.mIsFinished = isFinished;
        return isFinished;
    }

    public static void accessUpdateOpenButton(FtsReceiveDialog dialog, boolean isFinished) {
        dialog.updateOpenButton(isFinished);
    }

    public static FtsServiceInterface2 accessFtsService(FtsReceiveDialog dialog) {
        return dialog.mRemoteFtsServiceInterface;
    }

    public static FtsServiceInterface2 accessSetFtsService(FtsReceiveDialog dialog, FtsServiceInterface2 service) {
        dialog.mRemoteFtsServiceInterface = service;
        return service;
    }

    public static String accessSessionId(FtsReceiveDialog dialog) {
        return dialog.mCurrentSessionId;
    }

    public static RemoteEventCallback accessSendingInfoCallback(FtsReceiveDialog dialog) {
        return dialog.mSendingInfoCallback;
    }

    public static int accessSetOpenFileMode(FtsReceiveDialog dialog, int openFileMode) {
        dialog.mOpenFileMode = openFileMode;
        return openFileMode;
    }

    public static void accessFillReceiveValues(FtsReceiveDialog dialog, String fromDevice, String fileName,
            long totalBytes, long downloadBytes) {
        dialog.fillReceiveValues(fromDevice, fileName, totalBytes, downloadBytes);
    }

    public static Handler accessHandler(FtsReceiveDialog dialog) {
        return dialog.mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate can throw while restoring saved state from a bad parcel. The Activity
        // then finishes at once and skips view setup and receiver registration, so onDestroy later
        // meets an unregistered receiver and handles it in its own catch.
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
        // Requesting the no-title feature must happen before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化界面
        initViews();
        // Order matters here: the views must exist before refreshViews fills them, and showDialog2
        // reads the mIsFinished value that handleIntent sets.
        handleIntent(getIntent());
        // 刷新界面
        refreshViews();
        showDialog2();
        try {
            // Registered for all users, and it only accepts broadcasts from holders of the given
            // permission. A failure is only logged, and the dialog that is already shown stays up.
            ContextEx.registerReceiverAsUser(this, mBroadcastReceiver, UserHandleEx.ALL, new IntentFilter(
                    "android.wifidirect.action.START_FTS_SERVICE"),
                    "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
        } catch (IllegalStateException | NoExtAPIException exteption) {
            HwWifiDirectLog.logError(TAG, "onCreate registerReceiverAsUser failed");
        }
        HwWifiDirectLog.logInfo(TAG, "onCreate end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window does not outlive the Activity.
        dismissDialog();
        try {
            // The callback is removed while the service is still bound, before unbindService. A
            // RemoteException is only logged, so the unbind and receiver cleanup still run.
            if (null != mRemoteFtsServiceInterface) {
                mRemoteFtsServiceInterface.unregisterCallback(mSendingInfoCallback);
            }
        } catch (RemoteException e) {
            HwWifiDirectLog.logError(TAG, "registerSendingInfoCallback failed");
        }
        if (mIsBindServiceSucceed) {
            unbindService(mFtsServiceConn);
        }
        try {
            // Throws IllegalArgumentException when registration never happened, for example after
            // the early return in onCreate or a failed registerReceiverAsUser.
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException exception) {
            HwWifiDirectLog.logError(TAG, "onDestroy receiver was not registered");
        }
        HwWifiDirectLog.logInfo(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new transfer intent reuses this Activity. The values are reparsed, the views
        // refreshed, and the buttons switched to the new finished state without rebuilding the
        // dialog.
        handleIntent(intent);
        refreshViews();
        updateOpenButton(mIsFinished);
        HwWifiDirectLog.logInfo(TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        HwWifiDirectLog.logInfo(TAG, "onResume enter");
        // Message 3 goes to mHandler on every resume, not just the first, and is handled there
        // rather than inline.
        Message bindMessage = mHandler.obtainMessage(3);
        mHandler.sendMessage(bindMessage);
        refreshViews();
        HwWifiDirectLog.logInfo(TAG, "onResume exit");
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user leaves by choice, such as pressing Home, so the dialog does not
        // stay behind.
        closeDialog();
        HwWifiDirectLog.logInfo(TAG, "onUserLeaveHint");
    }

    public final void initViews() {
        mDialogView = getLayoutInflater().inflate(R.layout.dialog_files_transfer_info, null);
        mDeviceTextView = (TextView) mDialogView.findViewById(R.id.transferDevice);
        mFileNameTextView = (TextView) mDialogView.findViewById(R.id.file_name);
        mTotalSizeTextView = (TextView) mDialogView.findViewById(R.id.total_size);
        mLine5TextView = (TextView) mDialogView.findViewById(R.id.line5_view);
        mPercentTextView = (TextView) mDialogView.findViewById(R.id.percent);
        mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.send_progressbar);
    }

    public final void handleIntent(Intent intent) {
        // 从Intent中获取显示所需各项数据
        if (null == intent) {
            HwWifiDirectLog.logError(TAG, "getReceiveValues intent is null.");
            return;
        }
        mCurrentSessionId = IntentUtils.getStringExtra(intent, "SessionID");
        HwWifiDirectLog.logInfo(TAG, "getReceiveValues mCurrentSessionId = " + mCurrentSessionId);
        String deviceName = IntentUtils.getStringExtra(intent, "SenderFriendlyName");
        String fileName = IntentUtils.getStringExtra(intent, "FileName");
        long totalBytes = IntentUtils.getLongExtra(intent, "TotalBytes");
        long downloadBytes = IntentUtils.getLongExtra(intent, "DownloadBytes");
        // fillReceiveValues clamps only its own copy of downloadBytes. The finished test below
        // sees the raw value, and any download at or above the total counts as finished.
        fillReceiveValues(deviceName, fileName, totalBytes, downloadBytes);
        // 判断传输是否结束
        mIsFinished = (downloadBytes >= totalBytes && 0 != totalBytes);
        HwWifiDirectLog.logInfo(TAG, "getReceiveValues mIsFinished = " + mIsFinished);
        // 记录收到文件的保存路径
        mAbsolutePathName = WiFiDirectFtUtils.getFileSavedPath(fileName);
    }

    public final void openReceivedFile() {
        Context context = AppContextHolder.getContext();
        Toast promptToast;
        // This branch first checks that the MIME type can be opened, showing a toast and returning
        // if not, and then launches ACTION_VIEW on the file's URI.
        if (1 == mOpenFileMode) {
            Uri uri = FileTransferUi.getFileUri(mAbsolutePathName);
            String fileExtension = WiFiDirectFtUtils.getMimeType(mAbsolutePathName);
            // 判断文件类型是否支持打开
            if (!WiFiDirectFtUtils.isSupportedFileType(context, uri, fileExtension)) {
                promptToast = Toast.makeText(context, R.string.unknown_file_Toast, Toast.LENGTH_SHORT);
                promptToast.show();
                return;
            }
            Intent startIntent = new Intent(Intent.ACTION_VIEW);
            startIntent.setDataAndType(uri, fileExtension);
            // The context is the application context, not an Activity, so NEW_TASK is required to
            // start an activity from it. The read grant lets the viewer open the URI.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // The dialog closes before the launch, so the Activity is finishing even if the
                // launch fails. The failure toast uses the application context and still appears.
                closeDialog();
                ContextEx.startActivityAsUser(context, startIntent, null, UserHandleEx.getUserHandle(-2));
                return;
            } catch (ActivityNotFoundException exception) {
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
            }catch(NoExtAPIException exception){
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
            }
            // Reached only when the launch threw; a successful start returns above.
            promptToast = Toast.makeText(context, R.string.file_open_fail_Toast, Toast.LENGTH_SHORT);
            promptToast.show();
        } else {
            String folderPath = WiFiDirectFtUtils.getFileSavedDir2();
            Intent startIntent = new Intent("com.huawei.filemanager.action.SHORTCUT");
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName component = new ComponentName("com.huawei.hidisk", "com.huawei.hidisk.filemanager.FileManager");
            startIntent.setComponent(component);
            startIntent.setData(Uri.parse(folderPath));
            try {
                ContextEx.startActivityAsUser(context, startIntent, null, UserHandleEx.getUserHandle(-2));
                return;
            } catch (ActivityNotFoundException exception) {
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
            }catch(NoExtAPIException exception){
                HwWifiDirectLog.logError(TAG, "no activity for handling ACTION_VIEW intent");
            }
            promptToast = Toast.makeText(context, R.string.file_open_fail_Toast, Toast.LENGTH_SHORT);
            promptToast.show();
        }
    }

    public final void refreshViews() {
        // A TextView shows null text as empty, so values that are still null after a null intent
        // appear blank.
        mDeviceTextView.setText(mFromDeviceText);
        mFileNameTextView.setText(mFileNameText);
        mTotalSizeTextView.setText(mTotalSizeText);
        mLine5TextView.setText(R.string.download_line5_tips);
        mPercentTextView.setText(getString(R.string.transmission_notification_new,
                FileTransferUi.formatPercent(mProgress)));
        mProgressBar.setProgress(mProgress);
    }

    public final void fillReceiveValues(String fromDevice, String fileName, long totalBytes, long downloadBytes) {
        // String.format writes a null sender or file name as the text null.
        mFromDeviceText = String.format(Locale.ENGLISH, getString(R.string.from_target_device), fromDevice);
        mFileNameText = String.format(Locale.ENGLISH, getString(R.string.file_name_head), fileName);
        String totalSize = Formatter.formatFileSize(this, totalBytes);
        mTotalSizeText = String.format(Locale.ENGLISH, getString(R.string.total_size_head), totalSize);
        // Clamping keeps the progress at 100 or below when more bytes are reported than the total.
        if (downloadBytes > totalBytes) {
            downloadBytes = totalBytes;
        }
        if (0 != totalBytes) {
            // Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 / 2048
            // = 25. A zero total would divide by zero, hence the else branch.
            mProgress = (int) ((downloadBytes * 100) / totalBytes);
        } else {
            mProgress = 0;
        }
    }

    public final void showDialog2() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.transfer_file_title);
        dialogBuilder.setView(mDialogView);
        dialogBuilder.setPositiveButton(R.string.stop_button, this);
        dialogBuilder.setNegativeButton(R.string.hide_button, this);
        dialogBuilder.setOnKeyListener(this);
        dialogBuilder.setOnCancelListener(this);
        mDialog = dialogBuilder.create();
        // Touching outside the dialog does not cancel it; only the buttons, keys and cancel close
        // it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        HwWifiDirectLog.logInfo(TAG, "showDialog() mIsFinished " + mIsFinished);
        // 文件传输完成
        if (mIsFinished) {
            Message hideMsg =mHandler.obtainMessage(1);
            mHandler.sendMessage(hideMsg);
        }
    }

    public final void updateOpenButton(boolean isFinished) {
        // AlertDialog creates its buttons when it is shown. Before then the window or the button
        // views can be missing, and the method returns without change.
        if (null == mDialog || null == mDialog.getWindow()) {
            return;
        }
        // android.R.id.button1 and button2 are AlertDialog's positive (Stop) and negative
        // (Hide/Open) buttons.
        Button negativeButton = (Button) mDialog.getWindow().findViewById(android.R.id.button2);
        Button positiveButton = (Button) mDialog.getWindow().findViewById(android.R.id.button1);
        if (null == negativeButton || null == positiveButton) {
            return;
        }
        if (isFinished) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setText(R.string.open_button);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setText(R.string.hide_button);
        }
    }

    public final void dismissDialog() {
        // mDialog is cleared only after a showing dialog is dismissed; a dialog that is created
        // but not showing keeps its reference.
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public final void closeDialog() {
        dismissDialog();
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the key event to the dialog's normal handling.
        if (FileTransferUi.isBackOrMenuKeyUp(keyCode, event)) {
            closeDialog();
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // AlertDialog dismisses itself after a button press, and closeDialog below also finishes
        // the Activity.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 停止传输
                Message cancelMsg =mHandler.obtainMessage(2);
                mHandler.sendMessage(cancelMsg);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // 打开文件或者隐藏
                if (mIsFinished) {
                    openReceivedFile();
                }
                break;
            default:
                // Any other button id returns without closing.
                return;
        }
        closeDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        closeDialog();
    }

    public final void bindFtsService() {
        HwWifiDirectLog.logInfo(TAG, "bindFtsService " + "REMOTE_FTS_SERVICE ");
        Intent intent = new Intent().setComponent(new ComponentName(this.getPackageName(), FtsService.class.getName()));
        boolean bindSuccess = false;
        try {
            // bindServiceAsUser is called through reflection with flags 0, so without
            // BIND_AUTO_CREATE this call does not create the service. A boxed true becomes
            // bindSuccess; any other result or any reflection failure leaves it false.
            Method method = Context.class.getMethod("bindServiceAsUser",
                    new Class[] { Intent.class, ServiceConnection.class, int.class, UserHandle.class });
            Object result = method.invoke(this, new Object[] { intent, mFtsServiceConn, 0,
                    android.os.Process.myUserHandle() });
            if (result instanceof Boolean) {
                bindSuccess = (Boolean) result;
            }
        } catch (NoSuchMethodException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        } catch (InvocationTargetException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        } catch (IllegalAccessException e) {
            HwWifiDirectLog.logError(TAG, "bindFtsService bindServiceAsUser failed");
        }
        // Only a false flag is overwritten, so a later failed attempt cannot hide an earlier
        // successful bind from onDestroy.
        if (!mIsBindServiceSucceed) {
            mIsBindServiceSucceed = bindSuccess;
        }
        HwWifiDirectLog.logInfo(TAG, "bindFtsService mIsBindServiceSucceed = " + mIsBindServiceSucceed);
    }
}
