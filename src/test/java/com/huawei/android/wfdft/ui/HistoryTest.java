/*
 * Robolectric tests for the sent-history screen (FTCHistoryListActivity) and the received-history
 * screen (FTSHistoryListActivity). Each test first writes a session's rows into the app's database
 * through FileTransferManager, FileDownloader or WifiDirectDbManager, then posts that session's
 * result notification with FileTransferUi. It then builds the activity from the intent inside that
 * notification, taps list rows and dialog buttons, and checks the adapter and the provider's row
 * counts. The first test also runs a UPnP peer whose action listener records the file names
 * offered to it, and binds the activity to a live FtcService. Posted work only runs when the test
 * idles the main looper, and waitFor keeps idling until a background result shows up.
 */
package com.huawei.android.wfdft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.DeviceItemParcelable;
import com.huawei.android.wfdft.ftc.FtcService;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.FileDownloader;
import unnamed.FileTransferManager;
import unnamed.FileTransferUi;
import unnamed.FtcProviderUris;
import unnamed.ITransferService;
import unnamed.ReceiveResult;
import unnamed.RemoteFTCServiceStub;
import unnamed.SendResultInfo;
import unnamed.SenderInfo;
import unnamed.TransferCountUri;
import unnamed.TransferItem;
import unnamed.TransferSession;
import unnamed.WifiDirectDbManager;

