/*
 * Lists the Wi-Fi Direct peers that are connected to or invited by this device, and lets the user
 * disconnect a connected peer or cancel a pending invitation. onCreate sets up the window, toolbar
 * and P2P channel. onResume registers WifiP2pStateReceiver for state, peer and connection
 * broadcasts, and onPause unregisters it. The static accessors give that receiver and the dialog
 * listeners the manager, the channel, the discovery flag and the search and peer-request steps.
 * Peer lists arrive in onPeersAvailable, which rebuilds the screen each time. Tapping a peer
 * stores it in mSelectedPeer and opens one of two dialogs; the selected device is kept across
 * recreation through the saved-instance bundle.
 */
package com.huawei.android.wfdft.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.WifiP2pPeer;

import huawei.android.widget.HwToolbar;

import java.util.Collection;

import unnamed.BundleUtils;
import unnamed.CancelConnectClickListener;
import unnamed.ConnectDeviceInsetsListener;
import unnamed.DisconnectClickListener;
import unnamed.DiscoverPeersListener;
import unnamed.FileTransferUi;
import unnamed.HwWifiDirectLog;
import unnamed.WiFiDirectFtUtils;
import unnamed.WifiP2pStateReceiver;

public class FtcConnectDeviceListActivity extends PreferenceActivity implements WifiP2pManager.PeerListListener {
    private static final String LOG_TAG = "FtcConnectDeviceListActivity";

    /**
     * Bundle key for the selected peer's WifiP2pDevice. onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private static final String PEER_STATE_KEY = "PEER_STATE";

    /**
     * Dialog ids passed to showDialogSafely and switched on in onCreateDialog. A CONNECTED peer
     * gets DEVICE_DISCONNECTED_DIALOG and an INVITED peer gets DEVICE_CANCEL_CONNECT_DIALOG.
     */
    private static final int DEVICE_DISCONNECTED_DIALOG = 1;

    private static final int DEVICE_CANCEL_CONNECT_DIALOG = 2;

    /**
     * Used for the left, right and bottom padding of the toolbar container. Only the top padding
     * changes with the status bar or notch height.
     */
    private static final int PADDING_VALUE = 0;

    /**
     * onCreate fills this with three P2P actions, and it is reused for each registration in
     * onResume.
     */
    private final IntentFilter mIntentFilter = new IntentFilter();

    /**
     * Built once with a reference to this activity. It is registered in onResume and unregistered
     * in onPause, so broadcasts are handled only while the screen is in the foreground.
     */
    private final BroadcastReceiver mPeerReceiver = new WifiP2pStateReceiver(this);

    /**
     * Toolbar container from the header layout. It is null until setupToolbar runs, which
     * onConfigurationChanged checks before changing the padding.
     */
    private RelativeLayout mContentView;

    /**
     * Null when the system service is not a WifiP2pManager or initialize returned no channel;
     * startSearch then skips discovery.
     */
    private WifiP2pManager mWifiP2pManager;

    private WifiP2pManager.Channel mWiFiChannel;

    /**
     * Peer last tapped, or rebuilt from the saved bundle. onCreateDialog reads its name and
     * address, and onSaveInstanceState saves its device.
     */
    private WifiP2pPeer mSelectedPeer;

    /**
     * Written only through setDiscovering. It decides whether requestPeersIfDiscovering asks for
     * the peer list.
     */
    private boolean mIsDiscovering;

    /**
     * Built in initListeners. Each dialog passes the same listener to both its OK and Cancel
     * buttons.
     */
    private DialogInterface.OnClickListener mChickListener;

    private DialogInterface.OnClickListener mCancelListener;

    private PreferenceScreen mPreferenceScreen;

    // Accessors used by the activity's receiver and dialog listeners.
    public static WifiP2pManager getWifiP2pManager(FtcConnectDeviceListActivity activity) {
        return activity.mWifiP2pManager;
    }

    public static WifiP2pManager.Channel getChannel(FtcConnectDeviceListActivity activity) {
        return activity.mWiFiChannel;
    }

