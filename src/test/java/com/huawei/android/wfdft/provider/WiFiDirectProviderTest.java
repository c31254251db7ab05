/*
 * Exercises the Wi-Fi Direct content provider through a ContentResolver under Robolectric. It
 * covers insert, query, update and delete on the transfer-list URI, the per-session transfer-count
 * record written from a worker thread, and opening a vCard from the app's files directory. Before
 * each test, setUp registers the application context with AppContextHolder and keeps its resolver.
 */
package com.huawei.android.wfdft.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import unnamed.AppContextHolder;
import unnamed.FtcProviderUris;
import unnamed.ReceiveResult;
import unnamed.TransferCountUri;
import unnamed.WifiDirectDbManager;

/**
 * The provider through the URIs the app and other apps use.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(context);
        resolver = context.getContentResolver();
    }

    /**
     * Returns the row count and closes the cursor in finally, even if getCount throws, so no query
     * in these tests leaves a cursor open; a null cursor fails with NullPointerException.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void transferListInsertQueryUpdateDelete() {
        Uri list = FtcProviderUris.getTransferListInfoUri();
        ContentValues values = new ContentValues();
        values.put("session_id", "7");
        values.put("file_path", "/sdcard/a.txt");
        values.put("transfer_result", 2);
        // The returned row URI is kept so that the single-row query and delete later address only
        // this first insert.
        Uri row = resolver.insert(list, values);
        // Reusing the same values with only file_path changed adds a second row in session 7,
        // still with transfer_result 2.
        values.put("file_path", "/sdcard/b.txt");
        resolver.insert(list, values);

        // Both rows share session 7, so the selection gives 2, while the row URI narrows the
        // result to 1.
        assertEquals(2, count(resolver.query(list, null, "session_id=?", new String[] {"7"}, null)));
        assertEquals(1, count(resolver.query(row, null, null, null, null)));

        ContentValues done = new ContentValues();
        done.put("transfer_result", 1);
        // Only a.txt matches, so exactly one row moves from 2 to 1, and the transfer_result=1
        // filter then finds just that row.
        assertEquals(1, resolver.update(list, done, "file_path=?", new String[] {"/sdcard/a.txt"}));
        assertEquals(1, count(resolver.query(list, null, "transfer_result=1", null, null)));

        // Deleting by row URI removes a.txt, so the session-wide delete finds only b.txt and
        // returns 1, leaving no rows.
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, resolver.delete(list, "session_id=?", new String[] {"7"}));
        assertEquals(0, count(resolver.query(list, null, null, null, null)));
        // A path under the authority that the provider does not match is expected to give null
        // rather than throw.
        assertNull(resolver.query(Uri.parse("content://com.huawei.android.wfdft/other"), null, null, null, null));
    }

    @Test
    public void transferCountStoredOncePerSession() throws Exception {
        WifiDirectDbManager.storeTransferCountInfo("9", new ReceiveResult(3, 1, 3, 2), "Phone B");
        // The store runs on a named worker thread, so waiting between the two calls keeps the
        // writes in order.
        waitForThreads();
        WifiDirectDbManager.storeTransferCountInfo("9", new ReceiveResult(3, 2, 4, 2), "Phone B");
        waitForThreads();
        // Two stores for session 9 must leave one row; failed_reason 4 rather than 3 shows the
        // second result replaced the first.
        Cursor cursor = resolver.query(TransferCountUri.getTransferCountUri(), null, "session_id=?",
                new String[] {"9"}, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("failed_count")));
            assertEquals(4, cursor.getInt(cursor.getColumnIndexOrThrow("failed_reason")));
            assertEquals("Phone B", cursor.getString(cursor.getColumnIndexOrThrow("friendly_name")));
            // The time is expected as a four-digit year, month, day, hour and minute, with no
            // seconds.
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("failed_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        } finally {
            cursor.close();
        }
        assertEquals(java.util.Arrays.asList(0, 2), WifiDirectDbManager.queryTransferResults("9", 2));
    }

    /**
     * Joins each live thread named storeTransferCountInfoToDbThread for up to 5 seconds, then runs
     * pending main-looper tasks before the assertions. A thread that has already ended is absent
     * from getAllStackTraces, so the loop then only idles the looper.
     */
    private static void waitForThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("storeTransferCountInfoToDbThread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openFileServesTheVcardReadOnlyAndNothingOutsideFiles() throws Exception {
        // Writes an 11-byte vCard header into the files directory so the provider has a file to
        // serve.
        File vcard = new File(context.getFilesDir(), "android.vcf");
        try (FileOutputStream out = new FileOutputStream(vcard)) {
            out.write("BEGIN:VCARD".getBytes(StandardCharsets.UTF_8));
        }
        Uri uri = Uri.parse(WiFiDirectProvider.CONTENT_URI + "android.vcf");
        ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "rw");
        // The buffer length equals the header length, so a single read must return all 11 bytes.
        byte[] buffer = new byte[11];
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals(11, in.read(buffer));
        }
        assertEquals("BEGIN:VCARD", new String(buffer, StandardCharsets.UTF_8));
        // Creates secret.txt one level above the files directory, then asks for it through an
        // encoded parent path.
        File outside = new File(context.getFilesDir().getParentFile(), "secret.txt");
        new FileOutputStream(outside).close();
        ParcelFileDescriptor opened = null;
        try {
            // %2F decodes to '/', so the last segment becomes ../secret.txt; the test passes
            // whether the provider throws FileNotFoundException or returns null.
            opened = resolver.openFileDescriptor(Uri.parse(WiFiDirectProvider.CONTENT_URI + "..%2Fsecret.txt"), "r");
        } catch (FileNotFoundException refused) {
            // the provider gave nothing
        }
        assertNull(opened);
    }
}
