/*
 * Robolectric tests that run the receiving side of the file transfer while the test acts as the
 * sending phone through the SendingPhone helper, driving real dialogs, notifications and provider
 * rows. Each test starts the receiving FtsService and connects a fresh peer in setUp, and stops
 * both in tearDown. A test has the peer put files, open a session and post actions; then it clicks
 * the confirm, progress or PIN dialogs and waits for the session status the peer sees. Most tests
 * end by checking the saved file, the notification extras or a row read through column. Several
 * tests hold a download at half its size with a latch gate, so the receiver's behaviour can be
 * checked mid-transfer.
 */
package com.huawei.android.wfdft.fts;

import static com.huawei.android.wfdft.fts.SendingPhone.await;
import static com.huawei.android.wfdft.fts.SendingPhone.awaitStarted;
import static com.huawei.android.wfdft.fts.SendingPhone.button;
import static com.huawei.android.wfdft.fts.SendingPhone.bytes;
import static com.huawei.android.wfdft.fts.SendingPhone.click;
import static com.huawei.android.wfdft.fts.SendingPhone.column;
import static com.huawei.android.wfdft.fts.SendingPhone.confirmDialog;
import static com.huawei.android.wfdft.fts.SendingPhone.notification;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;
import com.huawei.android.wfdft.ui.FtsReceiveDialog;
import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import unnamed.AuthManager;
import unnamed.FtcProviderUris;
import unnamed.TransferCountUri;

