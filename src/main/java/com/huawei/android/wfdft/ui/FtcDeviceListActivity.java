/*
 * Shows nearby Wi-Fi Direct peers and the transfer endpoints reported by the bound FtcService, and
 * starts a file share to whichever entry the user taps. onCreate parses the sharing intent into
 * shareUriList (or an import marker), queues storage and location permission requests, opens the
 * P2P channel and builds the preference list; onResume then binds the service when a P2P group
 * exists and searches either the service or P2P discovery. Broadcasts, service callbacks, dialog
 * listeners and helper threads come back in through the static accessors at the top. The flags
 * wifiP2pSearching, paused, importRequest and pendingSend decide which path runs. A tap on an
 * unconnected peer starts a P2P connection and closes the screen, while a tap on a service
 * endpoint hands selectedDeviceItem and shareFilePathList to a TransferRequestThread.
 */
package com.huawei.android.wfdft.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.common.WifiP2pPeer;
import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.uikit.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.WindowStyleHelper;
import unnamed.FileTransferUi;
import unnamed.FtcCheckChangeListener;
import unnamed.BundleUtils;
import unnamed.FtcDialogClickListener;
import unnamed.FtcDeviceDialogClickListener;
import unnamed.ClickTracker;
import unnamed.DeviceListDiscoverPeersListener;
import unnamed.AppContextHolder;
import unnamed.WindowInsetsListener;
import unnamed.NavigationClickListener;
import unnamed.ConnectActionListener;
import unnamed.GetDeviceRunnable;
import unnamed.HwWifiDirectLog;
import unnamed.DisconnectDeviceActionListener;
import unnamed.ResetGroupClickListener;
import unnamed.IntentUtils;
import unnamed.FinishOnClickListener;
import unnamed.IDeviceItemCallback;
import unnamed.FtcMessageHandler;
import unnamed.P2pStateReceiver;
import unnamed.PermissionHelper;
import unnamed.DeviceListStub;
import unnamed.FtcServiceConnection;
import unnamed.DeviceListCancelListener;
import unnamed.DeviceInfo;
import unnamed.DeviceDialogCancelListener;
import unnamed.ResultNotifier;
import unnamed.CancelShareClickListener;
import unnamed.TurnOnClickListener;
import unnamed.WifiSwitchCancelListener;
import unnamed.WiFiDirectFtUtils;
import unnamed.ITransferService;
import unnamed.DeviceListRefreshThread;
import unnamed.TransferRequestThread;
import unnamed.ToastHelper;

