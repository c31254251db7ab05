/*
 * Drives FtcDeviceListActivity under Robolectric with P2P switched on and no peer, covering the
 * Wi-Fi-off dialog, the search timeout and its help row, a second share replacing the files, and
 * the limit of 1000 shared files. setUp points both registries at per-process temp folders, grants
 * the permissions the list needs and switches P2P on before any activity starts. share() opens the
 * list with one text file the way a share sheet would, and list() fetches the "available_device"
 * group where the help row appears. Waits go through ReceivingPhone.await, and time steps through
 * the main looper's shadow.
 */
package com.huawei.android.wfdft.ftc;

import static com.huawei.android.wfdft.ftc.ReceivingPhone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.host.ShadowWifiP2pManager;
import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The device list's own branches and its limit on shared files, with the P2P stand-in and no
 * other phone around.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The name joins the class name and process id, for example p2p-DeviceListTest-1234 under
        // java.io.tmpdir, so test processes running side by side don't share a registry.
        System.setProperty("p2p.registry", new File(System.getProperty("java.io.tmpdir"),
                "p2p-" + getClass().getSimpleName() + "-" + ProcessHandle.current().pid()).getPath());
        System.setProperty("upnp.registry", new File(System.getProperty("java.io.tmpdir"),
                "upnp-" + getClass().getSimpleName() + "-" + ProcessHandle.current().pid()).getPath());
        shadowOf(app).grantPermissions(ReceivingPhone.ACCESS_INTERFACE, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        ShadowWifiP2pManager.switchOn();
        // Runs what switching P2P on posted to the main looper before a test builds the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FtcDeviceListActivity share() throws Exception {
        File file = ReceivingPhone.file("a.txt", 10, 1);
        // setClass makes the share explicit, and EXTRA_STREAM carries the file uri the list will
        // send.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setClass(app, FtcDeviceListActivity.class);
        return Robolectric.buildActivity(FtcDeviceListActivity.class, intent).setup().get();
    }

    private static PreferenceGroup list(FtcDeviceListActivity activity) {
        return (PreferenceGroup) activity.findPreference("available_device");
    }

    /** Wi-Fi off: the list asks to turn it on; Turn on opens the Wi-Fi panel. */
    @Test
    public void wifiOffAsksToTurnItOn() throws Exception {
        // Turned off before share(), so the activity already sees Wi-Fi off when setup() runs it.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        FtcDeviceListActivity activity = share();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.wifi_switch_confirm_dialog_title), shadowOf(dialog).getTitle().toString());
        // The positive button is the dialog's Turn on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent panel = shadowOf(app).getNextStartedActivity();
        // Skips other activities the list started until the Wi-Fi panel action turns up; if it
        // never does, panel ends null and the assert below fails.
        while (panel != null && !"android.settings.panel.action.WIFI".equals(panel.getAction())) {
            panel = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(panel);
    }

    /** No peer: when the search runs out the "can't find" help shows; Search searches again. */
    @Test
    public void noPeerShowsHelpAndSearchRefreshes() throws Exception {
        FtcDeviceListActivity activity = share();
        Button search = activity.findViewById(R.id.search_button);
        // While a search runs the button shows the Stop text, so this waits for the search to
        // begin.
        await("the search running", () -> app.getString(R.string.stop_button).equals(search.getText().toString()));
        assertNull(list(activity).findPreference("faq_no_device_found"));

        // Two minutes of looper time let the search run out: the help row is added and the button
        // goes back to the search text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNotNull(list(activity).findPreference("faq_no_device_found"));
        assertEquals(app.getString(R.string.wifi_p2p_menu_search_p), search.getText().toString());

        // A click starts a new search, which removes the help row and shows Stop again.
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list(activity).findPreference("faq_no_device_found"));
        assertEquals(app.getString(R.string.stop_button), search.getText().toString());
    }

    /** A new share to the open list replaces the files that it sends. */
    @Test
    public void newShareReplacesTheFiles() throws Exception {
        File first = new File(Environment.getExternalStorageDirectory(), "a.txt");
        File second = new File(Environment.getExternalStorageDirectory(), "b.txt");
        first.getParentFile().mkdirs();
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
        // Each share copies this base intent with new Intent(share), so the EXTRA_STREAM of one
        // never sticks to the other.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setClass(app, FtcDeviceListActivity.class);
        ActivityController<FtcDeviceListActivity> controller = Robolectric.buildActivity(FtcDeviceListActivity.class,
                new Intent(share).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(first))).setup();
        FtcDeviceListActivity activity = controller.get();
        // List.toString ends in "]", so this holds once the last listed path ends in a.txt.
        await("a.txt listed", () -> FtcDeviceListActivity.getSendFileList(activity).toString().endsWith("a.txt]"));
        // newIntent reaches the same activity instance; size 1 below shows b.txt replaced a.txt
        // rather than being added to it.
        controller.newIntent(new Intent(share).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(second)));
        await("b.txt alone listed", () -> FtcDeviceListActivity.getSendFileList(activity).size() == 1
                && FtcDeviceListActivity.getSendFileList(activity).toString().endsWith("b.txt]"));
    }

    /** Up to 1000 files are taken; 1001 are refused with the notice, and the list closes. */
    @Test
    public void moreThanThousandFilesAreRefused() throws Exception {
        File file = ReceivingPhone.file("a.txt", 10, 1);
        // Duplicates still count toward the limit: 1000 copies of one uri are taken, and one more
        // makes 1001, which is refused.
        ArrayList<Uri> uris = new ArrayList<>(Collections.nCopies(1000, Uri.fromFile(file)));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setClass(app, FtcDeviceListActivity.class);
        FtcDeviceListActivity taken = Robolectric.buildActivity(FtcDeviceListActivity.class,
                new Intent(share).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).setup().get();
        assertFalse(taken.isFinishing());

        uris.add(Uri.fromFile(file));
        FtcDeviceListActivity refused = Robolectric.buildActivity(FtcDeviceListActivity.class,
                new Intent(share).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).setup().get();
        // The refusal happens during setup(): the activity finishes and shows the maximum-items
        // toast.
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.maximum_items_message_Toast), ShadowToast.getTextOfLatestToast());
    }
}