    public static void setDiscovering(FtcConnectDeviceListActivity activity, boolean isDiscovering) {
        activity.mIsDiscovering = isDiscovering;
    }

    public static void callStartSearch(FtcConnectDeviceListActivity activity) {
        activity.startSearch();
    }

    public static void callRequestPeersIfDiscovering(FtcConnectDeviceListActivity activity) {
        activity.requestPeersIfDiscovering();
    }

    /**
     * Returns true for every fragment name, so PreferenceActivity accepts any fragment it is asked
     * to host.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the logging module tag from the app's version name before anything else in onCreate
        // logs.
        HwWifiDirectLog.setUiModuleTag(HwWifiDirectLog.getVersionName(this));
        // Runs before super.onCreate so the window attributes, flags and theme are in place before
        // any content is created.
        setupWindow();
        String onCreateExceptionMsg = "onCreate Exception";
        boolean isCreated = false;
        // super.onCreate can throw while restoring saved state. Any failure is logged with a
        // matching message and the activity finishes rather than continuing half-built.
        try {
            super.onCreate(savedInstanceState);
            isCreated = true;
        } catch (BadParcelableException | IllegalArgumentException e) {
            onCreateExceptionMsg = "onCreate restore Activity failed";
        } catch (Exception e) {
            onCreateExceptionMsg = "onCreate Exception";
        }
        if (!isCreated) {
            HwWifiDirectLog.logWarn(LOG_TAG, onCreateExceptionMsg);
            finish();
            return;
        }

        // The XML inflation creates the preference list that setupToolbar looks up. Its entries
        // are removed at the end of onCreate.
        addPreferencesFromResource(R.xml.wifi_p2p_settings);
        setupToolbar();

        // Actions the receiver handles: P2P enabled-state changes, peer list changes and
        // connection changes.
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        Object object = getSystemService(Context.WIFI_P2P_SERVICE);
        if (object instanceof WifiP2pManager) {
            mWifiP2pManager = (WifiP2pManager) object;
            // The channel is tied to the main looper, so listener callbacks such as
            // onPeersAvailable run on the UI thread. The null argument means no channel-lost
            // listener is set.
            mWiFiChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
            if (mWiFiChannel == null) {
                HwWifiDirectLog.logWarn(LOG_TAG, "Failed to set up connection with wifi p2p service");
                // Clearing the manager makes startSearch do nothing when no channel was obtained.
                mWifiP2pManager = null;
            }
        }

        // A selection is restored only when the stored value is a WifiP2pDevice; in every other
        // case mSelectedPeer stays null.
        Parcelable peerState = BundleUtils.getParcelable(savedInstanceState, PEER_STATE_KEY);
        if (peerState instanceof WifiP2pDevice) {
            WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) peerState;

            mSelectedPeer = new WifiP2pPeer(this, wifiP2pDevice);
        }
        initListeners();

        // Removes any preferences that came from the XML and keeps new rows in insertion order, so
        // the list stays empty until onPeersAvailable adds peers.
        mPreferenceScreen = this.getPreferenceScreen();
        if (mPreferenceScreen != null) {
            mPreferenceScreen.removeAll();
            mPreferenceScreen.setOrderingAsAdded(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Registered for all users, with no sender permission and no handler. If registration
            // fails or the extension API is missing, the failure is logged and the screen receives
            // no updates.
            ContextEx.registerReceiverAsUser(this, mPeerReceiver, UserHandleEx.ALL, mIntentFilter, null, null);
        } catch (IllegalStateException | NoExtAPIException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "onResume registerReceiverAsUser failed");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Throws IllegalArgumentException when the registration in onResume failed; that case
            // is caught and only logged.
            unregisterReceiver(mPeerReceiver);
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logWarn(LOG_TAG, "onPause receiver was not registered");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (mContentView == null) {
            HwWifiDirectLog.logWarn(LOG_TAG, "onConfigurationChanged mContentView is null");
            return;
        }

        // Landscape layout is left to FileTransferUi. In portrait, the top padding is the status
        // bar height, or the notch height (the second element of getNotchSize) on a notched
        // screen, and the fullscreen flag is cleared. For example, a notched screen reporting {w,
        // 80} gets a top padding of 80 instead of statusbar_height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FileTransferUi.adjustLandscapeLayout(mContentView, this);
        } else {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            int statusHeight = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
            boolean isNotch = HwNotchSizeUtil.hasNotchInScreen();

            if (isNotch && (notchSize != null) && (notchSize.length > 1)) {
                statusHeight = notchSize[1];
            }

            mContentView.setPadding(PADDING_VALUE, statusHeight, PADDING_VALUE, PADDING_VALUE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With a null bundle the method returns before the superclass saves anything.
        if (outState == null) {
            HwWifiDirectLog.logWarn(LOG_TAG, "onSaveInstanceState outState is null");
            return;
        }
        super.onSaveInstanceState(outState);

        if (mSelectedPeer != null) {
            // Only the Parcelable device is saved; onCreate wraps it in a new WifiP2pPeer.
            outState.putParcelable(PEER_STATE_KEY, mSelectedPeer.getDevice());
        }
    }

    @Override
    public void onBackPressed() {
        // Both exit paths clear the same two notifications and finish. onMenuItemSelected does
        // this for any menu item, not only Up.
        FileTransferUi.cancelNotification(101);
        FileTransferUi.cancelNotification(203);

        finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        FileTransferUi.cancelNotification(101);
        FileTransferUi.cancelNotification(203);

        finish();

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        HwWifiDirectLog.logInfo(LOG_TAG, "onPeersAvailable ");
        // The screen is cleared first, so a null list leaves it empty. Only CONNECTED and INVITED
        // devices become rows. For example, devices with statuses CONNECTED, AVAILABLE and INVITED
        // give two rows.
        mPreferenceScreen.removeAll();
        if (peers == null) {
            HwWifiDirectLog.logWarn(LOG_TAG, "onPeersAvailable peers is null");
            return;
        }
        Collection<WifiP2pDevice> wifiP2pDevices = peers.getDeviceList();
        for (WifiP2pDevice device : wifiP2pDevices) {
            if (device == null) {
                continue;
            }

            if ((device.status == WifiP2pDevice.CONNECTED) || (device.status == WifiP2pDevice.INVITED)) {
                mPreferenceScreen.addPreference(new WifiP2pPeer(this, device));
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks on other preferences go straight to the superclass. A peer whose status is
        // neither CONNECTED nor INVITED only logs a warning.
        if (preference instanceof WifiP2pPeer) {
            mSelectedPeer = (WifiP2pPeer) preference;
            if (mSelectedPeer.getDevice().status == WifiP2pDevice.CONNECTED) {
                WiFiDirectFtUtils.showDialogSafely(this, DEVICE_DISCONNECTED_DIALOG);
            } else if (mSelectedPeer.getDevice().status == WifiP2pDevice.INVITED) {
                WiFiDirectFtUtils.showDialogSafely(this, DEVICE_CANCEL_CONNECT_DIALOG);
            } else {
                HwWifiDirectLog.logWarn(LOG_TAG, "WifiP2pDevice status is not enable");
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // An unknown id leaves the builder null, and null is returned instead of a dialog.
        AlertDialog.Builder alertDialogBuilder = null;

        switch (id) {
            case DEVICE_DISCONNECTED_DIALOG:
                // Shows the device address when the device name is null or empty.
                String deviceNameDisconnect = TextUtils.isEmpty(mSelectedPeer.getDevice().deviceName)
                        ? mSelectedPeer.getDevice().deviceAddress : mSelectedPeer.getDevice().deviceName;
                // Looks up a vendor alert theme by resource name. If the name does not resolve,
                // getIdentifier returns 0 and the builder falls back to the default alert dialog
                // theme.
                int defTheme = getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
                alertDialogBuilder = new AlertDialog.Builder(this, defTheme)
                        .setTitle(R.string.wifi_p2p_disconnect_title)
                        .setMessage(getString(R.string.wifi_p2p_disconnect_device_message, deviceNameDisconnect))
                        .setPositiveButton(getString(R.string.dlg_ok), mChickListener)
                        .setNegativeButton(getString(R.string.dlg_cancel), mChickListener);
                break;
            case DEVICE_CANCEL_CONNECT_DIALOG:
                // Uses the same title as the disconnect dialog; only the message and the button
                // listener differ.
                String deviceNameCancle = TextUtils.isEmpty(mSelectedPeer.getDevice().deviceName)
                        ? mSelectedPeer.getDevice().deviceAddress : mSelectedPeer.getDevice().deviceName;
                int defCancTheme = getResources()
                        .getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
                alertDialogBuilder = new AlertDialog.Builder(this, defCancTheme)
                        .setTitle(R.string.wifi_p2p_disconnect_title)
                        .setMessage(getString(R.string.wifi_p2p_cancel_connect_message, deviceNameCancle))
                        .setPositiveButton(getString(R.string.dlg_ok), mCancelListener)
                        .setNegativeButton(getString(R.string.dlg_cancel), mCancelListener);
                break;
            default:
                HwWifiDirectLog.logWarn(LOG_TAG, "onCreateDialog id is not enable");
                break;
        }
        return alertDialogBuilder == null ? null : alertDialogBuilder.create();
    }

    /**
     * Must run before any dialog is built, because onCreateDialog hands these fields to the dialog
     * buttons.
     */
    private void initListeners() {
        mChickListener = new DisconnectClickListener(this);

        mCancelListener = new CancelConnectClickListener(this);
    }

