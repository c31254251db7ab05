/*
 * Runs phone A, this Robolectric app, against phone B, a PeerPhone child process that runs the app
 * and is driven only by commands sent to it and lines it prints. A test shares files or text into
 * the device list and picks a phone, and the app connects over P2P. runStartedServices then plays
 * the Android host, creating and starting each service the app asks for, since Robolectric starts
 * none by itself. B is told to accept, and the result is checked in A's notifications and provider
 * rows and in the size and SHA-256 B prints for each saved file. tearDown ends the group and waits
 * for B's FtcService to stop, so each test starts a new group.
 */
package com.huawei.android.wfdft.ftc;

import static com.huawei.android.wfdft.ftc.ReceivingPhone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.WifiP2pPeer;
import com.huawei.android.wfdft.host.PeerPhone;
import com.huawei.android.wfdft.host.Phone;
import com.huawei.android.wfdft.host.ShadowWifiP2pManager;
import com.huawei.android.wfdft.ui.FtcConnectDeviceListActivity;
import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import unnamed.FtcProviderUris;

/**
 * Sharing from this phone (A) to another phone (B, the app itself run by ./phone as a child
 * process): files and text, picked in the device list and sent over the P2P group; the
 * connected-peers screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePhonesTest {
    /**
     * B may take up to 120 s to start and print its ready line.
     */
    private static final long PEER_MS = 120000L;
    /**
     * One B for the whole class, started in startPhoneB and closed in stopPhoneB.
     */
    private static PeerPhone phoneB;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Services created so far, keyed by class name; runStartedServices adds and removes entries.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * startId counter shared by all services, rising with each start.
     */
    private int starts;

    /**
     * e.g. p2p-SharePhonesTest-4242 under the temp dir; the pid keeps concurrent JVMs apart.
     */
    private static String folder(String kind) {
        return new File(System.getProperty("java.io.tmpdir"),
                kind + "-SharePhonesTest-" + ProcessHandle.current().pid()).getPath();
    }

    @BeforeClass
    public static void startPhoneB() throws Exception {
        // Set before B is created, like the UPnP folder below.
        System.setProperty("p2p.registry", folder("p2p"));
        System.setProperty("upnp.registry", folder("upnp"));
        System.setProperty("wfdft.sourcePrefix", "http://127.0.0.1");
        // A's name and MAC; B gets its own in the arguments below, differing in the last byte.
        System.setProperty("phone.name", "PhoneA");
        System.setProperty("phone.mac", "02:00:00:00:00:0a");
        phoneB = new PeerPhone("name=PhoneB", "mac=02:00:00:00:00:0b");
        // Blocks until B prints "phone PhoneB", or fails the class.
        phoneB.await("phone PhoneB", PEER_MS);
    }

    @AfterClass
    public static void stopPhoneB() throws Exception {
        phoneB.close();
    }

    /** As Android and the phone's owner: the name, the permissions, storage and the radio on. */
    @Before
    public void setUp() throws Exception {
        // Same name as phone.name above.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "PhoneA");
        // Grants every permission the manifest requests, as an owner who accepted each prompt.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            shadowOf(app).grantPermissions(permission);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File save = new File(Environment.getExternalStorageDirectory(), "Wi-Fi Direct");
        save.mkdirs();
        // Registers space for the save folder: 1 << 20 blocks, 1 << 19 free and 1 << 19 available,
        // so StatFs on it reports room.
        ShadowStatFs.registerStats(save, 1 << 20, 1 << 19, 1 << 19);
        ShadowWifiP2pManager.switchOn();
        // Runs the switch-on's posted work before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The group ends (as the user would from the connected-peers screen), and the services stop on
     * both phones, so the next test's group is a new one for B too.
     */
    @After
    public void tearDown() {
        // Null channel and listener: the outcome is read from the device status below.
        app.getSystemService(android.net.wifi.p2p.WifiP2pManager.class).removeGroup(null, null);
        await("the group ended", () -> {
            // Ending the group makes the app start and stop services, so those requests are served
            // while waiting.
            runStartedServices();
            return ShadowWifiP2pManager.thisDevice().status != android.net.wifi.p2p.WifiP2pDevice.CONNECTED;
        });
        // Waits for B's line too, so B's service is gone before the next test connects.
        awaitPhoneB("service stopped: .ftc.FtcService");
        for (ServiceController<? extends Service> service : services.values()) {
            // Destroys what is still running on A.
            service.destroy();
        }
    }

    /** As the host: creates each service the app starts (once), hands it the start, stops it. */
    private void runStartedServices() {
        // Drains every start request queued since the last call, in order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = services.get(i.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(i.getComponent().getClassName())
                            .asSubclass(Service.class), i);
                    // As Android: onStartCommand follows onCreate before what onCreate posted runs
                    // (create() would run the main looper in between).
                    service.get().onCreate();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // bindService for this component now gets the new service's binder.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(
                        i.getComponent()), i.getComponent(), service.get().onBind(i));
                services.put(i.getComponent().getClassName(), service);
            }
            // Each start delivers the request's own intent with the next startId, e.g. 1, 2, 3
            // across calls.
            service.withIntent(i).startCommand(0, ++starts);
        }
        // Stopped services are removed, so a later start builds a new instance with a fresh
        // onCreate.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(i.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private static File external(String name, byte[] data) throws Exception {
        // Under external storage's Download folder; missing parents are created.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static String sha256(byte[] data) throws Exception {
        // Lowercase hex of the digest, the form B prints.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private void pickPhoneB(Intent share) {
        pick("PhoneB", share);
    }

    /** Opens the device list with the share, waits for the phone in the list and picks it. */
    private void pick(String name, Intent share) {
        // The share intent is reused with its class set to the list, which thus opens with the
        // shared content.
        ActivityController<FtcDeviceListActivity> screen = Robolectric.buildActivity(FtcDeviceListActivity.class,
                share.setClass(app, FtcDeviceListActivity.class)).setup();
        FtcDeviceListActivity list = screen.get();
        PreferenceGroup peers = (PreferenceGroup) list.findPreference("available_device");
        Preference[] phone = new Preference[1];
        await("the shared files listed and " + name + " in the device list", () -> {
            // While any dialog shows, the list is not ready to pick from and the wait goes on.
            if (ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing)) {
                return false;
            }
            for (int i = 0; i < peers.getPreferenceCount(); i++) {
                // The last preference with the title wins.
                if (name.contentEquals(peers.getPreference(i).getTitle())) {
                    phone[0] = peers.getPreference(i);
                }
            }
            return phone[0] != null;
        });
        // Picking starts the connection, and the list finishes at once.
        list.onPreferenceTreeClick(((PreferenceActivity) list).getPreferenceScreen(), phone[0]);
        assertTrue(list.isFinishing());
        // Runs the lifecycle to destroy so the activity does not linger into the next pick.
        screen.pause().stop().destroy();
    }

    /** After the pick: the services start on connect, B accepts; the session's id once it is recorded. */
    private String acceptOnPhoneB() throws Exception {
        // The connect makes the app ask for FtcService; serving the request here creates it.
        await("FtcService started on connect", () -> {
            runStartedServices();
            return services.containsKey(FtcService.class.getName());
        });
        awaitPhoneB("screen: .ui.FtsReceiveConfirmDialog");
        // B taps the button whose label matches A's accept string.
        phoneB.send("tap " + app.getString(R.string.accept_receive_files));
        String[] id = new String[1];
        // The first row's session id.
        await("the session's rows", () -> {
            try (Cursor c = app.getContentResolver().query(FtcProviderUris.getTransferListInfoUri(),
                    new String[] {"session_id"}, null, null, null)) {
                id[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
                return id[0] != null;
            }
        });
        return id[0];
    }

    /** The result notification's history intent, once the session ended. */
    private Intent result(String sessionId) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A title with B's name marks the result notification rather than the progress one under
        // the same id.
        String title = app.getString(R.string.file_sent_result_title_change, "PhoneB");
        Notification[] n = new Notification[1];
        await("the result notification", () -> {
            n[0] = shadowOf(manager).getNotification(Integer.parseInt(sessionId));
            return n[0] != null && title.equals(n[0].extras.getString(Notification.EXTRA_TITLE));
        });
        // The intent behind the result notification, holding the counts.
        return shadowOf(n[0].contentIntent).getSavedIntent();
    }

    /** The line B prints with the text, while this phone's main looper runs on. */
    private static String awaitPhoneB(String text) {
        String[] line = new String[1];
        await("PhoneB printing " + text, () -> {
            // Each try waits only briefly on B's output; a timeout or interrupt returns false so
            // the outer await keeps the main looper moving and keeps its 20 s limit.
            try {
                line[0] = phoneB.await(text, 20);
                return true;
            } catch (AssertionError | InterruptedException e) {
                return false;
            }
        });
        return line[0];
    }

    /** The "size sha name" line B prints for a file in its save folder. */
    private static String filesOnPhoneB(String name) throws Exception {
        // B answers "files" with one "size sha name" line per saved file; the leading space
        // matches the file's name at the end of its line.
        phoneB.send("files");
        return awaitPhoneB(" " + name);
    }

    /** Two files shared to the list go to B over P2P; progress, then result; rows. */
    @Test
    public void sharedFilesGoToThePickedPhone() throws Exception {
        // 300000 and 2000 bytes from seeds 1 and 2.
        File a = external("a.bin", ReceivingPhone.bytes(300000, 1));
        File b = external("b.txt", ReceivingPhone.bytes(2000, 2));
        pickPhoneB(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(a), Uri.fromFile(b)))));
        // The connecting notification, id 101, is up right after the pick.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101) != null);
        String id = acceptOnPhoneB();

        Intent history = result(id);
        // Both sent, none failed.
        assertEquals("2/0", history.getIntExtra("SuccessCount", -1) + "/" + history.getIntExtra("FailedCount", -1));
        // Size and hash on B must equal the source's, e.g. "300000", then the hex digest, then
        // "a.bin".
        assertEquals(a.length() + " " + sha256(Files.readAllBytes(a.toPath())) + " a.bin", filesOnPhoneB("a.bin"));
        assertEquals(b.length() + " " + sha256(Files.readAllBytes(b.toPath())) + " b.txt", filesOnPhoneB("b.txt"));
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(FtcProviderUris.getTransferListInfoUri(),
                new String[] {"file_path", "transfer_result"}, "session_id=?", new String[] {id}, "_id")) {
            while (c.moveToNext()) {
                rows.append(new File(c.getString(0)).getName()).append('=').append(c.getInt(1)).append(' ');
            }
        }
        // Rows in _id order, both with result 1.
        assertEquals("a.bin=1 b.txt=1", rows.toString().trim());
    }

    /** Shared text goes to B as the html page the list writes. */
    @Test
    public void sharedTextGoesAsHtmlPage() throws Exception {
        // The text holds & and angle brackets to test how the page escapes them.
        pickPhoneB(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look: https://example.org/a?b=1&c=<2>"));
        // The list writes the page into the app's files dir during the pick, so it can be read
        // right away.
        byte[] page = Files.readAllBytes(new File(app.getFilesDir(), "wifi_content_share.html").toPath());
        // & becomes &amp; and the angle brackets &lt; and &gt;, in the href and in the link text.
        assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>"
                + "<body><a href=\"https://example.org/a?b=1&amp;c=&lt;2&gt;\">Look: https://example.org/a?b=1&amp;"
                + "c=&lt;2&gt;</a></p></body></html>", new String(page, "UTF-8"));
        String id = acceptOnPhoneB();
        assertEquals(1, result(id).getIntExtra("SuccessCount", -1));
        // The page arrives at B under the same name, matched by size and hash.
        assertEquals(page.length + " " + sha256(page) + " wifi_content_share.html",
                filesOnPhoneB("wifi_content_share.html"));
    }

    /** The connected-peers screen as the connecting notification (101) opens it, and its list. */
    private PreferenceScreen connectedPeersScreen() {
        // Notification 101's saved intent opens the screen as tapping it would.
        Intent open = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101)
                .contentIntent).getSavedIntent();
        return Robolectric.buildActivity(FtcConnectDeviceListActivity.class, open).setup().get().getPreferenceScreen();
    }

    /**
     * Waits for an entry with the name and the P2P status, e.g. INVITED or CONNECTED; the last
     * match is returned.
     */
    private static Preference entry(PreferenceScreen list, String name, int status) {
        Preference[] found = new Preference[1];
        await(name + " listed with status " + status, () -> {
            found[0] = null;
            for (int i = 0; i < list.getPreferenceCount(); i++) {
                if (name.contentEquals(list.getPreference(i).getTitle())
                        && ((WifiP2pPeer) list.getPreference(i)).getDevice().status == status) {
                    found[0] = list.getPreference(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the entry and OK in the dialog it opens. */
    private static void tapAndConfirm(PreferenceScreen list, Preference entry) {
        ((PreferenceActivity) list.getContext()).onPreferenceTreeClick(list, entry);
        // Runs the click's posted work so its dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirm's posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The connected-peers screen lists an invited phone (C, announced but not answering) and
     * cancels the invitation; it lists the connected phone B and disconnects it.
     */
    @Test
    public void connectedPeersScreenCancelsInvitationAndDisconnects() throws Exception {
        File a = external("a.bin", ReceivingPhone.bytes(100, 3));
        Intent share = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a));
        // Phone C is announced on P2P as the stand-in announces a phone, but no radio answers it.
        File phoneC = new File(System.getProperty("p2p.registry"), "02-00-00-00-00-0c.phone");
        // The file, named after C's MAC with dashes and holding its name, announces C; nothing
        // answers for it, so its invitation stays pending.
        Files.write(phoneC.toPath(), "PhoneC".getBytes("UTF-8"));
        try {
            // Picking C sends it an invitation that is never answered.
            pick("PhoneC", new Intent(share));
            PreferenceScreen list = connectedPeersScreen();
            // Confirming on C's entry cancels the invitation.
            tapAndConfirm(list, entry(list, "PhoneC", WifiP2pDevice.INVITED));
            // Withdrawn once the list is empty and C's .invite file is gone.
            await("the invitation withdrawn", () -> list.getPreferenceCount() == 0
                    && !new File(phoneC.getParent(), "02-00-00-00-00-0c.invite").exists());
        } finally {
            // Deleted even on failure, so C is not listed in later tests.
            phoneC.delete();
        }

        // Then a real connection to B.
        pickPhoneB(new Intent(share));
        PreferenceScreen list = connectedPeersScreen();
        // Confirming on B's entry disconnects it.
        tapAndConfirm(list, entry(list, "PhoneB", WifiP2pDevice.CONNECTED));
        await("the group ended", () -> ShadowWifiP2pManager.thisDevice().status != WifiP2pDevice.CONNECTED);
        // Ending the group removes the connecting notification.
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
    }
}
