/*
 * Shows a confirmation dialog for an incoming transfer or contacts import and turns the user's
 * answer into broadcasts and reported responses. onCreate reads the transfer details from the
 * launching intent, registers a broadcast receiver and asks for storage permission. It then either
 * accepts at once, when a saved "do not ask again" choice applies, or builds a dialog chosen by
 * the "direction" extra. Button clicks go through onClick to agreeReceive or sendRefuseBroadcast,
 * and both lead to finishActivity. An import that still lacks contacts permission instead goes
 * through the permission callbacks (request code 1000) before the agree-import broadcast is sent.
 * mUserClicked tells dismissDialog whether a response has already been reported.
 */
package com.huawei.android.wfdft.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.wfdft.R;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.ReceiveConfirmReceiver;
import unnamed.DialogTimeoutTask;
import unnamed.ReceiveConfirmCheckListener;
import unnamed.FileTransferUi;
import unnamed.HwWifiDirectLog;
import unnamed.IntentUtils;
import unnamed.ResultNotifier;
import unnamed.WiFiDirectFtUtils;

/**
 * Activity that asks the user to confirm receiving files or a contacts import.
 */
public class FtsReceiveConfirmDialog extends Activity implements
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnCancelListener {
    private static final String TAG = "FtsReceiveConfirmDialog";

    // This field present the broadcast receiver.
    public BroadcastReceiver mReceiver = new ReceiveConfirmReceiver(this);

    /**
     * Holds the saved "do not ask again" choice; onCreate reads it and setSharedPreference writes
     * it, with the same file name and key.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Holds the flag that records whether the system manager permission screen has already been
     * used for contacts; it decides which request path requestContactsPermission takes.
     */
    public SharedPreferences mPermissionSharedPreferences;
    /**
     * The dialog currently shown, or null. dismissDialog sets it to null, so a second dismiss does
     * nothing and reports nothing.
     */
    public Dialog mDialog;
    public String mSenderFriendlyName;
    public String mSessionId;
    /**
     * Used as the file text in the single-file message and sent as the DeviceUUID extra in the
     * agree-import broadcast.
     */
    public String mMessage;
    public String mTotalSizeString;
    public long mTotalBytes;
    /**
     * Picks the message form in buildMessage and is sent as FailedCount on refusal; 0 when the
     * intent has no count.
     */
    public int mFileCount = 0;
    public boolean mCheckboxChecked = false;// "do not ask again" checkbox state.
    public boolean mLastUserChoice = false;// saved "do not ask again" choice.
    /**
     * Holds the "direction" extra, which picks the dialog layout, the buttons, what each button
     * does and which response arguments are reported.
     */
    public String mDescription;
    public boolean mPermissionContactsDlgShowed = false;
    /**
     * Set by onClick before the activity finishes, so dismissDialog does not report a second
     * response; it is reset after every dismiss.
     */
    public boolean mUserClicked = false;

    /**
     * get receive confirm dialog's session id.
     * 
     * @param dialog the receive confirm dialog
     * @return the session id
     */
    public static String getSessionId(FtsReceiveConfirmDialog dialog) {
        // Static accessor so code that holds only the activity can read the session ID of the
        // transfer it confirms.
        return dialog.mSessionId;
    }

    /**
     * dismiss the dialog and finish the given activity
     * 
     * @param dialog the receive confirm dialog
     */
    public static void finishDialog(FtsReceiveConfirmDialog dialog) {
        dialog.finishActivity();
    }

    /**
     * custom set the state of the check box
     * 
     * @param dialog the receive confirm dialog
     * @param checkboxChecked the state of the check box
     * @return the state that was set
     */
    public static boolean updateCheckedState(FtsReceiveConfirmDialog dialog, boolean checkboxChecked) {
        // Stores the checkbox state. agreeReceive later turns it into the reported result code,
        // and onClick saves it when the user accepts a share.
        dialog.mCheckboxChecked = checkboxChecked;
        return checkboxChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring saved state can throw, for example from a bad parcelable. Each failure
        // finishes and returns before the receiver is registered, so the unregister in onDestroy
        // throws IllegalArgumentException, which it catches.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException e) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError(TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            HwWifiDirectLog.logError(TAG, "onCreate Exception");
            finish();
            return;
        }

        // Must run before any dialog or content is attached to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // parse the intent
        Intent intent = getIntent();
        // Without an intent there is nothing to confirm, so the activity finishes before
        // registering the receiver or reading preferences.
        if (null == intent) {
            WiFiDirectFtUtils.finishActivitySafely(this);
            return;
        }
        parseIntent(intent);
        HwWifiDirectLog.logInfo(TAG, "onCreate() mFileCount=" + mFileCount + "  mTargetDevice="
                + mSenderFriendlyName + "  mTotalSizeString=" + mTotalSizeString);
        // Registration comes before the dialog is shown, so finish or timeout broadcasts that
        // arrive while the dialog is open are caught.
        registerReceiver();
        requestStoragePermission();

        mSharedPreferences = getApplicationContext().getSharedPreferences("receive_comfirm_dailog_user_choice",
                Context.MODE_PRIVATE);
        mLastUserChoice = mSharedPreferences.getBoolean("ReceiveComfirmDailogUserChoice",
                false);
        HwWifiDirectLog.logInfo(TAG, "User Last Open WiFi Reminder Choice is " + mLastUserChoice);

        // Only the two share directions can be accepted automatically; import requests and result
        // dialogs always show a dialog. agreeReceive then runs with mDialog null, so its final
        // dismiss reports nothing.
        if (("NormalShare".equals(mDescription)
                || "ShareContacts".equals(mDescription)) && mLastUserChoice) {
            agreeReceive();
        } else {
            HwWifiDirectLog.logInfo(TAG, "onCreate: show Dialog.");
            showDialog();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reuses the running activity for a new request. dismissDialog reports a response for the
        // old dialog if the user never clicked. Unlike onCreate, the new dialog is always shown
        // and the saved choice is not checked.
        super.onNewIntent(intent);
        // parse intent
        parseIntent(intent);

        // dismiss any dialog
        dismissDialog();

        // show dialog
        showDialog();
    }

    @Override
    public void onDestroy() {
        // A dialog that is still showing is dismissed here, so a destroy without a click still
        // reports a response.
        super.onDestroy();

        // dismiss any dialog
        dismissDialog();

        // unregister the receiver what has registered before
        if (mReceiver != null) {
            try {
                // Unregistering throws IllegalArgumentException when registration never happened,
                // as after an early return in onCreate or a failed registerReceiver.
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                HwWifiDirectLog.logError(TAG, "onDestroy unregisterReceiver failed");
            }
        }
    }

    /**
     * Opens the preference file lazily, because this can run when onCreate has not set it. commit
     * writes synchronously, so the next onCreate reads the new value.
     */
    public final void setSharedPreference(boolean userChoice) {
        HwWifiDirectLog.logInfo(TAG, "setSharedPreference");
        if (mSharedPreferences == null) {
            mSharedPreferences = getApplicationContext().getSharedPreferences(
                    "receive_comfirm_dailog_user_choice", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor conflictListenerEditor = mSharedPreferences.edit();
        conflictListenerEditor.putBoolean("ReceiveComfirmDailogUserChoice", userChoice);
        conflictListenerEditor.commit();
    }

    public final void dismissDialog() {
        // Acts only on a dialog that is showing. If no button was clicked, the dismissal counts as
        // a response and is reported with the arguments for import requests or for file transfers.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            if (!mUserClicked) {
                if ("ImportRequest".equals(mDescription)) {
                    ResultNotifier.reportReceiveResponse(this, 2, 1);
                } else {
                    ResultNotifier.reportReceiveResponse(this, 1, 1);
                }
            }
            mUserClicked = false;
        }
    }

    /**
     * parse the transfer parameters from the intent
     * 
     * @param intent the intent will be unresolved
      */
    public final void parseIntent(Intent intent) {
        // Missing extras fall back to defaults. A count of 0 makes buildMessage use the import
        // request text.
        mFileCount = IntentUtils.getIntExtra(intent, "TotalCount", 0);
        mSessionId = IntentUtils.getStringExtra(intent, "SessionID");
        mSenderFriendlyName = IntentUtils.getStringExtra(intent,
                "SenderFriendlyName");
        mMessage = IntentUtils.getStringExtra(intent, "Message");

        mTotalBytes = IntentUtils.getLongExtra(intent, "TotalBytes");
        // Turns the byte count into a readable size string in the activity's locale; buildMessage
        // uses it for both file message forms.
        mTotalSizeString = Formatter.formatFileSize(this, mTotalBytes);
        mDescription = IntentUtils.getStringExtra(intent, "direction");
        HwWifiDirectLog.logInfo(TAG, "mDescription = " + mDescription);
    }

    /**
     * With mFileCount 1 the message uses the sender name, mMessage and the size. With 3 it uses
     * the sender name, "3" formatted by NumberFormat in the default locale, and the size. With 0
     * or a negative count only the sender name goes into the import request text.
     */
    public final String buildMessage() {
        String fileCountMsg = null;
        if (mFileCount == 1) {
            fileCountMsg = String.format(Locale.ENGLISH, getResources().getString(
                    R.string.confirm_receive_single_file_message), mSenderFriendlyName, mMessage,
                    mTotalSizeString);
        } else if (mFileCount > 1) {
            fileCountMsg = String.format(Locale.ENGLISH, getResources().getString(
                    R.string.confirm_receive_multiple_files_message), mSenderFriendlyName,
                    NumberFormat.getInstance().format(mFileCount),
                    mTotalSizeString);
        } else {
            fileCountMsg = String.format(Locale.ENGLISH, getResources().getString(
                    R.string.confirm_import_request), mSenderFriendlyName);
        }
        return fileCountMsg;
    }

    /**
     * Each helper returns true when building failed, and showDialog then returns without showing
     * anything. The import progress dialog has no buttons and is closed by cancel or by the
     * timeout task. Every other direction, including null, gets the transfer dialog.
     */
    public final void showDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        // build dialog
        if ("ImportRequest".equals(mDescription)) {
            if (showImportRequestDialog(dlgBuilder)) {
                return;
            }
        } else if ("refuse".equals(mDescription)
                || "notSupportImport".equals(mDescription)) {
            if (buildRefuseDialog(dlgBuilder)) {
                return;
            }
        } else if ("importProgress".equals(mDescription)) {
            LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null == dialogInflater) {
                HwWifiDirectLog.logError(TAG, "showDialog/IMPORT_PROGRESS dialogInflater is null");
                return;
            }
            View layout = dialogInflater.inflate(R.layout.wifi_direct_import_progress, null);
            StringBuilder progressMsg = new StringBuilder(getString(R.string.import_wlan_change));
            TextView view = (TextView) layout.findViewById(R.id.import_wifi_message);
            view.setText(progressMsg);
            dlgBuilder.setView(layout);
            dlgBuilder.setOnCancelListener(this);
        } else {
            HwWifiDirectLog.logInfo(TAG, "mDescription = " + mDescription);
            setupTransferDialog(dlgBuilder);
        }

        // build dialog.
        showAlertDialog(dlgBuilder);
    }

    public final void showAlertDialog(AlertDialog.Builder dlgBuilder) {
        // Replaces any earlier dialog reference. show throws BadTokenException when the activity
        // window is no longer valid; the error is only logged and mDialog stays set.
        mDialog = dlgBuilder.create();
        // prevent touches outside dialog.
        mDialog.setCanceledOnTouchOutside(false);
        // show dialog.
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            HwWifiDirectLog.logError(TAG, "show dialog failed");
        }
        // run the timeout task after 30 seconds.
        if ("importProgress".equals(mDescription)) {
            // The timeout task is posted 30000 ms later on the main thread's looper, only for the
            // import progress dialog. Every showDialog call for that direction posts a new task.
            Handler mHandler = new Handler();
            DialogTimeoutTask dialogTimeoutTask = new DialogTimeoutTask(this);
            mHandler.postDelayed(dialogTimeoutTask, 30 * 1000);
        }
    }

    public final void registerReceiver() {
        if (mReceiver != null) {
            // Listens for four actions from any user, and only from senders that hold the app's
            // interface permission.
            IntentFilter filter = new IntentFilter("android.intent.action.RECEIVE_CONFIRM_DIALOG_FINISH");
            filter.addAction("android.intent.action.WIFI_FINISH_PROGRESS");
            filter.addAction("android.intent.action.FTC_SEARCH_TIMEOUT");
            filter.addAction("android.intent.action.RECEIVE_VCARD_TIMEOUT");
            try {
                ContextEx.registerReceiverAsUser(this, mReceiver, UserHandleEx.ALL,
                        filter, "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
            } catch (IllegalStateException e) {
                // A failed registration is only logged; the dialog still works, and onDestroy's
                // catch handles the unregister that follows.
                HwWifiDirectLog.logError(TAG, "registerBroadcastReceiver registerReceiverAsUser failed");
            } catch (NoExtAPIException e) {
                HwWifiDirectLog.logError(TAG, "registerBroadcastReceiver registerReceiverAsUser failed");
            }
        }
    }

    /**
     * The first request opens the system manager permission screen and its answer arrives in
     * onActivityResult. After the flag is set, the standard runtime request is used instead and
     * its answer arrives in onRequestPermissionsResult. Both paths use request code 1000. This
     * method only reads the flag; onActivityResult writes it.
     */
    public final void requestContactsPermission() {
        HwWifiDirectLog.logInfo(TAG, "requestPermissionForContacts ");
        mPermissionSharedPreferences = getApplicationContext().getSharedPreferences(
                "system_manager_permission_dailog_show", Context.MODE_PRIVATE);

        mPermissionContactsDlgShowed = mPermissionSharedPreferences
                .getBoolean("SystemManagerPermissionForContacts", false);
        HwWifiDirectLog.logInfo(TAG, "mIsPermissionContactsDlgShowed = "
                + mPermissionContactsDlgShowed);
        // If starting the system manager screen fails, the error is only logged and the flag stays
        // false.
        if (!mPermissionContactsDlgShowed) {
            HwWifiDirectLog.logInfo(TAG, "First time show SystemManager permission Dialog.");
            // send the intent to system manager
            Intent intent = new Intent("huawei.intent.action.REQUEST_MULTI_PERMISSIONS");
            intent.setPackage("com.huawei.systemmanager");
            String[] permissions = new String[]{
                    Manifest.permission.READ_CONTACTS
            };
            intent.putExtra("KEY_HW_PERMISSION_ARRAY", permissions);
            try {
                startActivityForResult(intent, 1000);
            } catch (ActivityNotFoundException e) {
                HwWifiDirectLog.logError(TAG, "checkAndRequestPermission failed");
            } catch (SecurityException e) {
                HwWifiDirectLog.logError(TAG, "checkAndRequestPermission failed");
            } catch (Exception e) {
                HwWifiDirectLog.logError(TAG, "checkAndRequestPermission: Exception");
            }
        } else {
            HwWifiDirectLog.logWarn(TAG,
                    "SystemManager permission dlg showed.Requested READ_CONTACTS permissions via google");
            String[] permissions = new String[] {
                Manifest.permission.READ_CONTACTS
            };
            requestPermissions(permissions, 1000);
        }
    }

    public final void requestStoragePermission() {
        HwWifiDirectLog.logInfo(TAG, "requestPermissionForStorage.");
        // Uses request code 0, which onRequestPermissionsResult ignores, so the dialog flow does
        // not wait on this answer.
        int hasWriteStoragePerm = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePerm != PackageManager.PERMISSION_GRANTED) {
            String [] perms = new String [] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            try {
                requestPermissions(perms, 0);
            } catch (SecurityException e) {
                HwWifiDirectLog.logError(TAG, "request storage permission failed");
            }
        }
    }

    public final void sendAgreeImportBroadcast() {
        Intent intent = new Intent("android.intent.action.AGREE_IMPORT");
        // The receiving side gets the sender's message text as the device identifier, together
        // with the session ID.
        intent.putExtra("DeviceUUID", mMessage);
        intent.putExtra("SessionID", mSessionId);
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1000 is handled. Every result code, after being logged, takes the same path
        // below, so the result of the system manager screen is not trusted by itself.
        if (requestCode == 1000) {
            if (resultCode == 101) { // RESULT_CODE_GRANTED
                HwWifiDirectLog.logInfo(TAG, "onActivityResult: RESULT_CODE_GRANTED");
            } else if (resultCode == 100) { // RESULT_CODE_SETTINGS
                HwWifiDirectLog.logInfo(TAG, "onActivityResult: RESULT_CODE_SETTINGS");
            } else if (resultCode == RESULT_CANCELED) {
                HwWifiDirectLog.logError(TAG, "onActivityResult: RESULT_CANCELED, Exception Exit.");
            } else {
                HwWifiDirectLog.logError(TAG, "onActivityResult: Exception Exit.");
            }

            // Once this flag is set, later contacts requests skip the system manager screen and
            // use the standard runtime request.
            if (mPermissionSharedPreferences == null) {
                mPermissionSharedPreferences = getApplicationContext().getSharedPreferences(
                        "system_manager_permission_dailog_show", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor conflictListenerEditor = mPermissionSharedPreferences.edit();
            conflictListenerEditor.putBoolean("SystemManagerPermissionForContacts", true);
            conflictListenerEditor.commit();

            // If the permission is still missing, the runtime request gives the final answer in
            // onRequestPermissionsResult. If it is granted, the import is agreed and the activity
            // closes here.
            int hasRequested1 = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (hasRequested1 != PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog.logInfo(TAG, " Requested read contacts permissions");
                String[] permissions = new String[]{
                        Manifest.permission.READ_CONTACTS
                };
                requestPermissions(permissions, 1000);
            } else {
                sendAgreeImportBroadcast();
                finishActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
      int requestCode, String[]permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays. The method returns without finishing, so
        // the activity stays open.
        if (grantResults.length == 0) {
            HwWifiDirectLog.logError(TAG, "onRequestPermissionsResult : grantResults.length is 0");
            return;
        }
        if (requestCode == 1000) {
            // Only READ_CONTACTS is requested with code 1000, so the first entry is the whole
            // answer. The activity finishes whether or not permission was granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog.logInfo(TAG, "onRequestPermissionsResult startAddFile");
                sendAgreeImportBroadcast();
            } else {
                HwWifiDirectLog.logError(TAG, "onRequestPermissionsResult response permission denied.");
            }
            finishActivity();
        }
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set first so that the finishActivity below does not report the click a second time as a
        // dismissal.
        mUserClicked = true;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A refuse result dialog has only an OK button, so accepting it just closes the
                // activity.
                if ("refuse".equals(mDescription)) {
                    finishActivity();
                    break;
                }
                // Only the share directions save the checkbox. For example, accepting with the box
                // checked makes the next NormalShare or ShareContacts request accept
                // automatically.
                if ("NormalShare".equals(mDescription)
                        || "ShareContacts".equals(mDescription)) {
                    setSharedPreference(mCheckboxChecked);
                }
                agreeReceive();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // The only button of the not-supported dialog is the negative OK, so it closes
                // without refusing. Other negative clicks refuse, and the share directions also
                // clear the saved auto-accept.
                if (!"notSupportImport".equals(mDescription)) {
                    if ("NormalShare".equals(mDescription)
                            || "ShareContacts".equals(mDescription)) {
                        setSharedPreference(false);
                    }

                    sendRefuseBroadcast();
                }
                finishActivity();
                break;

            default:
                break;
        }
    }

    public final void sendRefuseBroadcast() {
        HwWifiDirectLog.logInfo(TAG, "refuseReceiveFiles() mFileCount = " + mFileCount);

        // Reports the refusal with the arguments for import requests or for file transfers, then
        // broadcasts the session and how many files failed (0 for imports).
        if ("ImportRequest".equals(mDescription)) {
            ResultNotifier.reportReceiveResponse(this, 2, 1);
        } else {
            ResultNotifier.reportReceiveResponse(this, 1, 1);
        }

        Intent intent = new Intent("android.intent.action.REFUSE_RECEIVE_FILES");
        intent.putExtra("SessionID", mSessionId);
        intent.putExtra("FailedCount", mFileCount);
        sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
    }

    public final void agreeReceive() {
        // When contacts permission is missing, requestContactsPermission starts and the method
        // returns without finishing. The permission callbacks then send the agree-import broadcast
        // and close the activity.
        if ("ImportRequest".equals(mDescription)) {
            ResultNotifier.reportReceiveResponse(this, 2, 0);
            final String systemVersion = android.os.Build.VERSION.CODENAME;
            HwWifiDirectLog.logInfo(TAG, "Build.VERSION.CODENAME = " + systemVersion);
            // Either the codename or an SDK level of 23 or higher starts the runtime permission
            // check.
            if ("MNC".equals(systemVersion) || Build.VERSION.SDK_INT >= 23) {
                int hasRequested = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                if (hasRequested != PackageManager.PERMISSION_GRANTED) {
                    requestContactsPermission();
                    return;
                } else {
                    HwWifiDirectLog.logInfo(TAG, "It had read contacts permissions");
                }
            }
            sendAgreeImportBroadcast();
        } else {
          // The result code is 1 when the box is checked or a saved choice exists. For example, an
          // automatic accept from onCreate has mCheckboxChecked false but mLastUserChoice true,
          // and reports 1.
          int resultCode = mCheckboxChecked ? 1 : 0;
          if (mLastUserChoice) {
              resultCode = 1;
          }
          ResultNotifier.reportAgreeState(this, 1, 0, resultCode);
          Intent intent = new Intent("android.intent.action.AGREE_RECEIVE_FILES");
          intent.putExtra("SessionID", mSessionId);
          sendBroadcastAsUser(intent, UserHandleEx.getUserHandle(-2),
                  "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        }
        finishActivity();
    }

    /**
     * dismiss the dialog and finish activity
     */
    public final void finishActivity() {
        // The dialog is dismissed before the activity finishes, so a pending unclicked response is
        // reported first.
        dismissDialog();
        WiFiDirectFtUtils.finishActivitySafely(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A back or menu key release closes the activity without setting mUserClicked, so
        // dismissDialog reports it as an unclicked response. Returning false still lets the dialog
        // handle the key.
        if (FileTransferUi.isBackOrMenuKeyUp(keyCode, event)) {
            // simulate dialog cancel operation
            finishActivity();
        }

        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as back on the import progress dialog, closes the activity the same way,
        // without marking a click.
        finishActivity();
    }

    public final void setupTransferDialog(AlertDialog.Builder dlgBuilder) {
        // Create "do not ask again" selection.
        View layout = View.inflate(this, R.layout.checkbox, null);
        CheckBox mCheckBox = (CheckBox) layout.findViewById(R.id.checkbox);
        mCheckBox.setOnCheckedChangeListener(new ReceiveConfirmCheckListener(this));
        mCheckBox.setChecked(false);
        mCheckboxChecked = false;
        TextView mTextView = (TextView) layout.findViewById(R.id.content_Message);
        mTextView.setText(buildMessage());
        // Build the dialog.
        dlgBuilder.setTitle(R.string.transfer_file_title);
        dlgBuilder.setPositiveButton(R.string.accept_receive_files, this);
        dlgBuilder.setNegativeButton(R.string.decline_receive_files, this);
        dlgBuilder.setOnKeyListener(this);
        dlgBuilder.setOnCancelListener(this);
        dlgBuilder.setView(layout);
    }

    /**
     * Returns true only when inflating fails, which tells showDialog to skip showing. The two
     * buttons send clicks to onClick, and keys go to onKey.
     */
    public final boolean showImportRequestDialog(AlertDialog.Builder dlgBuilder) {
        dlgBuilder.setTitle(R.string.phone_book_request);
        LayoutInflater dlgInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == dlgInflater) {
            HwWifiDirectLog.logError(TAG, "showDialog/IMPORT_REQUEST dialogInflater is null");
            return true;
        }
        View layout = dlgInflater.inflate(R.layout.wifi_direct_result_dialog, null);
        if (null == layout) {
            HwWifiDirectLog.logError(TAG, "showDialog/IMPORT_REQUEST layout is null");
            return true;
        }
        StringBuilder importRequestMsg = new StringBuilder(buildMessage());
        TextView view = (TextView) layout.findViewById(R.id.resultMessage);
        view.setText(importRequestMsg.toString());
        dlgBuilder.setView(layout);
        dlgBuilder.setPositiveButton(R.string.agree_import, this);
        dlgBuilder.setNegativeButton(R.string.cancel_import, this);
        dlgBuilder.setOnKeyListener(this);
        return false;
    }

    /**
     * A refuse result gets only a positive OK, which onClick treats as finish only. The
     * not-supported result gets only a negative OK, which closes without a refuse broadcast.
     * Returns true only when inflating fails.
     */
    public final boolean buildRefuseDialog(AlertDialog.Builder dlgBuilder) {
        dlgBuilder.setTitle(R.string.import_title_change);
        LayoutInflater dlgInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == dlgInflater) {
            HwWifiDirectLog.logError(TAG, "showDialog/REFUSE dialogInflater is null");
            return true;
        }
        View layout = dlgInflater.inflate(R.layout.wifi_direct_result_dialog, null);
        if (null == layout) {
            HwWifiDirectLog.logError(TAG, "showDialog/REFUSE layout is null");
            return true;
        }
        TextView view = (TextView) layout.findViewById(R.id.resultMessage);
        if ("refuse".equals(mDescription)) {
            view.setText(getString(R.string.str_Refuse_Import_Receiver_WLAN_Import_Failure,
                    mSenderFriendlyName));
            dlgBuilder.setPositiveButton(R.string.confirm_button_text, this);
        } else {
            view.setText(getString(R.string.str_Not_Support_Import_WLAN_Import_Failure,
                    mSenderFriendlyName));
            dlgBuilder.setNegativeButton(R.string.confirm_button_text, this);
        }
        dlgBuilder.setView(layout);
        dlgBuilder.setOnKeyListener(this);
        return false;
    }
}
