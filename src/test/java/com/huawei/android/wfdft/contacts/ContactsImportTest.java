package com.huawei.android.wfdft.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.fts.FtsService;
import com.huawei.android.wfdft.host.PeerPhone;
import com.huawei.android.wfdft.host.StandInContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.FtcProviderUris;

/**
 * Phone A (this JVM) asks phone B (./phone as a child, with the stand-in contacts) for
 * its contacts; B agrees and sends them as a vCard, which A hands to the contacts app; the
 * contacts app's import-done broadcast deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AskingPhone phone;

    @Before
    public void setUp() {
        phone = new AskingPhone(folder.getRoot());
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * B shows the import request, agrees, and its contacts reach A's contacts app; when P2P
     * ends afterwards, A reports no failed receive for the import.
     */
    @Test
    public void peerAgreesAndItsContactsReachTheContactsApp() throws Exception {
        try (PeerPhone b = new PeerPhone("name=PhoneB", "mac=" + AskingPhone.PEER_MAC)) {
            b.await("phone PhoneB", 120000);
            b.send("waitfor Share 60000");
            b.send("show");
            b.send("tap Share");
            phone.tap(phone.askForContacts(), "PhoneB");

            Intent view = phone.awaitStarted("the vCard handed to the contacts app",
                    i -> "huawei.intent.action.VIEW_WLAN_VCARD".equals(i.getAction()));
            b.await("PhoneA asks for your contacts.", 1000);
            assertEquals("com.android.contacts", view.getPackage());
            Uri served = Uri.parse(view.getStringExtra("WiFiDirectImportContentUri"));
            // The stream closes the descriptor (Robolectric cannot close a ParcelFileDescriptor on
            // Java 17).
            ParcelFileDescriptor fd = phone.app.getContentResolver().openFileDescriptor(served, "r");
            byte[] vcard;
            try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
                vcard = in.readAllBytes();
            }
            assertArrayEquals(Files.readAllBytes(new File(phone.app.getFilesDir(), "android.vcf").toPath()), vcard);
            StringBuilder expected = new StringBuilder();
            for (String[] c : StandInContactsProvider.CONTACTS) {
                expected.append("BEGIN:VCARD\r\nVERSION:3.0\r\nN:").append(c[2]).append(';').append(c[1])
                        .append(";;;\r\nFN:").append(c[0]).append("\r\nTEL:").append(c[3]).append("\r\n")
                        .append(c[4] == null ? "" : "EMAIL:" + c[4] + "\r\n").append("END:VCARD\r\n");
            }
            assertEquals(expected.toString(), new String(vcard, StandardCharsets.UTF_8));
            // The request itself is no sent file: A keeps no row for it.
            try (Cursor rows = phone.app.getContentResolver().query(FtcProviderUris.getTransferListInfoUri(), null,
                    "file_path LIKE ?", new String[] {"%contactsRequest"}, null)) {
                assertEquals(0, rows.getCount());
            }

            // A's receiving side refreshes the progress once more a second after the session, and
            // has B's close of it; then P2P ends.
            phone.step(Duration.ofSeconds(1));
            ComponentName fts = new ComponentName(phone.app, FtsService.class);
            FtsService receiving = (FtsService) phone.services.get(fts).get();
            phone.await("B's close of the session", () -> FtsService.getTransferDeviceManager(receiving).getSessionCount() == 0);
            // A's row for the received vCard names the file that it was written to.
            try (Cursor rows = phone.app.getContentResolver().query(FtcProviderUris.getTransferListInfoUri(),
                    new String[] {"file_path"}, "transfer_direction = 2", null, null)) {
                assertTrue(rows.moveToFirst());
                assertEquals(new File(phone.app.getFilesDir(), "android.vcf").getCanonicalPath(),
                        new File(rows.getString(0)).getCanonicalPath());
            }
            WifiP2pManager p2p = phone.app.getSystemService(WifiP2pManager.class);
            p2p.removeGroup(p2p.initialize(phone.app, Looper.getMainLooper(), null), null);
            phone.await("the end of FtsService", () -> !phone.services.containsKey(fts));
            phone.step(Duration.ZERO);
            String received = phone.app.getString(R.string.file_received_result_title_change, "PhoneB");
            assertTrue(shadowOf(phone.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                    .noneMatch(n -> received.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        }
    }

    /** The contacts app's import-done broadcast deletes the received vCard. */
    @Test
    public void importDoneDeletesTheVcard() throws Exception {
        File vcard = new File(phone.app.getFilesDir(), "android.vcf");
        Files.write(vcard.toPath(), "BEGIN:VCARD\r\nFN:A\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        phone.app.sendBroadcast(new Intent("com.huawei.action.NOTIFICATION_WFDFTIMPORT_DONE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vcard.exists());
    }
}
