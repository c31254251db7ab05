package com.huawei.android.wfdft.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.huawei.android.wfdft.host.PeerPhone;
import com.huawei.android.wfdft.host.StandInContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * C1 and C2: phone A (this JVM) asks phone B (./phone as a child, with the stand-in contacts) for
 * its contacts; B agrees and sends them as a vCard, which A hands to the contacts app; the
 * contacts app's import-done broadcast deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AskingPhone.ServiceStarts.class)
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

    /** C1: B shows the import request, agrees, and its contacts reach A's contacts app. */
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
        }
    }

    /** C2: the contacts app's import-done broadcast deletes the received vCard. */
    @Test
    public void importDoneDeletesTheVcard() throws Exception {
        File vcard = new File(phone.app.getFilesDir(), "android.vcf");
        Files.write(vcard.toPath(), "BEGIN:VCARD\r\nFN:A\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        phone.app.sendBroadcast(new Intent("com.huawei.action.NOTIFICATION_WFDFTIMPORT_DONE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vcard.exists());
    }
}