public class FtcDeviceListActivity extends PreferenceActivity implements WifiP2pManager.PeerListListener,
        View.OnClickListener {
    /**
     * Bundle key under which restorePeerState looks for a saved WifiP2pDevice; when one is found,
     * selectedPeer is rebuilt from it before the preference list is created.
     */
    public static final String BUNDLE_KEY_SELECTED_PEER_STATE = "PEER_STATE";

    private static final String LOG_TAG = "FtcDeviceListActivity";

    /**
     * Dialog ids handled by onCreateDialog: the progress dialog while the share list is built, the
     * Wi-Fi turn-on prompt, and the continue-share question that onPeersAvailable raises when more
     * than one peer reports CONNECTED.
     */
    private static final int DIALOG_PROGRESS = 1;

    private static final int DIALOG_WIFI_SWITCH = 2;

    private static final int DIALOG_CONFIRM_SHARE = 3;

    /**
     * Handler message codes: 78 is sent three minutes after a connect attempt, 79 goes out each
     * time the file-list thread is started with storage permission, and 80 two minutes after each
     * search start.
     */
    private static final int MESSAGE_INITIATION_ERROR = 78;

    private static final int MESSAGE_OPEN_WIFI_SELECT_FILE = 79;

    private static final int MESSAGE_P2P_STATUE_CHANGE = 80;

    /**
     * Used both as preference counts and positions and, in hasWifiDevice, as the exact number of
     * differing characters that makes two keys count as the same device.
     */
    private static final int PEER_INDEX_ZERO = 0;

    private static final int PEER_INDEX_ONE = 1;

    /**
     * Upper bound for ACTION_SEND_MULTIPLE: 1000 URIs are accepted, while 1001 make
     * handleIncomingIntent return false, so onCreate shows the maximum-items toast and finishes.
     */
    private static final int MAX_FILE_NUMBER = 1000;

    /**
     * One request code serves both the system manager permission screen, answered in
     * onActivityResult, and the runtime permission request, answered in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_MULTI_PERMISSIONS = 3333;

    private static final String ACTION_REQUEST_MULTI_PERMISSIONS = "huawei.intent.action.REQUEST_MULTI_PERMISSIONS";

    /**
     * Result codes of the permission screen; they are only logged, because onActivityResult checks
     * the real grant with checkSelfPermission afterwards.
     */
    private static final int RESULT_CODE_GRANTED = 101;

    private static final int RESULT_CODE_SETTINGS = 100;

    /**
     * Timeouts in milliseconds: 120,000 for a P2P search and 180,000 before the connect error
     * message is delivered.
     */
    private static final int MILLIS_OF_TWO_MIN = 2 * 60 * 1000;

    private static final int MILLIS_OF_THREE_MIN = 3 * 60 * 1000;

    private static final String SYSTEMMANAGER_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Resource package prefix used to look up platform theme styles by name at runtime; a failed
     * lookup yields 0 and the theme is left as it is.
     */
    private static final String INFLATING_ANDROID_HWEXT = "androidhwext";

    /**
     * Keys from R.xml.wifi_p2p_settings: the peer category, the own-device group, and the
     * no-device entry that addNoDeviceFoundPreference compares against.
     */
    private static final String PREF_KEY_DEVICE_LIST = "available_device";

    private static final String PREF_KEY_MY_DEVICE = "my_device";

    private static final String PREF_KEY_NO_DEVICE = "no_device_found";

    /**
     * Masks part of a MAC address in logs: "aa:bb:cc:dd:ee:ff" becomes "aa:**:**:dd:ee:ff",
     * because the first match ":bb:cc:" uses up the colon that a second match would need at its
     * start.
     */
    private static final String PARSE_STRING_MATCHER = ":[\\w]{1,}:[\\w]{1,}:";

    private static final String REPLACE_STRING_MATCHER = ":**:**:";

    /**
     * Length of "/share"; setShareFilePath strips this many characters, so "/share/DCIM/a.jpg"
     * becomes "/DCIM/a.jpg".
     */
    private static final int SHARE_FILE_MIN_LENGTH = 6;

    private static final String SHARE_FOLDER_LOWERCASE_B = "/share";

    private static final String FILE_SCHEMATIC = "file";

    /**
     * Initial capacity of the StringBuilders that assemble the "Kind:path" entries of
     * shareFilePathList.
     */
    private static final int BUILDER_INIT = 1024;

    /**
     * This list is static, so it is shared by every instance of the activity. It is drained and
     * cleared at the end of onCreate; after onCreate, requestStoragePermission sends its request
     * at once.
     */
    public static final ArrayList pendingPermissions = new ArrayList(16);
    /**
     * Maps preferences added by addPeer to the endpoint the service reported; a tapped preference
     * found here sends at once instead of opening a new P2P connection.
     */
    private final HashMap peerItemMap = new HashMap();
    /**
     * Receives the delayed timeout and file-list messages posted by this class; it is built with
     * this activity.
     */
    Handler handler = new FtcMessageHandler(this);
    /**
     * Registered twice in addIntentFilter, once for the START_FTC_SERVICE action and once for the
     * P2P actions, and unregistered in onDestroy.
     */
    BroadcastReceiver p2pReceiver = new P2pStateReceiver(this);

    /**
     * Set by onFtcServiceConnected and cleared by onFtcServiceDisconnected; each remote call made
     * from this class checks it for null first.
     */
    public ITransferService ftcService;

    /**
     * Added to the service as a status listener when the connection comes up and removed again in
     * onDestroy.
     */
    IDeviceItemCallback ftcCallback = new DeviceListStub(this);

    ServiceConnection ftcServiceConnection = new FtcServiceConnection(this);

    /**
     * Null until initPreferences runs, which happens at the end of onCreate;
     * requestStoragePermission uses that to tell whether the permission queue will still be
     * drained.
     */
    private ProgressCategory peerCategory;

    private PreferenceGroup myDeviceGroup;

    /**
     * Endpoint chosen by sendFile; read back through getTransferTarget and by
     * startNotSupportedActivity, which takes its friendly name.
     */
    private DeviceItemParcelable selectedDeviceItem = null;

    /**
     * Holds "Kind:path" strings with the kinds "NormalShare", "ShareContacts" or "ImportRequest";
     * connectDevice and the transfer thread receive this same list, and prepareFileTransfer only
     * builds it while it is empty.
     */
    private ArrayList shareFilePathList = new ArrayList();

    /**
     * URIs accepted from the incoming intent; addShareFilePaths turns each of them into an entry
     * of shareFilePathList.
     */
    private ArrayList<Uri> shareUriList = new ArrayList<>();

    private RelativeLayout toolbarContainer;

    /**
     * Result of handleIncomingIntent: false makes onCreate toast and finish, makes onResume
     * finish, and makes onDestroy skip releasing the service and receiver.
     */
    private boolean supportedNumber = true;

    private WifiP2pManager wifiP2pManager;

    private WifiP2pManager.Channel channel = null;

    /**
     * Starts true so the first DISCOVERY_STOPPED broadcast restarts discovery once; every later
     * stop only updates the search button.
     */
    private boolean discoveryPending = true;

    private WifiP2pDevice p2pDevice;

    private String apkName = null;

    private WifiP2pPeer selectedPeer;

    /**
     * Starts true; while true, a connected P2P broadcast is handled as a disconnect and
     * removeAllDevices leaves the peer list untouched.
     */
    private boolean paused = true;

    private boolean destroyed = false;

    private HashMap deviceItemMap = new HashMap();

    /**
     * Loaded from shared preferences in requestStoragePermission; onActivityResult stores true
     * once the system manager screen has returned.
     */
    private boolean permissionRequested = false;

    private boolean wifiApOn = false;

    /**
     * Persisted answer of the Wi-Fi turn-on prompt, loaded in initWifiAndP2p and passed to
     * handleWifiState by onCreate and onResume.
     */
    private boolean wifiApReminderAgreed = false;

    private boolean serviceBound = false;

    /**
     * Last list from a PEERS_CHANGED broadcast; getAllDevice2 looks endpoints up by name in it
     * once peerChangedReceived is set.
     */
    private WifiP2pDeviceList peerList = new WifiP2pDeviceList();

    private boolean peerChangedReceived = false;

    /**
     * Set after handleWifiState(false) first shows the Wi-Fi switch dialog, so later calls on the
     * same activity do not show it again.
     */
    private boolean wifiCloseDialogShown = false;

    private boolean ftcServiceRunning = false;

    private boolean searchComplete = false;

    private boolean wifiRepeaterOn = false;

    /**
     * Set when a peer is tapped while another P2P group exists; the next addPeer call with a
     * non-null item sends the files to that item, closes the screen and clears the flag.
     */
    private boolean pendingSend = false;

    /**
     * Guards both registration and unregistration; it becomes true after the first registration
     * succeeds and before the second is attempted.
     */
    private boolean receiverRegistered = false;

    /**
     * Tells the end of onCreate whether the queued permissions go to requestPermissions together
     * with storage, or only to the location helper.
     */
    private boolean needStoragePermission = false;

    /**
     * Set when a contact URI is turned into a vCard; onBackPressed then deletes "android.vcf" from
     * the app's private files.
     */
    private boolean tempContactFile = false;

    private Thread deviceThread = null;

    private WifiManager wifiManager;

    private SharedPreferences systemManagerPrefs;

    private SharedPreferences userChoicePrefs;

    private boolean wifiP2pEnabled;

    private boolean wifiP2pSearching;

    private ConnectivityManager connectivityManager;

    private HwButton searchButton;

    private AlertDialog wifiSwitchDialog;

    private AlertDialog progressDialog;

    private Dialog dialog;

    /**
     * True for ACTION_MAIN intents; it suppresses the not-supported toast and makes connectToPeer
     * post the import notification.
     */
    private boolean importRequest = false;

    private AlertDialog shareConfirmDialog;

    /**
     * Name of the last CONNECTED peer or added endpoint; the disconnect dialog shows it.
     */
    private String logicalDeviceName = "";

    /**
     * Keeps the last NetworkInfo, so a connection broadcast without that extra is judged by the
     * previous value.
     */
    private NetworkInfo networkInfo;

    private FaqTextPreference faqPreference;

    // Accessors used by the activity's handler, receiver, connection and listener classes.
    public static Handler getHandler(FtcDeviceListActivity activity) {
        // The static accessors below exist so other classes can reach private state without this
        // activity exposing fields; each one reads or writes exactly one member.
        return activity.handler;
    }

    public static void callAddShareFilePaths(FtcDeviceListActivity activity) {
        activity.addShareFilePaths();
    }

    public static void setWifiApOn(FtcDeviceListActivity activity, boolean isOn) {
        activity.wifiApOn = isOn;
    }

    public static boolean isWifiApOn(FtcDeviceListActivity activity) {
        return activity.wifiApOn;
    }

    public static void callSaveWifiApChoice(FtcDeviceListActivity activity, boolean isAgreed) {
        activity.saveWifiApChoice(isAgreed);
    }

    public static void callHandleWifiState(FtcDeviceListActivity activity, boolean isAgreed) {
        activity.handleWifiState(isAgreed);
    }

    public static void callRemoveGroup(FtcDeviceListActivity activity) {
        activity.removeGroup();
    }

    public static void callCancelConnect(FtcDeviceListActivity activity) {
        activity.cancelConnect();
    }

    public static void callShowNotSupportedToast(FtcDeviceListActivity activity) {
        activity.showNotSupportedToast();
    }

    public static WifiP2pManager getWifiP2pManager(FtcDeviceListActivity activity) {
        return activity.wifiP2pManager;
    }

    public static WifiP2pManager.Channel getChannel(FtcDeviceListActivity activity) {
        return activity.channel;
    }

    public static void setChannel(FtcDeviceListActivity activity, WifiP2pManager.Channel channel) {
        activity.channel = channel;
    }

    public static ITransferService getTransferService(FtcDeviceListActivity activity) {
        return activity.ftcService;
    }

    /**
     * Returns importRequest, the flag handleIncomingIntent sets for ACTION_MAIN intents.
     */
    public static boolean isWaitingForConnection(FtcDeviceListActivity activity) {
        return activity.importRequest;
    }

    public static DeviceItemParcelable getTransferTarget(FtcDeviceListActivity activity) {
        return activity.selectedDeviceItem;
    }

    public static void onTransferTargetInvalid(FtcDeviceListActivity activity) {
        // selectedDeviceItem must already be set by sendFile, since the dialog activity is given
        // its friendly name.
        activity.startNotSupportedActivity();
    }

    public static List getSendFileList(FtcDeviceListActivity activity) {
        // Returns the activity's own list object, so the caller reads and changes the same entries
        // this class builds.
        return activity.shareFilePathList;
    }

    /**
     * This device, as the last THIS_DEVICE_CHANGED broadcast reported it; its name is sent as the
     * sender name.
     */
    public static WifiP2pDevice getSelectedDevice(FtcDeviceListActivity activity) {
        return activity.p2pDevice;
    }

    public static void setP2pDevice(FtcDeviceListActivity activity, WifiP2pDevice device) {
        activity.p2pDevice = device;
    }

    public static void callRemoveDeviceByMessage(FtcDeviceListActivity activity, Message msg) {
        // msg.obj must be a DeviceItemParcelable; any other object is ignored by the called
        // method.
        activity.removeDeviceByMessage(msg);
    }

    public static void callAddDeviceByMessage(FtcDeviceListActivity activity, Message msg) {
        activity.addDeviceByMessage(msg);
    }

    public static void callStartGetDeviceThread(FtcDeviceListActivity activity) {
        activity.startGetDeviceThread();
    }

    public static void callGetAllDevice(FtcDeviceListActivity activity) {
        activity.getAllDevice2();
    }

    /**
     * The shared files are listed: the progress dialog that startAddFileThread showed goes.
     */
    public static void onFileListReady(FtcDeviceListActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    /**
     * The P2P search that startSearch began has run its two minutes.
     */
    public static void onSearchTimeout(FtcDeviceListActivity activity) {
        activity.searchComplete = true;
        activity.updateSearchMenu(false);
    }

    public static void onP2pStateChanged(FtcDeviceListActivity activity, boolean isEnabled) {
        // The new state is stored before handleP2pStateChanged reads it to decide whether peers
        // are requested.
        activity.wifiP2pEnabled = isEnabled;
        activity.handleP2pStateChanged();
    }

    public static void callOnPeersChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.onPeersChanged(intent);
    }

    public static void callOnP2pConnectionChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.onP2pConnectionChanged(intent);
    }

    public static void callOnDiscoveryChanged(FtcDeviceListActivity activity, Intent intent) {
        activity.onDiscoveryChanged(intent);
    }

    /**
     * FtcService announced its start: it is bound now that it runs.
     */
    public static void onFtcServiceStarted(FtcDeviceListActivity activity) {
        activity.ftcServiceRunning = true;
        activity.bindFtcService2();
    }

    /**
     * The bound service takes the list callback, then searches, which onResume could not do while
     * the service was not yet bound.
     */
    public static void onFtcServiceConnected(FtcDeviceListActivity activity, ITransferService service) {
        activity.ftcService = service;
        activity.serviceBound = true;
        try {
            service.addStatusListener(activity.ftcCallback);
        } catch (RemoteException e) {
            HwWifiDirectLog.logError(LOG_TAG, "addStatusListener failed");
        }
        activity.clearAndSearchDevice();
    }

    public static void onFtcServiceDisconnected(FtcDeviceListActivity activity) {
        // Dropping both fields makes later paths skip remote calls and skip unbindService.
        activity.ftcService = null;
        activity.serviceBound = false;
    }

    /**
     * Calls WifiManager.getWifiApState by reflection and returns -1 when the method is missing,
     * the call fails or the result is not an Integer; handleWifiState treats -1 as not tethering.
     */
    private int getWifiApState() {
        int state = -1;
        try {
            Method getState = WifiManager.class.getMethod("getWifiApState", new Class[] {});
            Object invoke = getState.invoke(wifiManager, new Object[] {});
            if (invoke instanceof Integer) {
                state = (Integer) invoke;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            HwWifiDirectLog.logError(LOG_TAG, "onWiFiDisableOperation getWifiApState");
        }
        return state;
    }

    private void initSystemServices() {
        // Get WiFiManager
        apkName = AppContextHolder.getContext().getString(R.string.apk_name);
        // The intent is parsed before the services are looked up, so supportedNumber is known when
        // onCreate decides whether to go on; each manager stays null if the lookup returns another
        // type.
        supportedNumber = handleIncomingIntent();
        Object object = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (object instanceof WifiManager) {
            wifiManager = (WifiManager) object;
        }
        // Get WifiP2pManager
        object = getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        if (object instanceof WifiP2pManager) {
            wifiP2pManager = (WifiP2pManager) object;
        }
        // Get ConnectivityManager
        object = getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (object instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) object;
        }
    }

    protected void startNotSupportedActivity() {
        // Opens FtsReceiveConfirmDialog in "notSupportImport" mode as a new task that clears any
        // existing instance above it, naming the selected endpoint.
        Intent intent = new Intent(this, FtsReceiveConfirmDialog.class);
        intent.putExtra("direction", "notSupportImport");
        intent.putExtra("SenderFriendlyName", selectedDeviceItem.getFriendlyName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ContextEx.startActivityAsUser(AppContextHolder.getContext(), intent, null, UserHandleEx.getUserHandle(-2));
        } catch (ActivityNotFoundException | NoExtAPIException ex) {
            HwWifiDirectLog.logError(LOG_TAG, "displayNoSupport startActivityAsUser failed");
        }
    }

    protected void showNotSupportedToast() {
        // No toast during an import request, while the access point is enabled, or while the Wi-Fi
        // switch dialog is showing.
        if (importRequest) {
            return;
        }
        String unsupport = getString(R.string.only_support_huawei_device_Toast);
        if (wifiManager != null && WifiManagerEx.isWifiApEnabled(wifiManager)) {
            unsupport = null;
        }
        boolean isShowingWifiDialog = false;
        if (wifiSwitchDialog != null && wifiSwitchDialog.isShowing()) {
            isShowingWifiDialog = true;
        }
        if (!isShowingWifiDialog && null != unsupport) {
            Toast.makeText(AppContextHolder.getContext(), unsupport, Toast.LENGTH_SHORT).show();
        }
    }

    private void removeDeviceByMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof DeviceItemParcelable) {
            // The endpoint's UDN is the key that addDeviceIfAbsent and getAllDevice2 give their
            // preferences, so it finds the entry they added.
            String currentKey = ((DeviceItemParcelable) obj).getUdn();
            Preference rmPreference = peerCategory.findPreference(currentKey);
            HwWifiDirectLog.logInfo(LOG_TAG, "removeDeviceByMessage remove" + rmPreference);
            if (rmPreference == null) {
                HwWifiDirectLog.logError(LOG_TAG, "removeDeviceByMessage rmPreference is null.");
                return;
            }
            peerCategory.removePreference(rmPreference);
            peerItemMap.remove(rmPreference);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape layout is left to a helper; in portrait the toolbar is padded by the status
        // bar dimension, or by the second notch-size value on a notched screen, and full screen is
        // cleared.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (toolbarContainer == null) {
            return;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferUi.adjustLandscapeLayout(toolbarContainer, this);
        } else {
            int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (HwNotchSizeUtil.hasNotchInScreen() && null != notchSize && notchSize.length > 1) {
                statusBarHeight = notchSize[1];
            }
            toolbarContainer.setPadding(0, statusBarHeight, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (searchButton != null) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupWindow runs before super.onCreate so the theme and window flags are in place before
        // any view is created.
        HwWifiDirectLog.setUiModuleTag(HwWifiDirectLog.getVersionName(this));
        setupWindow();
        try {
            // A saved state that cannot be restored, or any other failure in the superclass,
            // closes the activity at once instead of continuing with half-initialised state.
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException | IllegalArgumentException e) {
            HwWifiDirectLog.logError(LOG_TAG, "onCreate restore Activity failed");
            finish();
            return;
        } catch (Exception e) {
            HwWifiDirectLog.logError(LOG_TAG, "onCreate Exception");
            finish();
            return;
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "onCreate()");
        initSystemServices();
        // On Android 10 and later fine location is queued first; background location is queued
        // only when fine location is already granted.
        if (!PermissionHelper.getInstance().hasFineLocationPermission(FtcDeviceListActivity.this)
                && WiFiDirectFtUtils.isQOrLater()) {
            pendingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        } else if (!PermissionHelper.getInstance().hasBackgroundLocationPermission(FtcDeviceListActivity.this)
                && WiFiDirectFtUtils.isQOrLater()) {
            pendingPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "onCreate() mIsSupportedNumber = " + supportedNumber);
        // false comes from a missing intent or extras, or a multiple-share list that is absent or
        // holds more than 1000 URIs.
        if (supportedNumber) {
            initWifiAndP2p(savedInstanceState);
        } else {
            Toast.makeText(getApplicationContext(), R.string.maximum_items_message_Toast, Toast.LENGTH_SHORT).show();
            finish();
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Drains the queue filled above and by requestStoragePermission while the list did not
        // exist; with storage queued all entries go in one runtime request, otherwise only the
        // location helper asks.
        if (!pendingPermissions.isEmpty()) {
            String[] permission = (String[]) pendingPermissions.toArray(new String[pendingPermissions.size()]);
            HwWifiDirectLog.logInfo(LOG_TAG,
                    "requestPermissionForStorage mIsNeedRequestStoragePermission = " + needStoragePermission);
            if (needStoragePermission) {
                requestPermissions(permission, REQUEST_MULTI_PERMISSIONS);
            } else {
                PermissionHelper.getInstance().requestLocationPermission(FtcDeviceListActivity.this);
            }
            pendingPermissions.clear();
            needStoragePermission = false;
        }
    }

    private void setupWindow() {
        // set notch mode
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        // set theme
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setBackgroundDrawableResource(R.color.emui_color_subbg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        WiFiDirectFtUtils.setNavigationBarIconColor(this);
        new WindowStyleHelper(this).applyStyle(1);
        int theme = getResources().getIdentifier(
                INFLATING_ANDROID_HWEXT + ":style/Theme.Emui", null, null);
        if (theme != 0) {
            setTheme(theme);
        }
        // set title
        setTitle(getString(R.string.device_list_title));
        ToastHelper.setMessage(getString(R.string.wifi_p2p_menu_search_p));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Each dialog is created, shown at once and kept in a field so dismissDialogs, onResume
        // and onFileListReady can reach it; an unknown id yields null.
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_PROGRESS:
                builder.setView(inflater.inflate(R.layout.progress_diag, null));
                progressDialog = builder.create();
                // The progress dialog cannot be dismissed by touching outside it; only a cancel
                // reaches DeviceListCancelListener.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DeviceListCancelListener(this));
                progressDialog.show();
                return progressDialog;

            case DIALOG_WIFI_SWITCH:
                showWifiSwitchDialog(builder);
                return wifiSwitchDialog;

            case DIALOG_CONFIRM_SHARE:
                showContinueShareDialog(builder);
                return shareConfirmDialog;

            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage granted posts MESSAGE_OPEN_WIFI_SELECT_FILE without delay and builds the file
        // list; granted or not, location is requested next through the helper.
        HwWifiDirectLog.logInfo(LOG_TAG, "onRequestPermissionsResult : requestCode = " + requestCode);
        if (grantResults == null || permissions == null) {
            return;
        }
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            if (checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                Message msg = handler.obtainMessage(MESSAGE_OPEN_WIFI_SELECT_FILE);
                handler.sendMessageDelayed(msg, 0);
                startAddFileThread();
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "onRequest storagePermissionsResult response PERMISSION_DENIED.");
            }
            PermissionHelper.getInstance().requestLocationPermission(FtcDeviceListActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        HwWifiDirectLog.logInfo(LOG_TAG, "onActivityResult.");
        // After the system manager screen returns, it is recorded as shown so
        // requestStoragePermission skips it next time; a grant still missing falls back to the
        // runtime request with the same code.
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            if (resultCode == RESULT_CODE_GRANTED) {
                HwWifiDirectLog.logInfo(LOG_TAG, "onActivityResult: RESULT_CODE_GRANTED");
            } else if (resultCode == RESULT_CODE_SETTINGS) {
                HwWifiDirectLog.logInfo(LOG_TAG, "onActivityResult: RESULT_CODE_SETTINGS");
            } else {
                HwWifiDirectLog
                        .logError(
                                LOG_TAG,
                                resultCode == RESULT_CANCELED ? "onActivityResult: RESULT_CANCELED, Exception Exit."
                                        : "onActivityResult: Exception Exist.");
            }

            if (systemManagerPrefs == null) {
                systemManagerPrefs = getApplicationContext().getSharedPreferences(
                        "system_manager_permission_dailog_show", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor mSharedPreferencesEditor = systemManagerPrefs.edit();
            mSharedPreferencesEditor.putBoolean("SystemManagerPermissionForNormalShare", true);
            mSharedPreferencesEditor.commit();
            if (checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog
                        .logInfo(
                                LOG_TAG,
                                "requested WRITE_EXTERNAL_STORAGE permissions failed, Request again via GOOGLE interface.");
                requestPermissions(new String[] {
                    SYSTEMMANAGER_STORAGE_PERMISSION
                }, REQUEST_MULTI_PERMISSIONS);
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "request WRITE_EXTERNAL_STORAGE success ");
                Message msg = handler.obtainMessage(MESSAGE_OPEN_WIFI_SELECT_FILE);
                handler.sendMessageDelayed(msg, 0);
                startAddFileThread();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // deleteFile works relative to this app's private files directory.
        if (tempContactFile) {
            HwWifiDirectLog.logInfo(LOG_TAG, "onBackPressed delete temp file");
            deleteFile("android.vcf");
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Dialogs go first, destroyed stops getAllDevice2's loop, pendingSend is dropped, then the
        // callback, the binding and the receiver are released, but only when supportedNumber is
        // true, matching onResume where they were set up.
        HwWifiDirectLog.logInfo(LOG_TAG, "onDestroy: is called");

        PermissionHelper.getInstance().release();
        dismissDialogs();
        destroyed = true;
        pendingSend = false;
        if (supportedNumber) {
            if (null != ftcService) {
                try {
                    ftcService.removeStatusListener(ftcCallback);
                    if (serviceBound) {
                        unbindService(ftcServiceConnection);
                        serviceBound = false;
                    }
                } catch (RemoteException e) {
                    HwWifiDirectLog.logError(LOG_TAG, "unregisterCallback failed");
                }
            }

            if (receiverRegistered) {
                unregisterReceiver(p2pReceiver);
                receiverRegistered = false;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        HwWifiDirectLog.logInfo(LOG_TAG, "onNewIntent() intent = " + intent);
        // The share list is rebuilt for the new intent; if it is not supported, the following
        // onResume finishes the activity.
        setIntent(intent);
        shareFilePathList.clear();
        supportedNumber = handleIncomingIntent();
        if (supportedNumber && wifiManager != null && wifiManager.isWifiEnabled()) {
            prepareFileTransfer();
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "enter onOptionsItemSelected");
        // Up navigation behaves like back, so a temporary vCard file is deleted too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        HwWifiDirectLog.logInfo(LOG_TAG, "onPause()");
        // Marked first, so a connection broadcast arriving after this is handled as a disconnect.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Wi-Fi and repeater dialogs come first, then the progress dialog is shown again if one
        // was pending; with a supported intent the service state is checked, the service bound,
        // receivers registered, and a fresh list searched.
        checkWifiState();
        wifiRepeaterOn = isWifiRepeaterEnabled();
        if (wifiRepeaterOn) {
            showWifiBridgeDialog();
        }
        if (progressDialog != null) {
            WiFiDirectFtUtils.showDialogSafely(this, DIALOG_PROGRESS);
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "onResume()");
        // Refreshed before checkP2pAndServiceState and bindFtcService2 read it.
        ftcServiceRunning = WiFiDirectFtUtils.isFtcServiceRunning(AppContextHolder.getContext(),
                "com.huawei.android.wfdft.ftc.FtcService");
        if (supportedNumber) {
            checkP2pAndServiceState();
            bindFtcService2();
            if (!receiverRegistered) {
                addIntentFilter();
            }
            clearPeerList();
            // With a P2P group the endpoints come from the service; without one, P2P discovery
            // runs instead.
            if (DeviceInfo.isWiFiDirectConnected()) {
                HwWifiDirectLog.logInfo(LOG_TAG, "p2p is connected search controlPoint.");
                clearAndSearchDevice();
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "p2p is not connected search p2p device");
                startSearch();
            }
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    // A disabled Wi-Fi radio reuses the stored answer of the turn-on prompt
                    // instead of asking again.
                    handleWifiState(wifiApReminderAgreed);
                }
                return;
            }
            HwWifiDirectLog.logError(LOG_TAG, "onResume mWifiManager is null.");
            return;
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "onResume mIsSupportedNumber is false ");
        finish();
    }

    @Override
    public void onStop() {
        HwWifiDirectLog.logInfo(LOG_TAG, "onStop()");
        super.onStop();
    }

    private void addIntentFilter() {
        // The START_FTC_SERVICE registration requires the sender to hold the interface permission,
        // while the P2P actions need none; both register the same receiver for all users.
        if (supportedNumber) {
            IntentFilter p2pFilter = new IntentFilter();
            p2pFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
            p2pFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
            p2pFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
            p2pFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
            p2pFilter.addAction("android.net.wifi.p2p.DISCOVERY_STATE_CHANGE");
            IntentFilter ftcFilter = new IntentFilter();
            ftcFilter.addAction("android.wifidirect.action.START_FTC_SERVICE");
            try {
                ContextEx.registerReceiverAsUser(this, p2pReceiver, UserHandleEx.ALL, ftcFilter,
                        "com.huawei.android.wfdft.permission.ACCESS_INTERFACE", null);
                receiverRegistered = true;
                // If this second registration throws, receiverRegistered is already true and
                // onDestroy still unregisters the receiver once.
                ContextEx.registerReceiverAsUser(this, p2pReceiver, UserHandleEx.ALL, p2pFilter, null, null);
            } catch (IllegalStateException | NoExtAPIException e) {
                HwWifiDirectLog.logError(LOG_TAG, "addIntentFilter registerReceiverAsUser error.");
            }
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        HwWifiDirectLog.logInfo(LOG_TAG, "enter onPeersAvailable: mIsWifiP2pSearching = " + wifiP2pSearching);
        if (peers == null) {
            HwWifiDirectLog.logError(LOG_TAG, "onPeersAvailable peers is null");
            return;
        }
        if (!DeviceInfo.isWiFiDirectConnected() && wifiP2pSearching) {
            HwWifiDirectLog.logInfo(LOG_TAG, "onPeersAvailable: removeAllPeers");
            peerCategory.removeAll();
        }
        Collection deviceCollection = peers.getDeviceList();
        int count = 0;
        int availDeviceCount = 0;
        HwWifiDirectLog.logInfo(LOG_TAG, "deviceCollection.size() = " + deviceCollection.size());
        try {
            Iterator iterator = deviceCollection.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                WifiP2pDevice device = (WifiP2pDevice) iterator.next();
                if (device == null) {
                    continue;
                }
                if (device.status == WifiP2pDevice.CONNECTED) {
                    logicalDeviceName = device.deviceName;
                    availDeviceCount++;
                }
                WifiP2pPeer preference = new WifiP2pPeer(FtcDeviceListActivity.this, device);
                count++;
                StringBuilder builder = new StringBuilder();
                // The key comes from the MAC address: "aa:bb:cc:dd:ee:ff" gives the fixed prefix
                // followed by "AABBCCDDEEFF", so the same device keeps the same key between scans.
                String[] addressSplit = device.deviceAddress.split(":");
                for (String item : addressSplit) {
                    builder.append(item);
                }
                String keyString = "uuid:d85d0132-a132-14d1-8095-" + builder.toString().toUpperCase(Locale.ROOT);
                preference.setKey(keyString);
                DeviceItemParcelable item = new DeviceItemParcelable(device, keyString);
                if (!DeviceInfo.isWiFiDirectConnected() && wifiP2pSearching) {
                    // Recorded only in deviceItemMap, so hasWifiDevice sees P2P peers, but a tap
                    // on them connects rather than sends because peerItemMap does not hold them.
                    deviceItemMap.put(preference, item);
                    peerCategory.addPreference(preference);
                }
            }
            HwWifiDirectLog.logInfo(LOG_TAG, "the count is" + count);
        } catch (SecurityException se) {
            HwWifiDirectLog.logError(LOG_TAG, "onPeersAvailable get p2p device failed");
        } catch (Exception e) {
            HwWifiDirectLog.logError(LOG_TAG, "onPeersAvailable failed");
        }

        // More than one CONNECTED peer raises the continue-share dialog.
        if (availDeviceCount > 1) {
            WiFiDirectFtUtils.showDialogSafely(FtcDeviceListActivity.this, DIALOG_CONFIRM_SHARE);
        }
    }

    private void refreshSearchButton() {
        // The label follows the searching flag, and the button is usable only while P2P is
        // enabled.
        if (searchButton == null) {
            HwWifiDirectLog.logInfo(LOG_TAG, "refreshSearchButton mSearchButtonView is null");
            return;
        }
        if (wifiP2pSearching) {
            searchButton.setText(R.string.stop_button);
        } else {
            searchButton.setText(R.string.wifi_p2p_menu_search_p);
        }
        searchButton.setEnabled(wifiP2pEnabled);
    }

    private void addDeviceByMessage(Message msg) {
        DeviceItemParcelable item = null;
        Object obj = msg.obj;
        if (obj instanceof DeviceItemParcelable) {
            item = (DeviceItemParcelable) obj;
        }
        if (item == null) {
            HwWifiDirectLog.logError(LOG_TAG, "addDeviceByMessage item is null.");
            return;
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "mHandler ADD_DEVICEitem.getFriendlyName=" + item.getFriendlyName());
        // The own device and names starting with "WFDDEV" are never listed.
        if (WiFiDirectFtUtils.isMyselfDevice(item.getUdn()) || item.getFriendlyName().startsWith("WFDDEV")) {
            HwWifiDirectLog.logError(LOG_TAG, "addDeviceByMessage it is MyselfDevice.");
            return;
        }
        String head = null;
        String ip = DeviceInfo.getGroupOwnerIp();
        String remoteIpString = item.getDeviceIp();
        if (null == ip || null == remoteIpString) {
            HwWifiDirectLog.logError(LOG_TAG, "addDeviceByMessage head or deviceIp is null.");
            return;
        }
        head = ip;
        String deviceIp = remoteIpString;
        if (DeviceInfo.isWiFiDirectConnected() && (deviceIp.startsWith(head))) {
            peerCategory.removeAll();
            peerItemMap.clear();
            deviceItemMap.clear();
            addDeviceIfAbsent(item);
        }
    }

    /**
     * Compares the key character by character with each stored UDN over the shorter length; an
     * entry matches when exactly one position differs or the friendly names are equal, so "...A1"
     * against "...A2" matches, and the counter restarts at 0 for the next entry.
     */
    private boolean hasWifiDevice(String item, String deviceName) {
        if (item == null || deviceName == null) {
            HwWifiDirectLog.logError(LOG_TAG, "hasWifiDevice udn or name is null");
            return false;
        }
        char[] keyArray = item.toCharArray();
        if (deviceItemMap.size() == 0) {
            return false;
        }
        int counter = 0;
        for (Map.Entry entry : (Set<Map.Entry>) deviceItemMap.entrySet()) {
            char[] deviceKeyArray = ((DeviceItemParcelable) entry.getValue()).getUdn().toCharArray();
            for (int index = 0; index < keyArray.length && index < deviceKeyArray.length; index++) {
                if (keyArray[index] != deviceKeyArray[index]) {
                    counter++;
                }
            }
            if (counter != PEER_INDEX_ONE
                    && !deviceName.equals(((DeviceItemParcelable) entry.getValue()).getFriendlyName())) {
                counter = 0;
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The system manager screen is offered only the first time. Later calls, or an
     * ActivityNotFoundException, queue the runtime request for the end of onCreate; once the list
     * is set up, the runtime request is sent at once.
     */
    private void requestStoragePermission() {
        HwWifiDirectLog.logInfo(LOG_TAG, "requestPermissionForStorage .");
        systemManagerPrefs = getApplicationContext().getSharedPreferences("system_manager_permission_dailog_show",
                Context.MODE_PRIVATE);
        permissionRequested = systemManagerPrefs.getBoolean("SystemManagerPermissionForNormalShare", false);
        HwWifiDirectLog.logInfo(LOG_TAG, "SystemManager mIsPermissionNorShareShowed = " + permissionRequested);
        // The permission screen is opened in the system manager package with the storage
        // permission in its extras.
        if (!permissionRequested) {
            HwWifiDirectLog.logInfo(LOG_TAG, "First time show SystemManager permission Dialog.");
            Intent intent = new Intent(ACTION_REQUEST_MULTI_PERMISSIONS);
            intent.setPackage("com.huawei.systemmanager");
            intent.putExtra("KEY_HW_PERMISSION_ARRAY", new String[] {
                SYSTEMMANAGER_STORAGE_PERMISSION
            });
            try {
                startActivityForResult(intent, REQUEST_MULTI_PERMISSIONS);
                return;
            } catch (ActivityNotFoundException e) {
                HwWifiDirectLog.logError(LOG_TAG, "startActivityForResult failed");
            } catch (Exception e) {
                pendingPermissions.add(SYSTEMMANAGER_STORAGE_PERMISSION);
                needStoragePermission = true;
                HwWifiDirectLog.logError(LOG_TAG, "checkAndRequestPermission: Exception");
                return;
            }
        } else {
            HwWifiDirectLog.logInfo(LOG_TAG,
                    "SystemManager permission dlg showed.Requested WRITE_EXTERNAL_STORAGE permissions via google");
        }
        pendingPermissions.add(SYSTEMMANAGER_STORAGE_PERMISSION);
        needStoragePermission = true;
        // After onCreate has built the list, nothing drains the queue, so the request goes out now.
        if (peerCategory != null) {
            pendingPermissions.remove(SYSTEMMANAGER_STORAGE_PERMISSION);
            needStoragePermission = false;
            requestPermissions(new String[] {
                SYSTEMMANAGER_STORAGE_PERMISSION
            }, REQUEST_MULTI_PERMISSIONS);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceCategory, Preference preference) {
        // Every tap is counted and reported with result 3 before any check runs.
        ClickTracker.trackClick(getApplicationContext());
        ResultNotifier.notifyResult(FtcDeviceListActivity.this, 3);
        HwWifiDirectLog.logInfo(LOG_TAG, "onPreferenceTreeClick");
        if (null == preference) {
            HwWifiDirectLog.logError(LOG_TAG, "onPreferenceTreeClick preference is null.");
            return false;
        }
        if (preference instanceof WifiP2pPeer) {
            WifiP2pPeer peer = (WifiP2pPeer) preference;

            // Without storage permission no file list exists to send, so the tap does nothing.
            if (checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog.logWarn(LOG_TAG,
                        "onPreferenceTreeClick No WRITE_EXTERNAL_STORAGE permission, do not anything.");
                return false;
            }
            // A peer still invited or unavailable gets the cancel-connect dialog instead of a new
            // connection.
            if (peer.getDevice().status == WifiP2pDevice.INVITED
                    || peer.getDevice().status == WifiP2pDevice.UNAVAILABLE) {
                HwWifiDirectLog.logWarn(LOG_TAG, "onPreferenceTreeClick The device is not available ");
                dismissDialogs();
                showCancelConnectDialog(peer.getDevice());
                return false;
            }
            HwWifiDirectLog.logInfo(LOG_TAG, "onPreferenceTreeClick" + peerItemMap.containsKey(preference));
            if (peerItemMap.containsKey(preference)) {
                HwWifiDirectLog.logInfo(LOG_TAG,
                        "onPreferenceTreeClick: The selected device is connected,and it's ready to send files");
                // finish only schedules the close; the send still starts within this call.
                finish();
                FileTransferUi.onFileSendStarted();
                sendFile((DeviceItemParcelable) peerItemMap.get(preference));
                return true;
            }
            // true means another group exists and the send waits in pendingSend; otherwise the
            // superclass handles the tap after the connection was started.
            if (connectToPeer(preference)) {
                return false;
            } else {
                return super.onPreferenceTreeClick(preferenceCategory, preference);
            }
        }
        HwWifiDirectLog.logError(LOG_TAG, "onPreferenceTreeClick preference instanceof wifiP2pPeer failed.");
        return false;
    }

    private boolean connectToPeer(Preference preference) {
        // Returns true only when a group already exists. Otherwise it remembers the peer, replaces
        // the connecting notification, closes the screen, connects, and schedules
        // MESSAGE_INITIATION_ERROR after 180,000 ms.
        if (preference instanceof WifiP2pPeer) {
            HwWifiDirectLog.logInfo(LOG_TAG, "onPreferenceTreeClick WiFiDirectFtNetwork.isWiFiDirectConnected() =  "
                    + DeviceInfo.isWiFiDirectConnected());
            if (DeviceInfo.isWiFiDirectConnected()) {
                HwWifiDirectLog
                        .logInfo(LOG_TAG,
                                "onPreferenceTreeClick:selected device is not connected, other device is connected");
                pendingSend = true;
                paused = false;
                return true;
            }
            HwWifiDirectLog.logInfo(LOG_TAG,
                    "onPreferenceTreeClick The selected device is not connected, try to connect first");
            selectedPeer = (WifiP2pPeer) preference;
            FileTransferUi.cancelNotification(101);
            FileTransferUi.cancelNotification(203);
            finish();
            if (importRequest) {
                FileTransferUi.notifyImportRequest();
            }
            FileTransferUi.showNotification(FileTransferUi.connectingMessage, 101,
                    selectedPeer.getDevice().deviceName, R.string.notification_connecting_title);
            connectDevice(selectedPeer.getDevice());
            handler.sendEmptyMessageDelayed(MESSAGE_INITIATION_ERROR, MILLIS_OF_THREE_MIN);
        }
        return false;
    }

    /**
     * Synchronized on the activity, so two callers run it one after the other; each endpoint
     * becomes a CONNECTED preference keyed by its UDN.
     */
    private synchronized void getAllDevice2() {
        ArrayList deviceItems = null;
        HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice()");
        if (null == ftcService) {
            HwWifiDirectLog.logError(LOG_TAG, "getAllDevice() mFtcService is null.");
            return;
        }
        try {
            List tempDeviceItems = ftcService.getSessions();
            // Anything but an ArrayList, null included, ends the call without touching the list.
            if (tempDeviceItems instanceof ArrayList) {
                deviceItems = (ArrayList) tempDeviceItems;
            } else {
                return;
            }
            HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice() Available ControlPoint size ="
                    + deviceItems.size() + " from UPNP ");

        } catch (RemoteException e) {
            HwWifiDirectLog.logError(LOG_TAG, "getAllDevice():Exception for RPC ");
            return;
        }
        Iterator deviceIterator = deviceItems.iterator();
        DeviceItemParcelable item = null;
        // Checking destroyed on each pass stops the loop once onDestroy has run.
        while (!destroyed && deviceIterator.hasNext()) {
            item = (DeviceItemParcelable) deviceIterator.next();
            String deviceKey = item.getUdn();
            if (item.getFriendlyName().startsWith("WFDDEV") || WiFiDirectFtUtils.isMyselfDevice(deviceKey)) {
                continue;
            }
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceName = item.getFriendlyName();
            device.primaryDeviceType = WiFiDirectFtUtils.getPrimaryDeviceType2(item.getDeviceType());
            boolean isDerviceConnected = false;
            device.status = WifiP2pDevice.CONNECTED;
            // After a PEERS_CHANGED broadcast the endpoint is matched by name against the last
            // peer list: CONNECTED marks it connected, any other status removes its preference; a
            // true result from removePeerByKey ends the whole scan.
            if (isPeerChangedAction()) {
                Collection deviceList = getPeerList().getDeviceList();
                Iterator it = deviceList.iterator();
                while (it.hasNext()) {
                    WifiP2pDevice p2pPeer = (WifiP2pDevice) it.next();
                    if (p2pPeer.deviceName.equals(device.deviceName)) {
                        if (p2pPeer.status == WifiP2pDevice.CONNECTED) {
                            isDerviceConnected = true;
                            break;
                        } else if (removePeerByKey(deviceKey)) {
                            return;
                        }
                        break;
                    }
                }
            }
            WifiP2pPeer p2pPreference = new WifiP2pPeer(this, device);
            p2pPreference.setKey(deviceKey);
            // Skipped when hasWifiDevice finds it, which also covers P2P peers listed by
            // onPeersAvailable.
            if (hasWifiDevice(deviceKey, item.getFriendlyName())) {
                continue;
            }
            HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice isWiFiDirectConnected = "
                    + DeviceInfo.isWiFiDirectConnected());
            addConnectedDevice(item, device, isDerviceConnected, p2pPreference);
        }
    }

    private boolean removePeerByKey(String deviceKey) {
        // Removes the preference under this key from the category and from peerItemMap; it returns
        // false after a removal or when the key is absent.
        if (peerCategory.findPreference(deviceKey) != null) {
            Preference rmPreference = peerCategory.findPreference(deviceKey);
            HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice -remove-" + rmPreference);
            if (rmPreference == null) {
                HwWifiDirectLog.logError(LOG_TAG, "getAllDevice rmPreference is null.");
                return true;
            }
            peerCategory.removePreference(rmPreference);
            peerItemMap.remove(rmPreference);
        }
        return false;
    }

    private void addConnectedDevice(DeviceItemParcelable item, WifiP2pDevice device, boolean isDerviceConnected,
            WifiP2pPeer p2pPreference) {
        // Adds only while a group exists and the endpoint IP text begins with the group owner IP;
        // before any PEERS_CHANGED broadcast every such endpoint is added, afterwards only those
        // matched as CONNECTED.
        if (!DeviceInfo.isWiFiDirectConnected()) {
            HwWifiDirectLog.logError(LOG_TAG, "WiFiDirect is not Connected");
            return;
        }
        String head = DeviceInfo.getGroupOwnerIp();
        if (head != null && item.getDeviceIp().startsWith(head)) {
            HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice mIsWifiP2pPeersChangedAction "
                    + isPeerChangedAction());
            HwWifiDirectLog.logInfo(LOG_TAG, "getAllDevice isPeerConnected " + isDerviceConnected);
            if (!isPeerChangedAction()) {
                addPeer(p2pPreference, item);
                logicalDeviceName = device.deviceName;
                HwWifiDirectLog.logInfo(LOG_TAG, "Add logical device " + device.deviceName);
            } else if (isDerviceConnected) {
                addPeer(p2pPreference, item);
            }
        }
    }

    private void startGetDeviceThread() {
        // A new thread is created on each call; the field keeps only the latest one.
        deviceThread = new Thread(new GetDeviceRunnable(this));
        deviceThread.setName("GetDeviceThread");
        deviceThread.start();
    }

    private boolean handleIncomingIntent() {
        Bundle localBundle = null;
        HwWifiDirectLog.logInfo(LOG_TAG, "getFilePathList()");
        String errorMsg = null;
        // Returns false only for a missing intent, missing extras, or a multiple-share list that
        // is absent or longer than 1000; every other path returns true, errors included.
        if (getIntent() == null) {
            HwWifiDirectLog.logError(LOG_TAG, "getFilePathList() getIntent is null.");
            return false;
        }
        localBundle = getIntent().getExtras();
        if (localBundle == null) {
            HwWifiDirectLog.logError(LOG_TAG, "getFilePathList(): localBundle is null");
            return false;
        }
        // shareUriList is rebuilt for every intent. shareFilePathList is cleared here only for
        // ACTION_MAIN; onNewIntent clears it before calling.
        shareUriList.clear();
        String action = IntentUtils.getAction(getIntent());
        if (Intent.ACTION_SEND.equals(action)) {
            // A stream URI is taken first; only when it is absent does plain text become a
            // generated HTML page.
            errorMsg = "getParcelableArrayList exception";
            try {
                Uri gotUri = (Uri) localBundle.getParcelable(Intent.EXTRA_STREAM);
                if (gotUri == null) {
                    CharSequence gotString = BundleUtils.getCharSequence(localBundle, Intent.EXTRA_TEXT);

                    if (null != gotString) {
                        gotUri = createShareFile(this,
                                gotString);
                        // The page is this app's own file, which the checks below refuse for a
                        // shared URI; addShareFilePaths accepts it by its name.
                        if (gotUri != null) {
                            shareUriList.add(gotUri);
                        }
                        return true;
                    }
                }
                // A stream URI failing either check is left out, yet the intent still counts as
                // supported and no entry is produced for it.
                if ((WiFiDirectFtUtils.isShareableUri(gotUri) && WiFiDirectFtUtils.isValidUri(gotUri))) {
                    shareUriList.add(gotUri);
                }
                return true;
            } catch (BadParcelableException e) {
                errorMsg = "getFilePathList bundle get data failed";
            } catch (Exception e) {
                // the default error message is logged below
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // handleSendMultiple returns true on failure, hence the negation.
            return !handleSendMultiple(localBundle);
        } else if (Intent.ACTION_MAIN.equals(action)) {
            // An import request replaces the list with one entry: extra "abc" gives
            // "ImportRequest:abc", and a null value is appended as the text "null".
            importRequest = true;
            String gotExtra = BundleUtils.getString(localBundle, "wifiImportRequest");

            HwWifiDirectLog.logInfo(LOG_TAG, "getFilePathList ACTION_MAIN mShareFilePathList.clear() ");
            shareFilePathList.clear();
            StringBuilder buffer = new StringBuilder(BUILDER_INIT);
            buffer.append("ImportRequest").append(":").append(gotExtra);
            shareFilePathList.add(buffer.toString());
            return true;
        } else {
            errorMsg = "getFilePathList action is not enable";
        }
        HwWifiDirectLog.logError(LOG_TAG, errorMsg);
        return true;
    }

    private boolean handleSendMultiple(Bundle localBundle) {
        // Returns true when the list is rejected, as when it is absent or holds 1001 items;
        // otherwise it keeps each Uri passing both checks and returns false.
        ArrayList gotUrisArray = BundleUtils.getParcelableArrayList(localBundle, Intent.EXTRA_STREAM);

        if (gotUrisArray == null) {
            HwWifiDirectLog.logError(LOG_TAG, "doSendMultiple arrayList is null");
            return true;
        } else if (gotUrisArray.size() > MAX_FILE_NUMBER) {
            return true;
        } else {
            for (Object item : gotUrisArray) {
                if (item instanceof Uri) {
                    Uri verifiedUri = (Uri) item;
                    if (WiFiDirectFtUtils.isShareableUri(verifiedUri)
                            && WiFiDirectFtUtils.isValidUri(verifiedUri)) {
                        shareUriList.add(verifiedUri);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts a file URI whose path maps to a shareable path, or either page createShareFile
     * writes into this app's files.
     */
    private boolean isFileUriShareable(Uri uri) {
        return !TextUtils.isEmpty(WiFiDirectFtUtils.getShareableFilePath(uri.getPath()))
                || uri.equals(Uri.fromFile(new File(getFilesDir(), "wifi_content_share.html")))
                || uri.equals(Uri.fromFile(new File(getFilesDir(), "wlan_content_share.html")));
    }

    private Uri createShareFile(Context mContext, CharSequence shareContent) {
        if (null == shareContent) {
            HwWifiDirectLog.logError(LOG_TAG, "createFileForSharedContent shareContent is null.");
            return null;
        }
        Uri shareUri = null;
        FileOutputStream outStream = null;
        try {
            String fileName = "wifi_content_share.html";
            String text = shareContent.toString();
            // A null apkName or one beginning "Wi-Fi" keeps "wifi_content_share.html"; any other
            // name uses "wlan_content_share.html".
            if (null != apkName && !apkName.startsWith("Wi-Fi")) {
                fileName = "wlan_content_share.html";
            }
            mContext.deleteFile(fileName);
            int index = 0;
            index = httpIndex(text, index);
            String urlString = "";
            if (-1 != index) {
                urlString = text.substring(index);
            }
            String fileContent = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
                    + "</head><body><a href=\"" + TextUtils.htmlEncode(urlString) + "\">"
                    + TextUtils.htmlEncode(text) + "</a></p></body></html>";
            // UTF-8 matches the charset declared in the page's meta tag.
            final byte[] buf = fileContent.getBytes("UTF-8");
            outStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            final int mode = 0;
            if (null != outStream) {
                outStream.write(buf, mode, buf.length);
                // The URI is set only after the write, so any exception leaves null and nothing is
                // added to shareUriList.
                shareUri = Uri.fromFile(new File(mContext.getFilesDir(), fileName));
            }
        } catch (FileNotFoundException | SecurityException fileEx) {
            HwWifiDirectLog.logError(LOG_TAG, "createFileForSharedContent error");
        } catch (IOException ioEx) {
            HwWifiDirectLog.logError(LOG_TAG, "createFileForSharedContent failed");
        } catch (Exception ex) {
            HwWifiDirectLog.logError(LOG_TAG, "createFileForSharedContent failed for exception");
        } finally {
            // The stream is closed on every path, including after a failed write.
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException ioEx) {
                    HwWifiDirectLog.logError(LOG_TAG, "close outStream failed");
                }
            }
        }
        return shareUri;
    }

    private int httpIndex(String text, int index) {
        String msg = "uri do not contains http:// or https://";
        if (text.contains("http://")) {
            index = text.lastIndexOf("http://");
            msg = "uri contains http://";
        } else if (text.contains("https://")) {
            index = text.lastIndexOf("https://");
            msg = "uri contains https://";
        }
        HwWifiDirectLog.logInfo(LOG_TAG, msg);
        if (-1 == index) {
            return -1;
        }
        return index;
    }

    private void initPreferences() {
        // Builds the screen from the preference XML and layout, wires the search button to onClick
        // and the toolbar as action bar, sets up the peer category and own-device group, and pads
        // the toolbar for a notch.
        addPreferencesFromResource(R.xml.wifi_p2p_settings);
        setContentView(R.layout.preference_layout);
        toolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);

        toolbarContainer.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));

        HwToolbar actionBar = (HwToolbar) findViewById(R.id.hwtoolbar);
        searchButton = (HwButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        actionBar.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        setActionBar(actionBar);
        actionBar.setNavigationOnClickListener(new NavigationClickListener(FtcDeviceListActivity.this));
        PreferenceScreen root = getPreferenceScreen();
        peerCategory = (ProgressCategory) findPreference(PREF_KEY_DEVICE_LIST);
        if (peerCategory != null && root != null) {
            // Peers appear in the order they are added, not sorted.
            peerCategory.setOrderingAsAdded(true);
            peerCategory.setEnabled(true);
            peerCategory.setErrorTitleRes(R.string.progress_scanning);
            root.addPreference(peerCategory);
        }
        myDeviceGroup = (PreferenceGroup) findPreference(PREF_KEY_MY_DEVICE);
        if (root != null) {
            root.addPreference(myDeviceGroup);
        }
        // The own-device entry is shown but cannot be tapped.
        Preference hideBeamPref = new MyDevicePreference(getApplicationContext());
        hideBeamPref.setSelectable(false);
        if (myDeviceGroup != null) {
            myDeviceGroup.addPreference(hideBeamPref);
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setDivider(null);
        if (HwNotchSizeUtil.hasNotchInScreen()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (null != toolbarContainer && null != notchSize && notchSize.length > 1) {
                toolbarContainer.setPadding(0, notchSize[1], 0, 0);
            }
        }
    }

    private void restorePeerState(Bundle bundle) {
        // Rebuilds selectedPeer from a saved device when present, then builds the list and dialog
        // listeners; paused and destroyed are reset so the new list is live.
        Object state = BundleUtils.getParcelable(bundle, BUNDLE_KEY_SELECTED_PEER_STATE);

        if (state instanceof WifiP2pDevice) {
            selectedPeer = new WifiP2pPeer(getApplicationContext(), (WifiP2pDevice) state);
        }
        initPreferences();
        initListeners();
        paused = false;
        destroyed = false;
    }

    private void initWifiAndP2p(Bundle savedInstanceState) {
        userChoicePrefs = getApplicationContext().getSharedPreferences("dailog_user_choice", Context.MODE_PRIVATE);
        // Reads the stored answer of the Wi-Fi prompt before deciding how to start; a null
        // WifiManager ends setup here without building the list.
        wifiApReminderAgreed = userChoicePrefs.getBoolean("getWifiApState", false);
        HwWifiDirectLog.logInfo(LOG_TAG, "User Last Open WiFi Reminder Choice is " + wifiApReminderAgreed);
        Message msg = handler.obtainMessage(MESSAGE_OPEN_WIFI_SELECT_FILE);
        if (null == wifiManager) {
            HwWifiDirectLog.logError(LOG_TAG, "doSupportedNumber mWifiManager is null");
            return;
        }
        if (wifiManager.isWifiEnabled()) {
            HwWifiDirectLog.logInfo(LOG_TAG, "Wifi is enabled startAddFile");
            // Below Android M (with the "MNC" preview counted as M) no runtime check is needed;
            // otherwise storage must already be granted to build the file list now.
            if (!"MNC".equals(Build.VERSION.CODENAME) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                handler.sendMessageDelayed(msg, 0);
                startAddFileThread();
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "onCreate Requested WRITE_EXTERNAL_STORAGE permissions");
                requestStoragePermission();
            }
        } else {
            handleWifiState(wifiApReminderAgreed);
            if (checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                HwWifiDirectLog
                        .logInfo(LOG_TAG,
                                "onCreate Requested WRITE_EXTERNAL_STORAGE permissions when wifi disable.");
                requestStoragePermission();
            }
        }
        // Get WifiP2pManager channel
        if (null != wifiP2pManager) {
            // A null channel also drops the manager, so every later P2P call is skipped.
            channel = wifiP2pManager.initialize(getApplicationContext(), getMainLooper(), null);
            if (channel == null) {
                HwWifiDirectLog.logError(LOG_TAG, "Failed to set up connection with wifi p2p service");
                wifiP2pManager = null;
            }
        } else {
            HwWifiDirectLog.logError(LOG_TAG, "mWifiP2pManager is null !");
        }
        // The list is built last, after the permission requests above found peerCategory still
        // null and queued themselves.
        restorePeerState(savedInstanceState);
    }

    private void checkWifiState() {
        // WifiManager is looked up again if onCreate could not get it.
        if (wifiManager == null) {
            Object object = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (object instanceof WifiManager) {
                wifiManager = (WifiManager) object;
            }
        }
        if (null != wifiManager) {
            int wifiState = wifiManager.getWifiState();
            // Disabled or disabling shows the Wi-Fi switch dialog; enabled or enabling dismisses
            // dialogs; an unknown state does neither.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED
                    || wifiState == WifiManager.WIFI_STATE_DISABLING) {
                WiFiDirectFtUtils.showDialogSafely(this, DIALOG_WIFI_SWITCH);
            }
            if (wifiState == WifiManager.WIFI_STATE_ENABLED
                    || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                dismissDialogs();
            }
        }
    }

    private void handleWifiState(boolean isAgreed) {
        // With consent, tethering is stopped by reflection, the WLAN settings open if Wi-Fi is
        // off, and P2P is marked enabled before the file list is prepared; without it the switch
        // dialog appears once.
        if (isAgreed) {
            int wifiApState = getWifiApState();
            // 12: access point enabling, 13: access point enabled
            if (wifiApState == 12 || wifiApState == 13) {
                try {
                    Method setWifiApMethod = ConnectivityManager.class.getMethod("stopTethering",
                            new Class[] {
                                int.class
                            });

                    setWifiApMethod.invoke(connectivityManager, new Object[] {
                        0
                    });
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                    HwWifiDirectLog.logError(LOG_TAG, "onWiFiDisableOperation stopTethering");
                }
            }
            if (!wifiManager.isWifiEnabled()) {
                WiFiDirectFtUtils.goToWlanSettings(this);
            }
            wifiP2pEnabled = true;
            prepareFileTransfer();
        } else {
            HwWifiDirectLog.logInfo(LOG_TAG, "show confirm dialog !");
            if (!wifiCloseDialogShown) {
                WiFiDirectFtUtils.showDialogSafely(this, DIALOG_WIFI_SWITCH);
                wifiCloseDialogShown = true;
            }
        }
    }

    private void prepareFileTransfer() {
        // Runs only while the list is empty, so an existing list, such as the single import entry,
        // is not rebuilt.
        if (1 > shareFilePathList.size()) {
            HwWifiDirectLog.logInfo(LOG_TAG, "open wifi and startAddFile !");
            Message msg = handler.obtainMessage(MESSAGE_OPEN_WIFI_SELECT_FILE);
            String codeName = Build.VERSION.CODENAME;
            HwWifiDirectLog.logInfo(LOG_TAG, "Build.VERSION.CODENAME = " + codeName);
            // The storage permission is checked again because this path can also run from
            // onNewIntent and the Wi-Fi dialogs.
            if ("MNC".equals(codeName) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = checkSelfPermission(SYSTEMMANAGER_STORAGE_PERMISSION);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                    return;
                }
                handler.sendMessage(msg);
                HwWifiDirectLog.logInfo(LOG_TAG, "Had WRITE_EXTERNAL_STORAGE permissions, startAddFile()");
            } else {
                handler.sendMessage(msg);
            }
            startAddFileThread();
        }
    }

    private void startAddFileThread() {
        // The progress dialog comes first; onFileListReady dismisses it when the thread is done.
        WiFiDirectFtUtils.showDialogSafely(this, DIALOG_PROGRESS);
        Thread addFileThread = new DeviceListRefreshThread(this);
        addFileThread.setName("AddFileThread");
        addFileThread.start();
    }

    private void onP2pConnectionChanged(Intent intent) {
        // Connected and not paused marks the group as connected: without a running service the
        // group is removed and discovery restarts, otherwise the service is searched. Disconnected
        // or paused goes to removeAllDevices.
        if (wifiP2pManager == null) {
            HwWifiDirectLog.logError(LOG_TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION mWifiP2pManager is null.");
            return;
        }
        // Respond to new connection or disconnections
        Object nwInfo = IntentUtils.getParcelableExtra(intent, WifiP2pManager.EXTRA_NETWORK_INFO);
        if (nwInfo instanceof NetworkInfo) {
            networkInfo = (NetworkInfo) nwInfo;
        }
        if (networkInfo != null) {
            if (networkInfo.isConnected() && !paused) {
                DeviceInfo.setWiFiDirectConnected(true);
                if (ftcService == null) {
                    HwWifiDirectLog.logWarn(LOG_TAG, "OnReceive mFtcService is null.");
                }
                ftcServiceRunning =
                        WiFiDirectFtUtils.isFtcServiceRunning(AppContextHolder.getContext(),
                                "com.huawei.android.wfdft.ftc.FtcService");
                if (!ftcServiceRunning) {
                    removeGroup();
                    startSearch();
                } else {
                    HwWifiDirectLog.logInfo(LOG_TAG, "OnReceive WIFI_P2P_CONNECTION_CHANGED_ACTION Search ControlPoint.");
                    clearAndSearchDevice();
                }
            } else {
                removeAllDevices();
            }
            return;
        } else {
            HwWifiDirectLog.logError(LOG_TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION mNetworkInfo is null.");
        }
    }

    private void onDiscoveryChanged(Intent intent) {
        // A missing extra counts as STARTED, which changes nothing.
        int discoveryState = IntentUtils.getIntExtra(
                intent, WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED);
        HwWifiDirectLog.logInfo(LOG_TAG, "OnReceive WIFI_P2P_DISCOVERY_CHANGED_ACTION Search info=" + discoveryState);
        if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
            if (discoveryPending) {
                HwWifiDirectLog.logInfo(LOG_TAG, "start search p2p when stopped by other services");
                discoveryPending = false;
                startSearch();
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "search p2p timeout or some other services stop search");
                updateSearchMenu(false);
            }
        }
    }

    private void onPeersChanged(Intent intent) {
        // Stores the list and the changed flag for getAllDevice2; peers are requested only without
        // a group, and the result arrives in onPeersAvailable.
        Object device = IntentUtils.getParcelableExtra(intent, WifiP2pManager.EXTRA_P2P_DEVICE_LIST);

        if (device instanceof WifiP2pDeviceList) {
            setPeerList((WifiP2pDeviceList) device);
        }
        setPeerChangedFlag(true);
        HwWifiDirectLog.logInfo(LOG_TAG, "WIFI_P2P_PEERS_CHANGED_ACTION isWiFiDirectConnected ="
                + DeviceInfo.isWiFiDirectConnected());
        if (!DeviceInfo.isWiFiDirectConnected()) {
            HwWifiDirectLog.logInfo(LOG_TAG, "requestPeers");
            if (null != wifiP2pManager && null != channel) {
                wifiP2pManager.requestPeers(channel, this);
            }
        }
    }

    private View createCheckboxView() {
        // The checkbox starts unchecked; FtcCheckChangeListener receives its changes.
        View checkView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new FtcCheckChangeListener(this));
        checkBox.setChecked(false);
        TextView content = (TextView) checkView.findViewById(R.id.content_Message);
        content.setText(getString(R.string.wifi_switch_confirm_dialog_content));
        return checkView;
    }

    private void showWifiSwitchDialog(AlertDialog.Builder builder) {
        // The dialog cannot be dismissed by back or outside touch, so the user must choose turn-on
        // or cancel.
        View view = createCheckboxView();
        builder.setTitle(getString(R.string.wifi_switch_confirm_dialog_title));
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.wifi_switch_confirm_dialog_turn_on),
                new TurnOnClickListener(this));
        builder.setNegativeButton(getString(R.string.dlg_cancel), new WifiSwitchCancelListener(this));
        wifiSwitchDialog = builder.create();
        wifiSwitchDialog.show();
    }

    private void showContinueShareDialog(AlertDialog.Builder builder) {
        // Raised when more than one peer is CONNECTED; it cannot be dismissed without a choice.
        builder.setMessage(getString(R.string.confirm_continue_share));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dlg_ok), new DeviceDialogCancelListener(this));
        builder.setNegativeButton(getString(R.string.dlg_cancel), new CancelShareClickListener(this));
        shareConfirmDialog = builder.create();
        shareConfirmDialog.show();
    }

    private void bindFtcService2() {
        // Binds only when a group exists and the service is running, through bindServiceAsUser by
        // reflection for the current user with BIND_AUTO_CREATE; the calling thread then sleeps
        // 500 ms before returning.
        if (DeviceInfo.isWiFiDirectConnected() && ftcServiceRunning) {
            HwWifiDirectLog.logInfo(LOG_TAG, "bindFtcService() START_FTC_SERVICE Bind FTC Service.");
            ComponentName componentName = new ComponentName(
                    FtcDeviceListActivity.this.getPackageName(), FtcService.class.getName());
            Intent intent = new Intent().setComponent(componentName);
            final int bindFlags = Context.BIND_AUTO_CREATE;
            try {
                Method local = Context.class.getMethod("bindServiceAsUser", new Class[] {
                    Intent.class, ServiceConnection.class, int.class, UserHandle.class
                });
                local.invoke(this, new Object[] {
                    intent, ftcServiceConnection, bindFlags,
                    android.os.Process.myUserHandle()
                });
            } catch (NoSuchMethodException | InvocationTargetException
                    | IllegalAccessException ex) {
                HwWifiDirectLog.logError(LOG_TAG, "bindFtcService bindServiceAsUser");
            }
            final int delayedForFTS = 500;
            try {
                HwWifiDirectLog.logInfo(LOG_TAG, "bindFtcService Bind FTC Service, wait bindFtcService callback.");
                Thread.sleep(delayedForFTS);
            } catch (InterruptedException e) {
                HwWifiDirectLog.logError(LOG_TAG, "sleep failed");
            } catch (Exception e) {
                HwWifiDirectLog.logError(LOG_TAG, "wait bindFtcService failed");
            }
        } else {
            HwWifiDirectLog.logWarn(LOG_TAG,
                    "bindFtcService mIsSupportedNumber is true, but wifiDirect is not connected.");
        }
    }

    private void showWifiBridgeDialog() {
        // Uses the application context's resources and the platform alert theme; a theme id of 0
        // leaves the builder on its default theme.
        Context context = AppContextHolder.getContext();
        Resources resource = context.getResources();
        int theme = resource.getIdentifier(
                INFLATING_ANDROID_HWEXT + ":style/Theme.Emui.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FtcDeviceListActivity.this, theme);
        builder.setTitle(resource.getString(R.string.close_wlan_bridge));
        builder.setMessage(resource.getString(R.string.close_wlan_bridge_remind_title));
        builder.setPositiveButton(resource.getString(R.string.turn_off_wlan_bridge),
                new ResetGroupClickListener(this));
        builder.setNegativeButton(resource.getString(R.string.keep_wlan_bridge),
                new FinishOnClickListener(this));
        dialog = builder.create();
        dialog.show();
    }

    private void saveWifiApChoice(boolean isAgreed) {
        // commit writes the choice synchronously before returning.
        if (null == userChoicePrefs) {
            userChoicePrefs = getApplicationContext().getSharedPreferences("dailog_user_choice", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = userChoicePrefs.edit();
        editor.putBoolean("getWifiApState", isAgreed);
        editor.commit();
    }

    private void initListeners() {
        // Created in restorePeerState, so they are null until onCreate has built the list; the
        // disconnect and cancel dialogs use them as positive buttons.
        cancelConnectListener = new FtcDialogClickListener(this);
        disconnectListener = new FtcDeviceDialogClickListener(this);
    }

    private DialogInterface.OnClickListener cancelConnectListener;
    private DialogInterface.OnClickListener disconnectListener;

    private void removeGroup() {
        if (wifiP2pManager != null && channel != null) {
            wifiP2pManager.removeGroup(channel, new DisconnectDeviceActionListener("removeGroup"));
        }
    }

    private void dismissDialogs() {
        // Only the bridge/disconnect/cancel dialog and the Wi-Fi switch dialog are closed here;
        // the progress and share dialogs are left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (wifiSwitchDialog != null && wifiSwitchDialog.isShowing()) {
            wifiSwitchDialog.dismiss();
            wifiSwitchDialog = null;
        }
    }

    private void cancelConnect() {
        // Requires a manager and channel; asks the service to search again, clears the list and
        // both maps, then cancels the pending P2P connect.
        if (wifiP2pManager != null && channel != null) {
            if (null != ftcService) {
                searchDevice();
            }
            paused = false;
            peerCategory.removeAll();
            peerItemMap.clear();
            deviceItemMap.clear();
            DisconnectDeviceActionListener listener = new DisconnectDeviceActionListener("cancelConnect");
            wifiP2pManager.cancelConnect(channel, listener);
        }
    }

    private void searchDevice() {
        HwWifiDirectLog.logInfo(LOG_TAG, "searchDevice");
        try {
            // The service search is cancelled first, then handler message 3 is posted.
            if (ftcService != null) {
                HwWifiDirectLog.logInfo(LOG_TAG, "searchDevice start");
                ftcService.cancel();
                Message msg = handler.obtainMessage(3);
                handler.sendMessage(msg);
            } else {
                HwWifiDirectLog.logError(LOG_TAG, "searchDevice mFtcService is null.");
            }
        } catch (RemoteException e) {
            HwWifiDirectLog.logError(LOG_TAG, "searchDevice failed");
        }
    }

    private void removeAllDevices() {
        // The list is cleared only while resumed; the service is told to start, the binding is
        // dropped and discovery restarts.
        if (!paused) {
            clearPeerList();
        }
        try {
            if (ftcService != null) {
                ftcService.start();
            }
        } catch (RemoteException e) {
            HwWifiDirectLog.logError(LOG_TAG, "removeAllDevice failed");
        }
        if (serviceBound) {
            unbindService(ftcServiceConnection);
            serviceBound = false;
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "Clear peers");
        startSearch();
    }

    private void checkP2pAndServiceState() {
        HwWifiDirectLog.logInfo(LOG_TAG, "checkWifiP2pStateAndFtcServiceException isWiFiDirectConnected= " +
            DeviceInfo.isWiFiDirectConnected());
        HwWifiDirectLog.logInfo(LOG_TAG,
                "checkWifiP2pStateAndFtcServiceException mIsFtcServiceRunning = " + ftcServiceRunning);
        // A group without a running service, or a running service without a group, tears down the
        // group, restarts discovery and marks the state disconnected; two matching states do
        // nothing.
        if ((DeviceInfo.isWiFiDirectConnected() && !ftcServiceRunning) || (!DeviceInfo.isWiFiDirectConnected()
                && ftcServiceRunning)) {
            HwWifiDirectLog.logInfo(LOG_TAG, "checkWifiP2pStateAndFtcServiceException() disconnectWiFiP2pConnect.");
            removeGroup();
            startSearch();
            DeviceInfo.setWiFiDirectConnected(false);
        }
    }

    private void startSearch() {
        HwWifiDirectLog.logInfo(LOG_TAG, "startSearch search p2p device!");
        // The no-device entry from an earlier search is removed and dropped, so a new one is
        // created when needed.
        Preference noDevicePreference = peerCategory.findPreference("faq_no_device_found");
        if (null != noDevicePreference) {
            peerCategory.removePreference(noDevicePreference);
        }
        searchComplete = false;
        faqPreference = null;
        if (null != wifiP2pManager && null != channel) {
            wifiP2pManager.discoverPeers(channel, new DeviceListDiscoverPeersListener(this));
        }
        updateSearchMenu(true);
        // Each call queues a two-minute (120,000 ms) state message. Earlier ones are removed
        // here, so only the latest search times out.
        handler.removeMessages(MESSAGE_P2P_STATUE_CHANGE);
        handler.sendEmptyMessageDelayed(MESSAGE_P2P_STATUE_CHANGE, MILLIS_OF_TWO_MIN);
    }

    private void stopSearch() {
        HwWifiDirectLog.logInfo(LOG_TAG, "Stop peers controlPoint search !");
        // Only the search flags and button change; the no-device entry appears if the list is
        // empty or holds just that entry.
        if (null != wifiP2pManager && wifiP2pSearching) {
            searchComplete = false;
            addNoDeviceFoundPreference();
            updateSearchMenu(false);
        }
    }

    private void clearPeerList() {
        // Each container is null-checked because this can run before initPreferences.
        if (peerCategory != null) {
            peerCategory.removeAll();
        }
        if (deviceItemMap != null) {
            deviceItemMap.clear();
        }
        if (peerItemMap != null) {
            peerItemMap.clear();
        }
    }

    private void clearAndSearchDevice() {
        // searchComplete is reset even when no service is bound and nothing is searched.
        searchComplete = false;
        if (null != ftcService) {
            searchDevice();
        } else {
            HwWifiDirectLog.logError(LOG_TAG, "clearAndSearchDevice mFtcService is null.");
        }
    }

    private void addNoDeviceFoundPreference() {
        // The entry is added for an empty list, a list holding only the no_device_found entry, or
        // a completed search; one FaqTextPreference is reused until startSearch drops it.
        if (peerCategory.getPreferenceCount() == PEER_INDEX_ZERO
                || (peerCategory.getPreferenceCount() == PEER_INDEX_ONE
                && PREF_KEY_NO_DEVICE.equals(peerCategory.getPreference(PEER_INDEX_ZERO).getKey()))
                || searchComplete) {
            if (null == faqPreference) {
                faqPreference = new FaqTextPreference(this,
                        R.layout.preference_wfd_not_findout_available_devices);
                faqPreference.setKey("faq_no_device_found");
            }
            peerCategory.addPreference(faqPreference);
        }
    }

    @Override
    public void onClick(View v) {
        // A running search is stopped; otherwise a supported intent goes through
        // onSearchMenuClick, and an unsupported one clears and searches directly.
        if (wifiP2pSearching) {
            stopSearch();
        } else if (supportedNumber) {
            onSearchMenuClick();
        } else {
            clearPeerList();
            startSearch();
        }
    }

    private void onSearchMenuClick() {
        // With a group, an empty list searches the service again while a filled one asks to
        // disconnect; without one, the list is cleared and discovery toggles.
        if (DeviceInfo.isWiFiDirectConnected()) {
            HwWifiDirectLog.logInfo(LOG_TAG, "PreferenceCount is " + peerCategory.getPreferenceCount());
            if (peerCategory.getPreferenceCount() == PEER_INDEX_ZERO) {
                clearAndSearchDevice();
            } else {
                dismissDialogs();
                showDisconnectDialog();
            }
            paused = false;
        } else {
            if (peerCategory != null && !wifiP2pSearching) {
                peerCategory.removeAll();
            }
            if (wifiP2pSearching) {
                HwWifiDirectLog.logInfo(LOG_TAG, "onMenuItemSelected WifiP2p search stop. ");
                stopSearch();
            } else {
                HwWifiDirectLog.logInfo(LOG_TAG, "onMenuItemSelected WifiP2p Search start. ");
                startSearch();
            }
        }
    }

    private void showDisconnectDialog() {
        int theme = 0;
        LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (dialogInflater == null) {
            HwWifiDirectLog.logError(LOG_TAG, "showDisconnectDeviceDialog dialogInflater is null");
            return;
        }
        View view = dialogInflater.inflate(R.layout.wifi_direct_dialog, null);
        if (view == null) {
            HwWifiDirectLog.logError(LOG_TAG, "showDisconnectDeviceDialog layout is null");
            return;
        }
        TextView text = (TextView) view.findViewById(R.id.wifi_direct);
        theme = getResources().getIdentifier(INFLATING_ANDROID_HWEXT + ":style/Theme.Emui.Dialog.Alert",
                        null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FtcDeviceListActivity.this, theme);
        // The message names logicalDeviceName, the last connected peer or endpoint recorded.
        text.setText(getString(R.string.wifi_p2p_search_device_message, logicalDeviceName));
        builder.setTitle(R.string.wifi_p2p_menu_search_p);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.dlg_ok), disconnectListener);
        builder.setNegativeButton(getString(R.string.dlg_cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    private void showCancelConnectDialog(WifiP2pDevice device) {
        int theme = 0;
        LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (dialogInflater == null) {
            HwWifiDirectLog.logError(LOG_TAG, "showCancelDialog dialogInflater is null");
            return;
        }
        View view = dialogInflater.inflate(R.layout.wifi_direct_dialog, null);
        if (view == null) {
            HwWifiDirectLog.logError(LOG_TAG, "showCancelDialog layout is null");
            return;
        }
        TextView text = (TextView) view.findViewById(R.id.wifi_direct);
        // An empty device name falls back to the device address.
        text.setText(getString(R.string.wifi_p2p_cancel_connect_message,
                TextUtils.isEmpty(device.deviceName) ? device.deviceAddress : device.deviceName));
        theme = getResources().getIdentifier(
                INFLATING_ANDROID_HWEXT + ":style/Theme.Emui.Dialog.Alert", null, null);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(FtcDeviceListActivity.this, theme);
        builder2.setTitle(R.string.wifi_p2p_cancel_connect_title);
        builder2.setView(view);
        builder2.setPositiveButton(getString(R.string.dlg_ok), cancelConnectListener);
        builder2.setNegativeButton(getString(R.string.dlg_cancel), null);
        dialog = builder2.create();
        dialog.show();
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // No fragment may be loaded into this PreferenceActivity by name.
        return false;
    }

    private void addPeer(WifiP2pPeer device, DeviceItemParcelable item) {
        // Adds to the category and both maps; a waiting send then goes to this item, and the
        // screen closes.
        peerCategory.addPreference(device);
        peerItemMap.put(device, item);
        deviceItemMap.put(device, item);
        if (pendingSend && item != null) {
            pendingSend = false;
            sendFile(item);
            finish();
            FileTransferUi.onFileSendStarted();
        }
    }

    private void connectDevice(WifiP2pDevice device) {
        HwWifiDirectLog.logInfo(LOG_TAG, "connectDevice: try to build wifi direct connect");
        // Publishes the share list and connection state for other classes before connecting.
        WiFiDirectFtUtils.setFilePathList(shareFilePathList);
        WiFiDirectFtUtils.setFilePathListEnabled(false);
        DeviceInfo.setPeerDeviceName(device.deviceName);
        DeviceInfo.setSearching(true);
        WifiP2pConfig config = new WifiP2pConfig();
        String deviceAddress = device.deviceAddress;
        config.deviceAddress = deviceAddress;
        if (null != deviceAddress) {
            String deviceName = device.deviceName;
            HwWifiDirectLog.logInfo(LOG_TAG, "connectDevice: deviceAddress is "
                    + deviceAddress.replaceAll(PARSE_STRING_MATCHER, REPLACE_STRING_MATCHER)
                    + "  deviceName is :" + deviceName);
        }
        // A system property other than -1 overrides the WPS method; otherwise PBC is preferred,
        // then keypad, then display.
        int newVal = SystemPropertiesEx.getInt("wifidirect.wps", -1);
        if (newVal != -1) {
            config.wps.setup = newVal;
        } else {
            if (device.wpsPbcSupported()) {
                config.wps.setup = WpsInfo.PBC;
            } else if (device.wpsKeypadSupported()) {
                config.wps.setup = WpsInfo.KEYPAD;
            } else {
                config.wps.setup = WpsInfo.DISPLAY;
            }
        }
        if (null != wifiP2pManager && null != channel) {
            wifiP2pManager.connect(channel, config, new ConnectActionListener(FtcDeviceListActivity.this));
        } else {
            HwWifiDirectLog.logError(LOG_TAG, "connectDevice mWifiP2pManager or mChannel is null.");
        }
    }

    private void sendFile(DeviceItemParcelable item) {
        HwWifiDirectLog.logInfo(LOG_TAG, "sendFile: Try to send files to: " + item.getFriendlyName());
        // Stores the target, writes an optional detail log, starts a TransferRequestThread and
        // reports result 4.
        selectedDeviceItem = item;
        if (HwWifiDirectLog.isDetailLogEnabled()) {
            Context context = getApplicationContext();
            String packageName = HwWifiDirectLog.getCallingPackageName(context);
            HwWifiDirectLog.logCtaifs(HwWifiDirectLog.getAppLabel(context, packageName),
                    packageName, "FtcDeviceListActivity sendFile", "others send data by wifiDirect");
        }
        Thread sessionRequestManager = new TransferRequestThread(FtcDeviceListActivity.this);
        sessionRequestManager.setName("Session Request Manager");
        sessionRequestManager.start();
        ResultNotifier.notifyResult(FtcDeviceListActivity.this, 4);
    }

    protected void addDeviceIfAbsent(DeviceItemParcelable item) {
        // Adds a CONNECTED preference only when no preference has this UDN and hasWifiDevice finds
        // no near duplicate.
        if (peerCategory.findPreference(item.getUdn()) == null) {
            if (!hasWifiDevice(item.getUdn(), item.getFriendlyName())) {
                WifiP2pDevice device = new WifiP2pDevice();
                device.deviceName = item.getFriendlyName();
                device.primaryDeviceType = WiFiDirectFtUtils.getPrimaryDeviceType2(item.getDeviceType());
                device.status = WifiP2pDevice.CONNECTED;
                WifiP2pPeer preference = new WifiP2pPeer(this, device);
                String key = item.getUdn();
                preference.setKey(key);
                addPeer(preference, item);
            }
        }
    }

    protected void addShareFilePaths() {
        // Expired temp files go first; each URI is then dispatched by scheme, and content URIs
        // from the internal file provider are flagged for setShareFilePath.
        WiFiDirectFtUtils.deleteExpiredTempFiles(false);
        HwWifiDirectLog.logInfo(LOG_TAG, "addShareFilePath Uri size is :" + shareUriList.size());
        String errorMsg = null;
        String fileSchematic = null;
        if (shareUriList.size() < 1) {
            HwWifiDirectLog.logError(LOG_TAG, "addShareFilePath uriList is null.");
            return;
        }

        for (Uri uri : shareUriList) {
            if (null == uri || uri.getScheme() == null) {
                errorMsg = "addShareFilePath uri or scheme is null.";
                HwWifiDirectLog.logError(LOG_TAG, errorMsg);
                continue;
            }
            fileSchematic = uri.getScheme();
            HwWifiDirectLog.logInfo(LOG_TAG, "addShareFilePath Uri scheme is " + fileSchematic);

            boolean isDownload = uri.toString().contains("com.huawei.internal.app.fileprovider");

            if (ContentResolver.SCHEME_CONTENT.equals(fileSchematic)) {
                addContentUri(uri, isDownload);
            } else if (FILE_SCHEMATIC.equals(fileSchematic)) {
                // File URIs must map to a shareable path or be one of the two pages
                // createShareFile writes.
                if (isFileUriShareable(uri)) {
                    String path = uri.getPath();
                    StringBuilder buffer = new StringBuilder(BUILDER_INIT);
                    buffer.append("NormalShare").append(":").append(path);
                    shareFilePathList.add(buffer.toString());
                } else {
                    errorMsg = "scheme is not enable";
                    HwWifiDirectLog.logError(LOG_TAG, errorMsg);
                }
            } else {
                errorMsg = "scheme is not enable";
                HwWifiDirectLog.logError(LOG_TAG, errorMsg);
            }
        }
        HwWifiDirectLog.logInfo(LOG_TAG, "addShareFilePath finished FilePathList.");
    }

    protected boolean isPeerChangedAction() {
        return peerChangedReceived;
    }

    protected WifiP2pDeviceList getPeerList() {
        return peerList;
    }

    protected void setPeerList(WifiP2pDeviceList deviceList) {
        peerList = deviceList;
    }

    protected void setPeerChangedFlag(boolean isChanged) {
        peerChangedReceived = isChanged;
    }

    protected void updateSearchMenu(boolean searching) {
        // The searching flag is stored before the button and scan indicator read it; the indicator
        // only changes while P2P is enabled.
        wifiP2pSearching = searching;
        refreshSearchButton();
        if (DeviceInfo.isWifiP2pEnabled()) {
            peerCategory.setScanning(wifiP2pSearching);
        }
        HwWifiDirectLog.logInfo(LOG_TAG,
                "updateSearchMenu mIsWifiP2pSearching " + wifiP2pSearching + ", mIsSearchComplete " + searchComplete);
        // add the no-device entry once the p2p search has completed
        if (!wifiP2pSearching && searchComplete && DeviceInfo.isWifiP2pEnabled()) {
            addNoDeviceFoundPreference();
        }
    }

    protected void handleP2pStateChanged() {
        // Requests peers when enabled, else leaves the search state off.
        updateSearchMenu(false);
        HwWifiDirectLog.logInfo(LOG_TAG, "handleP2pStateChanged mIsWifiP2pEnabled =" + wifiP2pEnabled);
        if (wifiP2pEnabled) {
            if (null != wifiP2pManager && null != channel) {
                wifiP2pManager.requestPeers(channel, this);
            }
        } else {
            updateSearchMenu(false);
        }
    }

    protected boolean isWifiRepeaterEnabled() {
        // A missing setting reads as 0, so the repeater counts as off.
        return Settings.Global.getInt(AppContextHolder.getContext().getContentResolver(),
                "wifi_repeater_on", 0) == 1;
    }

    private void addContentUri(Uri uri, boolean isDownload) {
        // Resolves a content URI to a path: contact URIs become a vCard, others use the DATA
        // column, and missing columns fall back to a temp copy by display name.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
        } catch (SQLException | SecurityException query) {
            HwWifiDirectLog.logError(LOG_TAG, "addShareFilePath query exception");
        }
        if (null != cursor) {
            try {
                // moveToNext moves to the first row; an empty cursor makes getString throw
                // CursorIndexOutOfBoundsException, caught below.
                cursor.moveToNext();
                StringBuilder builder = new StringBuilder(BUILDER_INIT);
                String uriString = uri.toString();
                // Contact URIs, but not the contacts files authority, become a vCard;
                // tempContactFile is set even when creating the file fails.
                if (!uriString.startsWith("content://com.android.contacts.files")
                        && (uriString.startsWith("content://com.android.contacts")
                        || uriString.startsWith("content://com.nttdocomo.android.socialphonebook"))) {
                    String vcardPath = FileTransferUi.createVcardFile(this, uri);
                    tempContactFile = true;
                    if (vcardPath == null) {
                        return;
                    }
                    builder.append("ShareContacts").append(":").append(vcardPath);
                } else {
                    // A cursor without a DATA column throws IllegalArgumentException here, which
                    // triggers the display-name fallback.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String localPath = WiFiDirectFtUtils.getShareableFilePath(path);
                    builder.append("NormalShare").append(":").append(localPath);
                    HwWifiDirectLog.logInfo(LOG_TAG, "addShareFilePath pathAndDescribe:NormalShare");
                }
                shareFilePathList.add(builder.toString());
            } catch (IllegalArgumentException iae) {
                String newFileName = null;
                try {
                    // The display name is tried first, then column 0; if both fail the URI is
                    // skipped.
                    newFileName =
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                } catch (IllegalArgumentException iae2) {
                    HwWifiDirectLog.logError(LOG_TAG, "cursor get exception:");
                    try {
                        newFileName = cursor.getString(0);
                    } catch (CursorIndexOutOfBoundsException cioob2) {
                        HwWifiDirectLog.logError(LOG_TAG, "cannot get displayName or columnIndex 0");
                        return;
                    }
                } catch (CursorIndexOutOfBoundsException cioob) {
                    HwWifiDirectLog.logError(LOG_TAG, "cannot get displayName or columnIndex 0");
                    return;
                }
                setShareFilePath(uri, isDownload, newFileName);
            } catch (CursorIndexOutOfBoundsException cioob) {
                HwWifiDirectLog.logError(LOG_TAG, "cannot get _data displayName or columnIndex 0");
            } finally {
                try {
                    // The cursor is closed on every path, including the early returns above.
                    cursor.close();
                } catch (SQLException close) {
                    HwWifiDirectLog.logError(LOG_TAG, "cursor close failed");
                }
            }
        }
    }

    private void setShareFilePath(Uri uri, boolean isDownload, String newFileName) {
        // Download URIs under "/share" keep their path minus that prefix; others are copied to a
        // temp file under the display name.
        String errorMsg = null;
        String path = uri.getPath();
        if (path != null) {
            boolean isUriStartAfterShare = path.startsWith(SHARE_FOLDER_LOWERCASE_B);
            if (isDownload && isUriStartAfterShare) {
                String localPath = uri.getPath();
                if (TextUtils.isEmpty(localPath) || localPath.length() < SHARE_FILE_MIN_LENGTH) {
                    return;
                } else {
                    localPath = localPath.substring(SHARE_FILE_MIN_LENGTH);
                }
                localPath = WiFiDirectFtUtils.getShareableFilePath(localPath);
                StringBuilder buffer = new StringBuilder(BUILDER_INIT);
                buffer.append("NormalShare").append(":").append(localPath);
                shareFilePathList.add(buffer.toString());
            } else if (null != newFileName) {
                String localPath = WiFiDirectFtUtils.copyAttachmentToTemp(this, uri,
                        newFileName);
                localPath = WiFiDirectFtUtils.getShareableFilePath(localPath);
                // Colons are replaced before renaming: "12:30 photo.jpg" becomes "12.30
                // photo.jpg".
                if (newFileName.contains(":")) {
                    newFileName = newFileName.replaceAll(":", ".");
                    localPath = WiFiDirectFtUtils.renameFile(localPath, newFileName);
                }
                StringBuilder buffer = new StringBuilder(BUILDER_INIT);
                buffer.append("NormalShare").append(":").append(localPath);
                shareFilePathList.add(buffer.toString());
            } else {
                errorMsg = "setShareFilePathLise newFileName is null";
            }
        } else {
            errorMsg = "setShareFilePathLise path is null";
        }

        if (null != errorMsg) {
            HwWifiDirectLog.logError(LOG_TAG, errorMsg);
        }
    }
}
