/*
 * Runs the app's storage housekeeping and its empty-task pieces under Robolectric: the history
 * trim when FtcService is created, the cleanup that a recorded shutdown triggers at the next
 * Application start, RemoveFromRecentActivity finishing at once, and EmptyService running
 * alongside FtsService. The helpers put rows in through the app's own writers
 * (FileTransferManager, WifiDirectDbManager) and read them back through the content resolver. Each
 * test gets a fresh upnp.registry folder, set before it and cleared after it.
 */
package com.huawei.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.android.wfdft.fts.FtsService;
import com.huawei.android.wfdft.provider.WiFiDirectProvider;
import com.huawei.android.wfdft.ui.RemoveFromRecentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileTransferManager;
import unnamed.FileTransferUi;
import unnamed.FtcProviderUris;
import unnamed.ReceiveResult;
import unnamed.SenderInfo;
import unnamed.TransferCountUri;
import unnamed.TransferSession;
import unnamed.WiFiDirectFtUtils;
import unnamed.WifiDirectDbManager;

/**
 * The cleanup of the history table, the shutdown flag, RemoveFromRecentActivity and EmptyService
 * as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStorageTest {
    /**
     * A fresh folder for each test, deleted after it, so the registry from one test never reaches
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("upnp.registry", tmp.newFolder("registry").getPath());
        ShadowEnvironment.setExternalStorageState("mounted");
    }

    @After
    public void tearDown() {
        System.clearProperty("upnp.registry");
    }

    /**
     * Counts every row behind the uri, since the query has no projection or selection;
     * try-with-resources closes the cursor even when the count throws.
     */
    private int rows(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** A send of count files, recorded as FileTransferManager records it. */
    private static void recordSend(String sessionId, int count) {
        // Distinct paths, so count 3 gives /sdcard/f0.txt, /sdcard/f1.txt and /sdcard/f2.txt.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add("/sdcard/f" + i + ".txt");
        }
        TransferSession session = new TransferSession();
        session.setErrorMessage(sessionId);
        FileTransferManager.getInstance().insertFilesInfoInDb(session, paths, 0);
    }

    /**
     * storeTransferCountInfo writes on a thread of this name, so the test joins it, for up to 5 s
     * each, before reading the tables; if no such thread is running it returns at once.
     */
    private static void waitForCountThread() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("storeTransferCountInfoToDbThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void ftcServiceStartTrimsHistoryPastTenThousandRows() throws Exception {
        // One row past the 10000 limit in the test name; the service is expected to cut the table
        // down to 5000.
        recordSend("1", 10001);
        ServiceController<FtcService> ftc = Robolectric.buildService(FtcService.class).create();
        try {
            // Polls for up to 20 s, sleeping real time and advancing the main looper 20 ms each
            // round, so both background work and anything posted to the main thread can progress.
            long deadline = System.currentTimeMillis() + 20000;
            while (WiFiDirectProvider.countTransfers() > 5000 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // Fails if the deadline passed with more than 5000 rows, and also if the trim removed
            // too many.
            assertEquals(5000, WiFiDirectProvider.countTransfers());
        } finally {
            // Destroyed in finally so the service does not outlive a failed test.
            ftc.destroy();
        }
    }

    @Test
    public void shutdownFlagClearsTablesAndTempFilesAtNextStart() throws Exception {
        recordSend("2", 2);
        WifiDirectDbManager.storeTransferCountInfo("3", new ReceiveResult(2, 1, 3, 2), "Phone A");
        // The count row is written off the main thread, so it must exist before the shutdown is
        // recorded.
        waitForCountThread();
        File temp = new File(WiFiDirectFtUtils.getTempFileSavedDir(), "part.tmp");
        assertTrue(temp.createNewFile());

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // The shutdown broadcast only records the flag; nothing is deleted until the next start.
        assertTrue(temp.exists());

        // The next start: Android creates the Application again.
        WiFiDirectFtApplication next = new WiFiDirectFtApplication();
        // attach is hidden, so it is called by reflection; the same base context gives the new
        // Application the same databases, files and preferences.
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        assertEquals(0, rows(FtcProviderUris.getTransferListInfoUri()));
        assertEquals(0, rows(TransferCountUri.getTransferCountUri()));
        assertFalse(temp.exists());
        // The default is true, so this passes only if onCreate stored the flag as false.
        assertFalse(app.getSharedPreferences("shutdown_record", Context.MODE_PRIVATE)
                .getBoolean("user_had_shutdown", true));
    }

    @Test
    public void removeFromRecentActivityFinishesAtOnceWhenASendStarts() {
        FileTransferUi.onFileSendStarted();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoveFromRecentActivity.class.getName(), started.getComponent().getClassName());
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(Robolectric.buildActivity(RemoveFromRecentActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void emptyServiceRunsWhileFtsServiceReceives() {
        ServiceController<FtsService> fts = Robolectric.buildService(FtsService.class).create();
        // Drops the starts made during create, so the next started service is the one that the
        // message triggers.
        shadowOf(app).clearStartedServices();
        SenderInfo sender = new SenderInfo("44", "Phone A", "a.txt", "NormalShare", 1, 5L);
        Message ready = Message.obtain(fts.get().mTransferDeviceManagerListener, 7003, sender);
        // Queued on the main looper; idle() below delivers it to the service's listener handler.
        ready.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EmptyService.class.getName(), started.getComponent().getClassName());
        List<Intent> stopped = new ArrayList<>();
        fts.destroy();
        // Drains every stopped service, because destroy may stop others besides EmptyService.
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null;
                intent = shadowOf(app).getNextStoppedService()) {
            stopped.add(intent);
        }
        assertTrue(stopped.stream().anyMatch(
                intent -> EmptyService.class.getName().equals(intent.getComponent().getClassName())));
    }
}