/**
 * The receiving side's jobs, with the app running as itself and the test playing the
 * sending phone over UPnP (SendingPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobsTest {
    /**
     * The application context, used to resolve string, plural and resource values the assertions
     * compare against.
     */
    private Application app;
    /**
     * Controller for the receiving FtsService, created per test; tests reach its binder, callback
     * list and saved choice through get().
     */
    private ServiceController<FtsService> service;
    /**
     * The simulated sender; its files map, gate, gateAt and truncateAt fields shape what it serves
     * for the next transfer.
     */
    private SendingPhone peer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts the receiver for this test class before any peer connects, so the peer has a
        // service to offer sessions to.
        service = SendingPhone.startReceiver(getClass());
        peer = new SendingPhone().connect();
    }

    @After
    public void tearDown() {
        // Stops the peer and the service together so no session, latch or server outlives the
        // test.
        peer.stopAll(service);
    }

    /** Accepts one offered file that the sender serves half, then holds until the gate opens. */
    private String startGatedTransfer(String name, byte[] data) {
        // The file must be in the peer's map before the offer, since offerAccepted and
        // transportItem look it up by name.
        peer.files.put(name, data);
        // The gate holds the download at half the data; for 262144 bytes it stops after 131072, so
        // the shown progress cannot pass 50.
        peer.gateAt = data.length / 2;
        // A one-count latch; the test calls countDown on it to let the rest of the file flow.
        peer.gate = new CountDownLatch(1);
        String id = peer.offerAccepted(name);
        assertTrue(peer.transportItem(id, name));
        // Waits until the receiver has posted a notification with some progress, so callers start
        // from a running transfer and not from one still being set up.
        await("progress in the notification", () -> notification(id) != null
                && notification(id).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        return id;
    }

    /** Confirm shows sender, count and size; accept receives both files; notifications; rows. */
    @Test
    public void acceptedFilesArriveWithNotificationsAndRows() throws Exception {
        // 300000 plus 5000 bytes gives the 305000 total that the confirm message and the progress
        // maximum must both show.
        byte[] first = bytes(300000, 1);
        byte[] second = bytes(5000, 2);
        peer.files.put("a.txt", first);
        peer.files.put("b.txt", second);
        String id = peer.createSession("PeerA", "a.txt", "b.txt");

        FtsReceiveConfirmDialog confirm = confirmDialog();
        // The service's foreground notification uses the session id, parsed as an int, as its
        // notification id; notification(id) relies on this pairing.
        assertEquals(Integer.parseInt(id), shadowOf(service.get()).getLastForegroundNotificationId());
        // The message is built with ENGLISH locale formatting from sender name, file count "2" and
        // the formatted 305000-byte total.
        assertEquals(String.format(Locale.ENGLISH, app.getString(R.string.confirm_receive_multiple_files_message),
                "PeerA", "2", Formatter.formatFileSize(confirm, 305000)),
                ((TextView) confirm.mDialog.findViewById(R.id.content_Message)).getText().toString());
        click(confirm.mDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isFinishing());

        // The accept shows up at the sender as READY_FOR_TRANSPORT; items may only be transported
        // after it.
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        await("progress notification", () -> notification(id) != null
                && notification(id).extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 305000);
        assertTrue(peer.transportItem(id, "a.txt"));
        // Each item is awaited back to READY_FOR_TRANSPORT before the next is sent, so the two
        // files are received one after the other.
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        assertTrue(peer.transportItem(id, "b.txt"));
        peer.awaitStatus(id, "READY_FOR_TRANSPORT");
        // Closing the session is what leads to the result notification and the count and list rows
        // checked below.
        assertTrue(peer.post("CloseSession", "SessionID", id));

        assertArrayEquals(first, Files.readAllBytes(new File(SendingPhone.saveDir(), "a.txt").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(SendingPhone.saveDir(), "b.txt").toPath()));
        String title = app.getString(R.string.file_received_result_title_change, "PeerA");
        await("result notification", () -> notification(id) != null
                && title.equals(notification(id).extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(notification(id).extras.getString(Notification.EXTRA_TEXT)
                .contains(app.getResources().getQuantityString(R.plurals.file_transfer_result_summary_1, 2, 2)));
        // Reads the three count columns for this session and joins them with slashes, so one
        // string comparison checks all of them.
        await("count row", () -> "2/0/2".equals(column(TransferCountUri.getTransferCountUri(), id, "transfer_count")
                + "/" + column(TransferCountUri.getTransferCountUri(), id, "failed_count")
                + "/" + column(TransferCountUri.getTransferCountUri(), id, "transfer_direction")));
        // The list row stores every saved path joined with a comma, in the order the files were
        // sent.
        assertEquals(new File(SendingPhone.saveDir(), "a.txt") + "," + new File(SendingPhone.saveDir(), "b.txt"),
                column(FtcProviderUris.getTransferListInfoUri(), id, "file_path"));
    }

    /** Declining tells the sender the session is cancelled. */
    @Test
    public void declineCancelsTheSessionAtTheSender() {
        peer.files.put("a.txt", bytes(1000, 1));
        String id = peer.createSession("PeerA", "a.txt");
        FtsReceiveConfirmDialog confirm = confirmDialog();
        click(confirm.mDialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(confirm.isFinishing());
        // The negative button must reach the sender as CANCELED, not only close the dialog
        // locally.
        peer.awaitStatus(id, "CANCELED");
    }

    /** With no answer within the accept timeout the dialog closes and the sender is told. */
    @Test
    public void unansweredConfirmClosesAtTheAcceptTimeout() {
        peer.files.put("a.txt", bytes(1000, 1));
        String id = peer.createSession("PeerA", "a.txt");
        FtsReceiveConfirmDialog confirm = confirmDialog();
        // Advances the main looper's clock by 30 seconds so the pending accept timeout fires
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        peer.awaitStatus(id, "CANCELED");
        await("confirm dialog closed", confirm::isFinishing);
    }

    /** "don't ask again" ticked on one accept makes the next offer accept by itself. */
    @Test
    public void savedDontAskAgainAcceptsByItself() {
        peer.files.put("a.txt", bytes(1000, 1));
        String first = peer.createSession("PeerA", "a.txt");
        FtsReceiveConfirmDialog confirm = confirmDialog();
        ((CheckBox) confirm.mDialog.findViewById(R.id.checkbox)).setChecked(true);
        click(confirm.mDialog, DialogInterface.BUTTON_POSITIVE);
        peer.awaitStatus(first, "READY_FOR_TRANSPORT");
        // The first session is closed so the second offer is a fresh session from the same sender.
        assertTrue(peer.post("CloseSession", "SessionID", first));

        String second = peer.createSession("PeerA", "a.txt");
        FtsReceiveConfirmDialog again = confirmDialog();
        // With the saved choice the dialog never builds its AlertDialog, so mDialog stays null and
        // the activity just finishes.
        assertNull(again.mDialog);
        assertTrue(again.isFinishing());
        peer.awaitStatus(second, "READY_FOR_TRANSPORT");
    }

    /** A tick on an offer that a newer offer replaces is not saved when the newer one is accepted. */
    @Test
    public void replacedOfferForgetsItsTick() {
        peer.files.put("a.txt", bytes(1000, 1));
        peer.createSession("PeerA", "a.txt");
        // The activity is built by hand from the first offer's intent so the same instance can
        // receive the second offer through newIntent.
        ActivityController<FtsReceiveConfirmDialog> controller = Robolectric.buildActivity(
                FtsReceiveConfirmDialog.class, awaitStarted(FtsReceiveConfirmDialog.class)).setup();
        ((CheckBox) controller.get().mDialog.findViewById(R.id.checkbox)).setChecked(true);
        String second = peer.createSession("PeerA", "a.txt");
        // Delivering the newer offer to the same activity is what replaces the offer whose tick
        // was set.
        controller.newIntent(awaitStarted(FtsReceiveConfirmDialog.class));
        click(controller.get().mDialog, DialogInterface.BUTTON_POSITIVE);
        peer.awaitStatus(second, "READY_FOR_TRANSPORT");
        // The tick belonged to the replaced offer, so accepting the newer one must leave the saved
        // choice false.
        assertFalse(service.get().loadUserChoice());
    }

    /** The progress dialog shows the progress, turns Hide into Open, and Open views the file. */
    @Test
    public void receiveDialogShowsProgressAndOpensTheFile() throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        // Registers a viewer that handles ACTION_VIEW for text/plain, so the Open button's view
        // intent resolves to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter viewText = new IntentFilter(Intent.ACTION_VIEW);
        viewText.addCategory(Intent.CATEGORY_DEFAULT);
        viewText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, viewText);
        byte[] data = bytes(256 * 1024, 3);
        String id = startGatedTransfer("r.txt", data);

        // Takes the intent that tapping the progress notification would launch, so the dialog
        // opens exactly as it would from the notification.
        Intent progress = shadowOf(notification(id).contentIntent).getSavedIntent();
        FtsReceiveDialog dialog = Robolectric.buildActivity(FtsReceiveDialog.class, progress).setup().get();
        int shown = dialog.mProgressBar.getProgress();
        assertTrue("progress " + shown, shown > 0 && shown <= 50);
        assertEquals(app.getString(R.string.from_target_device, "PeerA"), dialog.mDeviceTextView.getText().toString());
        // Waits until the dialog's callback is registered with the service; opening the gate
        // earlier could send progress the dialog never receives.
        await("dialog bound", () -> service.get().mCallbacks.getRegisteredCallbackCount() == 1);
        peer.gate.countDown();
        // Completion is seen as 100 percent and the negative button relabelled from Hide to Open.
        await("Open", () -> dialog.mProgressBar.getProgress() == 100
                && app.getString(R.string.open_button).equals(
                        button(dialog.mDialog, DialogInterface.BUTTON_NEGATIVE).getText().toString()));

        // A file that grew past its offered size is finished too.
        Intent grown = new Intent(progress).putExtra("TotalBytes", (long) data.length)
                .putExtra("DownloadBytes", data.length + 1L);
        assertTrue(FtsReceiveDialog.accessIsFinished(Robolectric.buildActivity(FtsReceiveDialog.class, grown).setup().get()));

        click(dialog.mDialog, DialogInterface.BUTTON_NEGATIVE);
        // Waits for any started intent with ACTION_VIEW, the one the Open click sends.
        Intent view = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        File received = new File(SendingPhone.saveDir(), "r.txt");
        assertEquals(Uri.fromFile(received), view.getData());
        assertEquals("text/plain", view.getType());
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
        assertTrue(dialog.isFinishing());
    }

    /** Stop in the progress dialog cancels the session as the receiver's. */
    @Test
    public void receiveDialogStopCancelsTheSession() {
        String id = startGatedTransfer("r.txt", bytes(256 * 1024, 3));
        Intent progress = shadowOf(notification(id).contentIntent).getSavedIntent();
        FtsReceiveDialog dialog = Robolectric.buildActivity(FtsReceiveDialog.class, progress).setup().get();
        // Waits for the binder, since Stop needs the service interface to cancel the session.
        await("dialog bound", () -> dialog.mRemoteFtsServiceInterface != null);
        click(dialog.mDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        // The held half of the download is released only after the cancel, so the cancel lands
        // while data is still in flight.
        peer.openGateAfterCancel(id);
        peer.awaitStatus(id, "CANCELED");
        await("count row", () -> "2".equals(column(TransferCountUri.getTransferCountUri(), id, "failed_reason")));
        // The partial file must be deleted once the session is cancelled.
        assertFalse(new File(SendingPhone.saveDir(), "r.txt").exists());
    }

    /** The sender cancels during the download; the partial file goes, the reason is kept. */
    @Test
    public void senderCancelEndsTheTransfer() {
        String id = startGatedTransfer("r.txt", bytes(256 * 1024, 3));
        // The sender cancels while the receiver is still held at the gate.
        assertTrue(peer.post("CancelSession", "SessionID", id));
        peer.openGateAfterCancel(id);
        peer.awaitStatus(id, "CANCELED");
        await("count row", () -> "1".equals(column(TransferCountUri.getTransferCountUri(), id, "failed_reason")));
        String title = app.getString(R.string.file_received_result_title_change, "PeerA");
        await("result notification", () -> notification(id) != null
                && title.equals(notification(id).extras.getString(Notification.EXTRA_TITLE)));
        assertFalse(new File(SendingPhone.saveDir(), "r.txt").exists());
    }

    /** A download that breaks off ends the session in ERROR with the network reason. */
    @Test
    public void failingDownloadEndsTheSessionWithItsReason() {
        peer.files.put("r.txt", bytes(100000, 4));
        // The peer stops serving after 50000 of 100000 bytes, so the download breaks off midway.
        peer.truncateAt = 50000;
        String id = peer.offerAccepted("r.txt");
        assertTrue(peer.transportItem(id, "r.txt"));
        peer.awaitStatus(id, "ERROR");
        await("count row", () -> "3".equals(column(TransferCountUri.getTransferCountUri(), id, "failed_reason")));
        assertFalse(new File(SendingPhone.saveDir(), "r.txt").exists());
    }

    /** With no room in the save folder the item is refused and the session ends as storage full. */
    @Test
    public void fullDiskEndsTheSessionWithItsReason() {
        peer.files.put("r.txt", bytes(100000, 4));
        String id = peer.offerAccepted("r.txt");
        // Free space is set to zero after the accept, so the refusal comes when the item is
        // offered, not at the confirm.
        SendingPhone.setFreeSpace(0);
        // transportItem returns false because the receiver refuses the item outright.
        assertFalse(peer.transportItem(id, "r.txt"));
        peer.awaitStatus(id, "ERROR");
        await("count row", () -> "6".equals(column(TransferCountUri.getTransferCountUri(), id, "failed_reason")));
    }

    /** CheckDevice opens the PIN screen, the typed code goes on, CancelCheckDevice closes it. */
    @Test
    public void checkDeviceAsksForTheCodeAndCancelClosesIt() {
        // A CheckDevice action carries the sender UDN and an AuthId; the PIN screen must show that
        // UDN in its message.
        assertTrue(peer.post("CheckDevice", "SenderUdn", "uuid:peer-a",
                "AuthId", Base64.encodeToString(new byte[16], Base64.NO_WRAP)));
        ReceiveAuthenticationInputDialog pin = Robolectric.buildActivity(ReceiveAuthenticationInputDialog.class,
                awaitStarted(ReceiveAuthenticationInputDialog.class)).setup().get();
        assertEquals(app.getString(R.string.receive_file_authentication_message, "uuid:peer-a"),
                pin.messageView.getText().toString());
        // The code can only be handed on once the screen holds the service, so the test waits for
        // the binding before typing.
        await("PIN screen bound", () -> pin.ftsService != null);
        pin.authCodeEditText.setText("123456");
        click(pin.dialog, DialogInterface.BUTTON_POSITIVE);
        // The peer must see a TransportData event for the entered code before the stored query is
        // checked.
        peer.awaitEvent("TransportData", "startBinder");
        // Reads AuthManager's private queryString by reflection to confirm the typed code reached
        // it unchanged.
        assertEquals("123456", ReflectionHelpers.getField(AuthManager.getInstance(), "queryString"));

        // A cancel from the sender must close the PIN screen with no user action.
        assertTrue(peer.post("CancelCheckDevice"));
        await("PIN screen closed", pin::isFinishing);
    }

    /** A dialog binds to the service's own binder, registers its callback and drops it. */
    @Test
    public void dialogsBindToTheServiceBinder() {
        // A minimal progress intent with session, file name and size is enough to bind the dialog
        // without a real transfer.
        Intent intent = new Intent(app, FtsReceiveDialog.class).putExtra("SessionID", "1")
                .putExtra("FileName", "r.txt").putExtra("TotalBytes", 10L);
        ActivityController<FtsReceiveDialog> dialog = Robolectric.buildActivity(FtsReceiveDialog.class, intent).setup();
        await("callback registered", () -> service.get().mCallbacks.getRegisteredCallbackCount() == 1);
        assertSame(service.get().mBinder, dialog.get().mRemoteFtsServiceInterface);
        // Driving the activity through pause, stop and destroy must unregister its callback,
        // bringing the count back to zero.
        dialog.pause().stop().destroy();
        assertEquals(0, service.get().mCallbacks.getRegisteredCallbackCount());

        // Without ACCESS_INTERFACE the binder methods must reject callers, so setLocalName throws
        // SecurityException.
        shadowOf(app).denyPermissions(SendingPhone.ACCESS_INTERFACE);
        assertThrows(SecurityException.class, () -> service.get().mBinder.setLocalName("1"));
    }
}
