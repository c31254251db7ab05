package com.huawei.android.wfdft.fts;

import static com.huawei.android.wfdft.fts.SendingPhone.await;
import static com.huawei.android.wfdft.fts.SendingPhone.bytes;
import static com.huawei.android.wfdft.fts.SendingPhone.click;
import static com.huawei.android.wfdft.fts.SendingPhone.column;
import static com.huawei.android.wfdft.fts.SendingPhone.confirmDialog;
import static com.huawei.android.wfdft.fts.SendingPhone.notification;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.FtcProviderUris;
import unnamed.TransferCountUri;

/**
 * The rules and error paths the receiving jobs rest on: what the receiver refuses, the sender's
 * cancel before an answer, the transport timeout, the PIN screen's cancel and timeout, and saving
 * beside a file of the same name.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRulesTest {
    private ServiceController<FtsService> service;
    private SendingPhone peer;

    @Before
    public void setUp() {
        service = SendingPhone.startReceiver(getClass());
        peer = new SendingPhone().connect();
    }

    @After
    public void tearDown() {
        peer.stopAll(service);
    }

    /** Items are refused before the user accepted, and from a source outside the accepted prefix. */
    @Test
    public void itemsAreRefusedBeforeAcceptAndFromOtherSources() {
        peer.files.put("a.txt", bytes(1000, 1));
        String id = peer.createSession("PeerA", "a.txt");
        assertFalse(peer.transportItem(id, "a.txt"));
        click(confirmDialog().mDialog, DialogInterface.BUTTON_POSITIVE);
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        assertFalse(peer.transportItem(id, "a.txt",
                "http://localhost:" + peer.getHTTPPort() + "/fileshare?file_id=a.txt&session_id=" + id));
        assertTrue(peer.transportItem(id, "a.txt"));
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        assertTrue(new File(SendingPhone.saveDir(), "a.txt").exists());
    }

    /** The sender cancelling while the user is still asked closes the confirm dialog. */
    @Test
    public void senderCancelBeforeTheAnswerClosesTheConfirmDialog() {
        peer.files.put("a.txt", bytes(1000, 1));
        String id = peer.createSession("PeerA", "a.txt");
        FtsReceiveConfirmDialog confirm = confirmDialog();
        assertTrue(peer.post("CancelSession", "SessionID", id));
        peer.awaitStatus(id, "CANCELED");
        await("confirm dialog closed", confirm::isFinishing);
    }

    /** A sender that goes silent after the accept is timed out, told, and the result shown. */
    @Test
    public void silentSenderTimesOutDuringTheTransport() {
        peer.files.put("a.txt", bytes(1000, 1));
        String id = peer.offerAccepted("a.txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        peer.awaitStatus(id, "CANCELED");
        String title = RuntimeEnvironment.getApplication().getString(R.string.file_received_result_title_change, "PeerA");
        await("result notification", () -> notification(id) != null
                && title.equals(notification(id).extras.getString(Notification.EXTRA_TITLE)));
        await("count row", () -> "1".equals(column(TransferCountUri.getTransferCountUri(), id, "failed_count")));
    }

    /**
     * The PIN screen's Cancel tells the sender, and back closes it as well; a check left unanswered
     * closes it at its timeout.
     */
    @Test
    public void pinScreenCancelTellsTheSenderAndAnUnansweredCheckTimesOut() {
        ReceiveAuthenticationInputDialog pin = checkDevice();
        click(pin.dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pin.isFinishing());
        peer.awaitEvent("TransportData", "Cancel");

        ReceiveAuthenticationInputDialog backedOut = checkDevice();
        backedOut.dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backedOut.isFinishing());

        ReceiveAuthenticationInputDialog unanswered = checkDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await("PIN screen closed", unanswered::isFinishing);
    }

    private ReceiveAuthenticationInputDialog checkDevice() {
        assertTrue(peer.post("CheckDevice", "SenderUdn", "uuid:peer-a",
                "AuthId", Base64.encodeToString(new byte[16], Base64.NO_WRAP)));
        ReceiveAuthenticationInputDialog pin = Robolectric.buildActivity(ReceiveAuthenticationInputDialog.class,
                SendingPhone.awaitStarted(ReceiveAuthenticationInputDialog.class)).setup().get();
        await("PIN screen bound", () -> pin.ftsService != null);
        return pin;
    }

    /** A file whose name is taken in the save folder is saved as name(1), and its row says so. */
    @Test
    public void takenNameIsSavedUnderTheNextNumber() throws Exception {
        File taken = new File(SendingPhone.saveDir(), "a.txt");
        Files.write(taken.toPath(), new byte[] {1, 2, 3});
        byte[] data = bytes(2000, 5);
        peer.files.put("a.txt", data);
        String id = peer.offerAccepted("a.txt");
        assertTrue(peer.transportItem(id, "a.txt"));
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        File saved = new File(SendingPhone.saveDir(), "a(1).txt");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(taken.toPath()));
        await("list row", () -> saved.getPath().equals(
                column(FtcProviderUris.getTransferListInfoUri(), id, "file_path")));
    }
}