/**
 * The two history screens, opened from the result notifications the app posts.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * A fresh folder for each test, deleted afterwards; it holds the UPnP registry folder and
     * every file made by file().
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application of the current test; it supplies the content resolver, the
     * system services and the shadows used below.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the upnp.registry property at this test's own folder before any service or peer
        // is built; tearDown clears it so the next test gets its own.
        System.setProperty("upnp.registry", tmp.newFolder("registry").getPath());
        // Reports external storage as mounted, so code that reads
        // Environment.getExternalStorageState finds storage available for the files that receive()
        // writes.
        ShadowEnvironment.setExternalStorageState("mounted");
    }

    @After
    public void tearDown() {
        System.clearProperty("upnp.registry");
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 10 ms of looper time; dialogs,
        // list refreshes and notification updates posted by a click only take effect after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Polls probe every 20 ms for up to 15 s of wall-clock time. It returns the first value that
     * is neither null nor Boolean.FALSE, so a Boolean probe returns TRUE and any other probe
     * returns the object it found; if no such value comes, it throws AssertionError.
     */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            T value = probe.call();
            // A Boolean.TRUE or any non-null object counts as done; only null and FALSE keep the
            // loop going.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
            // Idles after each sleep so main-thread work posted by service or UPnP threads can run
            // before the next try.
            idle();
        }
        throw new AssertionError("timed out");
    }

    private int rows(Uri uri, String sessionId) {
        // Counts the rows whose session_id equals sessionId, passed as a selection argument;
        // try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(uri, null, "session_id=?", new String[] {sessionId}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Creates name in the temporary folder with its own name as UTF-8 content, so each file is
     * non-empty and different from the others; TemporaryFolder.newFile throws if that name already
     * exists in this test.
     */
    private File file(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The screen the tap on the session's result notification opens. */
    private Intent resultNotificationIntent(int sessionId) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is looked up by an id equal to the session id, and assertNotNull fails
        // the test when no such notification was posted.
        Notification notification = shadowOf(manager).getNotification(sessionId);
        assertNotNull(notification);
        // The intent wrapped in the PendingIntent, so the activity is built from exactly what a
        // tap on the notification would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static AlertDialog latestDialog() {
        // The dialog shown most recently; the callers read it right after the click that opens it.
        // A dialog that is not an AlertDialog throws ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The other phone, played through the UPnP library: the app's own device description with
     * its name and UDN; it records the file names of the sessions it is asked to create.
     */
    private Device startPeer(List<String> offered) throws Exception {
        String description;
        try (Scanner scanner = new Scanner(app.getResources().openRawResource(R.raw.transferdevice), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            description = scanner.useDelimiter("\\A").next();
        }
        // Renames the device and gives it the UDN uuid:phone-b. If the resource lacks that exact
        // friendlyName element, nothing is replaced, and the waitFor for uuid:phone-b times out.
        description = description.replace("<friendlyName>WFDDEV</friendlyName>",
                "<friendlyName>Phone B</friendlyName><UDN>uuid:phone-b</UDN>");
        Device peer = new Device();
        peer.loadDescription(new ByteArrayInputStream(description.getBytes(StandardCharsets.UTF_8)));
        // Looked up by service type; if the description does not declare it, this is null and
        // loadSCPD throws.
        Service service = peer.getService("urn:samsung.com:service:FileTransport:1");
        service.loadSCPD(app.getResources().openRawResource(R.raw.transferservice));
        // Records the Message argument of each CreateSession call and answers false to every
        // action; the test checks only what was recorded.
        service.setActionListener(action -> {
            if ("CreateSession".equals(action.getName())) {
                offered.add(action.getArgument("Message").getValue());
            }
            return false;
        });
        peer.start();
        return peer;
    }

    @Test
    public void sentHistoryFromResultNotificationRetriesClosesAndClears() throws Exception {
        // Copy-on-write because the action listener adds from the UPnP side while waitFor reads
        // from the test thread.
        List<String> offered = new CopyOnWriteArrayList<>();
        Device peer = startPeer(offered);
        // Builds and starts the service with flags 0 and start id 1; the finally block destroys
        // it.
        ServiceController<FtcService> ftc = Robolectric.buildService(FtcService.class, new Intent()).create().startCommand(0, 1);
        try {
            IBinder binder = ftc.get().onBind(new Intent());
            // Any bindService call the activity makes for FtcService receives this same binder, so
            // the screen and the test share one running service.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtcService.class), binder);
            ITransferService live = RemoteFTCServiceStub.asInterface(binder);
            // Polls the live service until its session list holds the peer with UDN uuid:phone-b,
            // and returns that entry; it times out after 15 s if discovery never finds it.
            DeviceItemParcelable device = waitFor(() -> {
                for (Object item : live.getSessions()) {
                    if ("uuid:phone-b".equals(((DeviceItemParcelable) item).getDeviceId())) {
                        return (DeviceItemParcelable) item;
                    }
                }
                return null;
            });

            // A send of three files to Phone B: the first arrives, the other two fail.
            File sent = file("a.txt");
            File retried = file("b.txt");
            File closed = file("c.txt");
            TransferSession session = new TransferSession();
            // The same id is later used for the notification and for counting rows by session_id,
            // so all three must match.
            session.setErrorMessage("4711");
            session.setPeerDevice(device);
            // Inserts one history row per path, three rows in all.
            FileTransferManager.getInstance().insertFilesInfoInDb(session,
                    new ArrayList<>(Arrays.asList(sent.getPath(), retried.getPath(), closed.getPath())), 0);
            // Only a.txt is updated here; b.txt and c.txt keep the status they were inserted with
            // and appear as the failed rows.
            FileTransferManager.getInstance().updateFileStatusInDb(sent, "4711");
            // Posts notification 4711 with 1 sent and 2 failed files.
            FileTransferUi.displayResultNotification(new SendResultInfo(4711, 1, 2, 1, "Phone B"), 0);

            FTCHistoryListActivity activity = Robolectric.buildActivity(FTCHistoryListActivity.class,
                    resultNotificationIntent(4711)).setup().get();
            idle();
            ListView list = activity.findViewById(R.id.history_list);
            // One row each for a.txt, b.txt and c.txt.
            assertEquals(3, list.getAdapter().getCount());

            // b.txt failed: try again sends it once more to Phone B through FtcService.
            shadowOf(list).performItemClick(1);
            AlertDialog dialog = latestDialog();
            assertEquals(activity.getString(R.string.history_try_again), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            assertEquals(activity.getString(R.string.history_closed), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The peer gets a CreateSession whose Message is "b.txt", which shows the retry went
            // out over UPnP.
            waitFor(() -> offered.contains("b.txt"));
            assertEquals(2, list.getAdapter().getCount());
            // 3 rows become 2 both on screen and in the provider: the retried b.txt row leaves
            // this session's history.
            assertEquals(2, rows(FtcProviderUris.getTransferListInfoUri(), "4711"));

            // c.txt failed: close drops the row.
            shadowOf(list).performItemClick(1);
            latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(1, rows(FtcProviderUris.getTransferListInfoUri(), "4711"));

            // Clear empties the list and the session's rows.
            activity.findViewById(R.id.clear_button).performClick();
            // The positive button confirms the clear.
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_page).getVisibility());
            assertEquals(0, rows(FtcProviderUris.getTransferListInfoUri(), "4711"));
        } finally {
            // Runs even when an assertion fails, so the service is destroyed and the peer stopped
            // after every outcome.
            ftc.destroy();
            peer.stop();
        }
    }

    /**
     * Writes the five bytes "hello" where the app saves a file called name, and stores a received
     * item of that size, sent by Phone A under sessionId, through a FileDownloader on the main
     * looper.
     */
    private void receive(String sessionId, String name) throws Exception {
        File saved = new File(unnamed.WiFiDirectFtUtils.getFileSavedPath(name));
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        TransferItem item = new TransferItem();
        item.setName(name);
        item.setSize(saved.length());
        item.setOwner(new SenderInfo(sessionId, "Phone A", name, "NormalShare"));
        new FileDownloader(Looper.getMainLooper()).storeReceivedInfoToDb(item);
    }

    /**
     * Joins each live thread named storeTransferCountInfoToDbThread for up to 5 s; it is called
     * right after storeTransferCountInfo so the summary row exists before the screen opens. A
     * thread that has already ended is not listed, so the loop then returns at once.
     */
    private static void waitForCountThread() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("storeTransferCountInfoToDbThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void receivedHistoryFromResultNotificationOpensAndClears() throws Exception {
        // Another app views text files.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.filter = filter;
        // The resolve entry matches only ACTION_VIEW with note.txt's file URI and type text/plain,
        // so only that file finds a viewer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(
                        unnamed.WiFiDirectFtUtils.getFileSavedPath("note.txt"))), "text/plain"), viewer);

        // Session 815 from Phone A: note.txt arrived, two files failed for lack of space.
        receive("815", "note.txt");
        WifiDirectDbManager.storeTransferCountInfo("815", new ReceiveResult(3, 2, 6, 2), "Phone A");
        // The summary row must be written before the screen queries it.
        waitForCountThread();
        FileTransferUi.displayResultNotification(new SendResultInfo(815, 1, 2, 2, "Phone A"), 6);

        FTSHistoryListActivity activity = Robolectric.buildActivity(FTSHistoryListActivity.class,
                resultNotificationIntent(815)).setup().get();
        ListView list = activity.findViewById(R.id.receive_history_list);
        // note.txt plus one summary row for the two failed files.
        assertEquals(2, list.getAdapter().getCount());
        com.huawei.android.wfdft.common.TransferFile failed =
                (com.huawei.android.wfdft.common.TransferFile) list.getAdapter().getItem(1);
        // The summary row's name is the plural string for quantity 2, formatted with 2.
        assertEquals(activity.getResources().getQuantityString(R.plurals.some_files_failed_text, 2, 2), failed.getName());
        assertEquals(activity.getString(R.string.transfer_failed_storage_full), failed.getCompleteText());

        // A tap on the received file hands it to the viewer.
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(unnamed.WiFiDirectFtUtils.getFileSavedPath("note.txt"))), view.getData());
        // At this point there is no row for session 815 under the transfer-list URI.
        assertEquals(0, rows(FtcProviderUris.getTransferListInfoUri(), "815"));
        idle();
        // The looper has to run before the change shows: the list goes from 2 rows to 1 after the
        // tap.
        assertEquals(1, list.getAdapter().getCount());

        // Clear removes the session's summary too.
        activity.findViewById(R.id.clear_button).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The session's summary row is gone from the count table.
        assertEquals(0, rows(TransferCountUri.getTransferCountUri(), "815"));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Posts notification sessionId with the given success and failed counts, and opens the screen
     * from it.
     */
    private FTCHistoryListActivity openSentHistory(int sessionId, int success, int failed) {
        FileTransferUi.displayResultNotification(new SendResultInfo(sessionId, success, failed, 1, "Phone B"), 0);
        return Robolectric.buildActivity(FTCHistoryListActivity.class, resultNotificationIntent(sessionId)).setup().get();
    }

    @Test
    public void sentHistoryRules() throws Exception {
        // A session id that is no number closes the screen.
        Intent bad = new Intent(app, FTCHistoryListActivity.class).putExtra("SessionID", "x1");
        // The SessionID extra "x1" is not a number, so the screen is already finishing once setup
        // returns.
        assertTrue(Robolectric.buildActivity(FTCHistoryListActivity.class, bad).setup().get().isFinishing());

        // A file gone before it was sent is a failed row that says so.
        File sent = file("d.txt");
        File gone = file("e.txt");
        File other = file("f.txt");
        TransferSession session = new TransferSession();
        session.setErrorMessage("5150");
        FileTransferManager.getInstance().insertFilesInfoInDb(session,
                new ArrayList<>(Arrays.asList(sent.getPath(), gone.getPath(), other.getPath())), 0);
        FileTransferManager.getInstance().updateFileStatusInDb(sent, "5150");
        // The missing file is named by its canonical path, while the insert used getPath.
        FileTransferManager.getInstance().updateTransferResultWhenFileMissing("5150", gone.getCanonicalPath());
        FTCHistoryListActivity activity = openSentHistory(5150, 1, 2);
        ListView list = activity.findViewById(R.id.history_list);
        com.huawei.android.wfdft.common.TransferFile missing =
                (com.huawei.android.wfdft.common.TransferFile) list.getAdapter().getItem(1);
        // Position 1 is e.txt, marked failed with the missing-file text.
        assertEquals(R.drawable.ic_public_fail, missing.getIconResId());
        assertEquals(activity.getString(R.string.transfer_failed_file_missing), missing.getCompleteText());

        // Each answer re-posts the session's notification with what is left, and the last cancels it.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // openSentHistory posted notification 5150, and opening the screen has taken it down
        // again.
        assertEquals(null, shadowOf(manager).getNotification(5150));
        shadowOf(list).performItemClick(1);
        assertTrue(((TextView) latestDialog().findViewById(R.id.total_size)).getText().toString()
                .contains(activity.getString(R.string.transfer_failed_file_missing)));
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Closing one of the 2 failed rows re-posts the notification with 1 failed and 1 sent.
        assertEquals(1, resultNotificationIntent(5150).getIntExtra("FailedCount", -1));
        assertEquals(1, resultNotificationIntent(5150).getIntExtra("SuccessCount", -1));
        // After e.txt is closed, position 1 is f.txt.
        shadowOf(list).performItemClick(1);
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Only d.txt is left; answering it cancels the notification.
        shadowOf(list).performItemClick(0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, shadowOf(manager).getNotification(5150));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_page).getVisibility());
    }

    @Test
    public void receivedHistoryRules() throws Exception {
        // Two received files under different sessions, plus one sent row under 903 that never gets
        // a status update.
        receive("901", "one.txt");
        receive("902", "two.bin");
        recordSendForOtherApp();
        // A summary for session 902 only; the thread wait below makes sure its row is written.
        WifiDirectDbManager.storeTransferCountInfo("902", new ReceiveResult(2, 1, 3, 2), "Phone A");
        waitForCountThread();

        // Another app opens the received files by the action alone: every received file shows,
        // no sent one.
        FTSHistoryListActivity all = Robolectric.buildActivity(FTSHistoryListActivity.class,
                new Intent("huawei.wfdft.intent.action.OPEN_RECEIVED_FILES")).setup().get();
        ListView allList = all.findViewById(R.id.receive_history_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < allList.getAdapter().getCount(); i++) {
            names.add(((com.huawei.android.wfdft.common.TransferFile) allList.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.txt", "two.bin")));
        // Exactly one row besides one.txt and two.bin; the names list is the failure message.
        assertEquals(names.toString(), 3, names.size());

        // The session's screen: the failed summary tells its reason, and OK drops it.
        FileTransferUi.displayResultNotification(new SendResultInfo(902, 1, 1, 2, "Phone A"), 3);
        FTSHistoryListActivity activity = Robolectric.buildActivity(FTSHistoryListActivity.class,
                resultNotificationIntent(902)).setup().get();
        ListView list = activity.findViewById(R.id.receive_history_list);
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = latestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The summary dialog's message gives the network reason.
        assertTrue(message, message.contains(activity.getString(R.string.transfer_failed_receive_network)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK removes the summary row both from the count table and from the list.
        assertEquals(0, rows(TransferCountUri.getTransferCountUri(), "902"));
        assertEquals(1, list.getAdapter().getCount());

        // A file that no app can show: a notice, no viewer started.
        shadowOf(list).performItemClick(0);
        // No activity is registered to view two.bin in this test, so the tap shows the
        // unknown-file toast.
        assertEquals(activity.getString(R.string.unknown_file_Toast), ShadowToast.getTextOfLatestToast());
        // No activity was started for the file.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * One sent row for session 903, inserted only and never updated; the test above checks it
     * against the received-files screen.
     */
    private void recordSendForOtherApp() throws Exception {
        TransferSession session = new TransferSession();
        session.setErrorMessage("903");
        FileTransferManager.getInstance().insertFilesInfoInDb(session,
                new ArrayList<>(Arrays.asList(file("sent.txt").getPath())), 0);
    }
}