    private void setupWindow() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx param = new WindowManagerEx.LayoutParamsEx(layoutParams);
        param.setDisplaySideMode(1);
        // Lets content extend into the short-edge display cutout. Together with the
        // layout-fullscreen flags below, content is drawn behind the status bar, so the toolbar
        // container needs top padding.
        layoutParams.layoutInDisplayCutoutMode
                = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(R.color.emui_color_subbg);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The theme is applied only when its resource name resolves to a non-zero id.
        int currentTheme = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (currentTheme != 0) {
            setTheme(currentTheme);
        }
        setTitle(R.string.device_list_title);
    }

    private void setupToolbar() {
        // android.R.id.list exists only after addPreferencesFromResource. The toolbar is inflated
        // against the list without being attached, then added as a header so it scrolls with the
        // rows.
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setSelector(R.color.transparent);
        View toolbarLayout = getLayoutInflater().inflate(R.layout.hw_toolbar, list, false);
        mContentView = (RelativeLayout) toolbarLayout.findViewById(R.id.toolbar_container);
        mContentView.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        HwToolbar toolbar = (HwToolbar) toolbarLayout.findViewById(R.id.hwtoolbar);
        toolbar.setOnApplyWindowInsetsListener(new ConnectDeviceInsetsListener(this));
        setActionBar(toolbar);
        list.addHeaderView(toolbarLayout);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView mlist = (ListView) findViewById(android.R.id.list);
        mlist.setDivider(null);
        // On a notched screen the top padding is the notch height; otherwise no padding is set
        // here. onConfigurationChanged recomputes it later.
        boolean isNotch = HwNotchSizeUtil.hasNotchInScreen();
        if (isNotch) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (mContentView != null && (notchSize != null) && (notchSize.length > 1)) {
                mContentView.setPadding(PADDING_VALUE, notchSize[1], PADDING_VALUE, PADDING_VALUE);
            }
        }
    }

    private void startSearch() {
        HwWifiDirectLog.logInfo(LOG_TAG, "startSearch ");
        if (mWifiP2pManager != null) {
            // The result of starting discovery is reported to DiscoverPeersListener.
            mWifiP2pManager.discoverPeers(mWiFiChannel, new DiscoverPeersListener(this));
        }
    }

    private void requestPeersIfDiscovering() {
        if (mIsDiscovering) {
            // Peers are requested only while the discovery flag is set. The result comes back to
            // onPeersAvailable on the main looper.
            mWifiP2pManager.requestPeers(mWiFiChannel, this);
        }
    }
}
