/*
 * Checks how the sender counts and reports each way a session ends, in three places: the result
 * notification's intent extras, the transfer-list rows in the app's provider, and the actions
 * ReceivingPhone logged. heldSession pins a send at 64 KiB so the peer can end it mid-way with a
 * status of its own. The last test drives the PIN screen from the peer's TransportData variable.
 * As in SendJobsTest, startSender comes first, the peer second, and tearDown's stopAll ends both.
 */
package com.huawei.android.wfdft.ftc;

import static com.huawei.android.wfdft.ftc.ReceivingPhone.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ui.SendAuthenticationCodeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.FtcProviderUris;
import unnamed.TransferControlPoint;

/**
 * The rules the sending jobs rest on: which files a session sends, how each way it ends is
 * reported, and the receiver's cancel of the device check, with the test playing the receiving
 * phone over UPnP (ReceivingPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class SendRulesTest {
    private ServiceController<FtcService> service;
    private ReceivingPhone peer;

    private void start(String... paths) throws Exception {
        // Paths go in as given, so a test can include a file that does not exist.
        service = ReceivingPhone.startSender(getClass(), paths);
        peer = new ReceivingPhone();
        assertTrue(peer.start());
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.stopAll(service);
        }
    }

    /** The result notification's intent to the sent-files history, once the session ended. */
    private static Intent result(String sessionId) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A one-slot array lets the lambda hand out what it found; each round overwrites it.
        Intent[] found = new Intent[1];
        await("the result of session " + sessionId, () -> {
            Notification n = shadowOf(manager).getNotification(Integer.parseInt(sessionId));
            found[0] = n == null || n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            // An intent without failedReasonType keeps the wait going, so only the result's intent
            // is returned.
            return found[0] != null && found[0].hasExtra("failedReasonType");
        });
        return found[0];
    }

    /** "path=result/reason" of the session's rows, in order. */
    private static String rows(String where, String arg) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FtcProviderUris.getTransferListInfoUri(), new String[] {"file_path", "transfer_result", "failed_reason"},
                where, new String[] {arg}, "_id")) {
            while (c != null && c.moveToNext()) {
                // Only the file name is kept, e.g. "there.bin=1/0 gone.bin=3/0".
                rows.append(new File(c.getString(0)).getName()).append('=').append(c.getInt(1)).append('/')
                        .append(c.getInt(2)).append(' ');
            }
        }
        return rows.toString().trim();
    }

    private static String counts(Intent result) {
        // "success/failed/reason", e.g. "1/1/0"; -1 marks a missing extra.
        return result.getIntExtra("SuccessCount", -1) + "/" + result.getIntExtra("FailedCount", -1) + "/"
                + result.getIntExtra("failedReasonType", -1);
    }

    /** A file gone before the send is skipped: the others arrive, it is counted and marked failed. */
    @Test
    public void missingFileIsSkippedAndCountedFailed() throws Exception {
        File there = ReceivingPhone.file("there.bin", 5000, 3);
        // Never written, so it is missing when the sender looks for it.
        File gone = new File(there.getParent(), "gone.bin");
        start(there.getCanonicalPath(), gone.getPath());
        String id = peer.sessionId();
        // Both files count in TotalCount, but only the 5000 bytes of there.bin count in
        // TotalBytes.
        assertEquals("2/5000", peer.lastCreate.get("TotalCount") + "/" + peer.lastCreate.get("TotalBytes"));

        // One sent, one failed, reason 0.
        assertEquals("1/1/0", counts(result(id)));
        assertArrayEquals(Files.readAllBytes(there.toPath()), peer.received.get("there.bin"));
        assertTrue(peer.actions.contains("CloseSession " + id));
        // there.bin has result 1 and gone.bin result 3, both reason 0, in the order given.
        assertEquals("there.bin=1/0 gone.bin=3/0", rows("session_id=?", id));
    }

    /** With no file left to send no session is offered; after 3 s all are reported as not sent. */
    @Test
    public void nothingToSendIsReportedNotSent() throws Exception {
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.bin");
        // The only file is missing, so no CreateSession should reach the peer, checked at the end.
        start(gone.getPath());
        // Slot 0 takes the first row's session id, slot 1 its file path.
        String[] id = new String[2];
        await("the failed row", () -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    FtcProviderUris.getTransferListInfoUri(), new String[] {"session_id", "file_path"}, null, null, null)) {
                id[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
                id[1] = id[0] != null ? c.getString(1) : null;
                return id[0] != null;
            }
        });
        // The single row has result 2 and reason 5.
        assertEquals("gone.bin=2/5", rows("session_id=?", id[0]));
        // The row holds the canonical path although the plain one was passed.
        assertEquals(gone.getCanonicalPath(), id[1]);
        // Moves the main looper's clock 3 s so the delayed result is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Nothing sent, one failed, reason 5 as in the row.
        assertEquals("0/1/5", counts(result(id[0])));
        assertFalse(peer.actions.stream().anyMatch(a -> a.startsWith("CreateSession")));
    }

    /** Holds the download after 64 KiB and waits until the sender has recorded the session. */
    private String heldSession(String lastId) {
        // gateAt before gate, as the download reads it only while gate is set.
        peer.gateAt = 65536;
        peer.gate = new CountDownLatch(1);
        // sessionId() first waits for any CreateSession; "" matches no id, so the first call
        // returns at once, while a later one waits until the id moves past lastId.
        await("a new session", () -> !peer.sessionId().equals(lastId));
        String id = peer.sessionId();
        // TransportItem in the log means the download thread has started; recorded means the
        // sender's rows exist.
        await("the download under way and the session recorded", () -> peer.actions.contains("TransportItem " + id)
                && ReceivingPhone.recorded(id));
        return id;
    }

    /**
     * The receiver ends the session mid-way: its cancel is reported as cancelled by the receiver
     * (reason 2); its error closes the session, reported failed.
     */
    @Test
    public void receiverCancelOrErrorEndsTheSession() throws Exception {
        // 16 MiB, so the held send is far from done.
        File big = ReceivingPhone.file("big.bin", 16 << 20, 4);
        start(big.getCanonicalPath());
        String id = heldSession("");
        // The peer reports CANCELED itself rather than through CancelSession; status also marks
        // the session, so the held download drops its bytes.
        peer.status(id, "CANCELED");
        assertEquals("0/1/2", counts(result(id)));
        assertEquals("big.bin=2/0", rows("session_id=?", id));
        // Releases the first held download; it finds the mark and returns, storing nothing.
        peer.gate.countDown();

        // The second send goes through the service's binder, aimed at the device the control point
        // knows under the peer's UDN.
        service.get().binder.sendItems(List.of("NormalShare:" + big.getCanonicalPath()),
                new DeviceItemParcelable(service.get().deviceManager.getDevice(peer.getUDN())));
        // Waits for an id other than the first.
        String second = heldSession(id);
        // ERROR is reported the same way; the sender then sends CloseSession.
        peer.status(second, "ERROR");
        assertEquals("0/1/2", counts(result(second)));
        assertTrue(peer.actions.contains("CloseSession " + second));
        // Releases the second held download.
        peer.gate.countDown();
    }

    /** The receiver cancelling the device check (TransportData "Cancel") closes the PIN screen. */
    @Test
    public void peerCancellingTheCheckClosesThePinScreen() throws Exception {
        start();
        await("the receiver found", () -> TransferControlPoint.getInstance().getDevice(peer.getUDN()) != null);
        // Subscribes the sender to the peer's service so the TransportData change below is sent to
        // it; false means the subscription failed.
        assertTrue(TransferControlPoint.getInstance().subscribe(
                TransferControlPoint.getInstance().getDevice(peer.getUDN()).getService(peer.service().getServiceType())));
        SendAuthenticationCodeDialog pin = Robolectric.buildActivity(SendAuthenticationCodeDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), SendAuthenticationCodeDialog.class)
                        .putExtra("Pin", "20481024").putExtra("SenderUdn", peer.getUDN())).setup().get();
        // The screen stays open until the cancel arrives.
        assertFalse(pin.isFinishing());
        // Setting the variable sends the event to subscribers; the sender's handling of "Cancel"
        // finishes the screen.
        peer.service().getStateVariable("TransportData").setValue("Cancel");
        await("the PIN screen closed", pin::isFinishing);
    }
}
