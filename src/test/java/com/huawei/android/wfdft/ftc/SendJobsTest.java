/*
 * Drives the sender's jobs end to end with ReceivingPhone as the peer. One test holds a 16 MiB
 * send and checks it in its notification and progress dialog before stopping it; another cancels
 * the PIN screen; a third sends through the binder as a client in another process would use it.
 * Each test starts FtcService through startSender, then the peer, and waits with await, which runs
 * the main looper while the UPnP threads work. tearDown's stopAll must run so the sender's
 * singletons and threads do not reach the next test.
 */
package com.huawei.android.wfdft.ftc;

import static com.huawei.android.wfdft.ftc.ReceivingPhone.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ui.FtcSendDialog;
import com.huawei.android.wfdft.ui.SendAuthenticationCodeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import unnamed.FileTransferUi;
import unnamed.ITransferService;
import unnamed.RemoteFTCServiceProxy;
import unnamed.ServiceCallbackProxy;
import unnamed.TransferControlPoint;

/**
 * The sending side's jobs with the app running as itself and the test playing the receiving phone
 * over UPnP (ReceivingPhone).
 */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FtcService> service;
    private ReceivingPhone peer;

    private void start(File... files) throws Exception {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Files are passed by canonical path.
            paths[i] = files[i].getCanonicalPath();
        }
        service = ReceivingPhone.startSender(getClass(), paths);
        peer = new ReceivingPhone();
        // start() reports whether the UPnP device came up; false fails the test here.
        assertTrue(peer.start());
    }

    @After
    public void tearDown() {
        if (peer != null) {
            // stopAll destroys the service, waits for its teardown and stops the peer.
            peer.stopAll(service);
        }
    }

    /**
     * The sender posts a session's notification under the session id as notification id, e.g. 101;
     * null until one is posted.
     */
    private static Notification notification(String sessionId) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(Integer.parseInt(sessionId));
    }

    /**
     * The activity shows its content in a dialog held in the private mProgressDialog field, read
     * here by reflection.
     */
    private String text(FtcSendDialog dialog, int id) {
        return ((TextView) ReflectionHelpers.<android.app.Dialog>getField(dialog, "mProgressDialog")
                .findViewById(id)).getText().toString();
    }

    /** The progress dialog from the notification shows live progress; Stop cancels the session. */
    @Test
    public void sendDialogShowsProgressAndStopCancelsTheSession() throws Exception {
        // 16 << 20 is 16777216 bytes, far past the 64 KiB hold, so the send cannot finish before
        // Stop.
        File file = ReceivingPhone.file("a.bin", 16 << 20, 1);
        start(file);
        // gateAt first, since the download reads it only while gate is set.
        peer.gateAt = 65536;
        peer.gate = new CountDownLatch(1);
        String id = peer.sessionId();
        // Waits until the rows exist and the notification shows at least the 65536 held bytes.
        await("progress in the notification", () -> ReceivingPhone.recorded(id) && notification(id) != null
                && notification(id).extras.getInt(Notification.EXTRA_PROGRESS) >= 65536);

        // Opens the dialog with the intent the notification carries, as tapping it would.
        Intent open = shadowOf(notification(id).contentIntent).getSavedIntent();
        FtcSendDialog dialog = Robolectric.buildActivity(FtcSendDialog.class, open).setup().get();
        assertEquals(String.format(app.getString(R.string.to_target_device), ReceivingPhone.NAME),
                text(dialog, R.id.transferDevice));
        ProgressBar bar = ReflectionHelpers.<android.app.Dialog>getField(dialog, "mProgressDialog")
                .findViewById(R.id.send_progressbar);
        // The receiver holds the download, so the sender stands part-way, and the dialog shows
        // what the notification shows.
        await("the dialog's progress", () -> bar.getProgress() > 0 && bar.getProgress() < 100
                && text(dialog, R.id.percent).equals(String.valueOf(
                        notification(id).extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));

        // The positive button is Stop; clicking it should finish the activity and send
        // CancelSession.
        AlertDialog shown = ReflectionHelpers.getField(dialog, "mProgressDialog");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        await("CancelSession at the receiver", () -> peer.actions.contains("CancelSession " + id));
        // The result title, formatted with the peer's name, replaces the progress notification
        // under the same id.
        String title = String.format(app.getString(R.string.file_sent_result_title_change), ReceivingPhone.NAME);
        await("the result notification", () -> notification(id) != null
                && title.equals(notification(id).extras.getString(Notification.EXTRA_TITLE)));
    }

    /** The PIN screen shows the code; Cancel tells FtcService, which ends the peer's check. */
    @Test
    public void pinScreenShowsTheCodeAndCancelEndsTheCheck() throws Exception {
        // No files, so the service starts with nothing to send and only discovery runs.
        start();
        // The cancel below goes to this device, so the sender's control point must know it first.
        await("the receiver found", () -> TransferControlPoint.getInstance().getDevice(peer.getUDN()) != null);
        // The screen must show the Pin extra as given; SenderUdn names the peer the cancel goes
        // to.
        Intent intent = new Intent(app, SendAuthenticationCodeDialog.class).putExtra("Pin", "20481024")
                .putExtra("SenderUdn", peer.getUDN());
        SendAuthenticationCodeDialog pin = Robolectric.buildActivity(SendAuthenticationCodeDialog.class, intent)
                .setup().get();
        assertEquals("20481024", pin.mCodeView.getText().toString());

        ((AlertDialog) pin.mDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isFinishing());
        // The peer logs CancelCheckDevice by name alone, as it carries no session id.
        await("CancelCheckDevice at the receiver", () -> peer.actions.contains("CancelCheckDevice"));
        assertEquals(app.getString(R.string.transfer_failed_by_authentication_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The FTC binder as another process sees it: a listener hears of the receiver, the list
     * holds it, and files handed over are sent to it.
     */
    @Test
    public void binderListsTheReceiverAndSendsItems() throws Exception {
        // No files and no peer yet; the listener is added before the peer starts so addDevice
        // fires for it.
        service = ReceivingPhone.startSender(getClass());
        // The proxy wraps the binder so each call passes through the binder interface as from
        // another process.
        ITransferService binder = new RemoteFTCServiceProxy(service.get().onBind(new Intent()));
        List<DeviceItemParcelable> added = new CopyOnWriteArrayList<>();
        binder.addStatusListener(new ServiceCallbackProxy() {
            @Override
            public void addDevice(DeviceItemParcelable item) {
                added.add(item);
            }

            @Override
            public void removeDevice(DeviceItemParcelable item) {
            }

            @Override
            public void clearDevices() {
            }
        });
        peer = new ReceivingPhone();
        assertTrue(peer.start());
        await("the receiver announced to the listener", () -> !added.isEmpty());
        assertEquals(ReceivingPhone.NAME, added.get(0).getFriendlyName());
        // getSessions lists the discovered peer as one DeviceItemParcelable, checked by UDN below.
        List sessions = binder.getSessions();
        assertEquals(1, sessions.size());
        DeviceItemParcelable item = (DeviceItemParcelable) sessions.get(0);
        assertEquals(peer.getUDN(), item.getUdn());

        File file = ReceivingPhone.file("b.txt", 3000, 2);
        // A 3000-byte file from seed 2, handed over in NormalShare: form.
        binder.sendItems(new ArrayList<>(List.of("NormalShare:" + file.getCanonicalPath())), item);
        await("the file at the receiver", () -> peer.received.containsKey("b.txt"));
        // Byte for byte against the file on disk.
        assertArrayEquals(Files.readAllBytes(file.toPath()), peer.received.get("b.txt"));
        // The id is read after the file arrived; CloseSession and the result notification follow
        // it.
        String id = peer.sessionId();
        String title = String.format(app.getString(R.string.file_sent_result_title_change), ReceivingPhone.NAME);
        await("the result notification", () -> peer.actions.contains("CloseSession " + id) && notification(id) != null
                && title.equals(notification(id).extras.getString(Notification.EXTRA_TITLE)));
    }
}
