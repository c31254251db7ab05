/*
 * Robolectric end-to-end test of the P2P lifecycle against a peer phone from PeerPhone. Connecting
 * through the shadowed WifiP2pManager must start FtsService and then FtcService with their extras,
 * and the peer must report its own FtcService. The test then runs FtsService, waits for the UPnP
 * description, renames the phone with a sticky broadcast and polls for the new name. Removing the
 * group, and later switching P2P off after a reconnect, must each stop both services. await drives
 * the main looper throughout.
 */
package com.huawei.android.wfdft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.android.wfdft.fts.FtsService;
import com.huawei.android.wfdft.host.PeerPhone;
import com.huawei.android.wfdft.host.ShadowWifiP2pManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import unnamed.TransferDevice;
import unnamed.TransferDeviceManager;

/**
 * A P2P connection with phone B (a child process) starts both services with their extras;
 * removing the group and switching P2P off stop them; a new device name reaches the UPnP device.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pStateTest {
    /**
     * Passed to PeerPhone and used as the connect target, so the connection reaches that peer.
     */
    private static final String PEER_MAC = "02:00:00:00:00:0b";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    /**
     * Resets the shadowed radio after each test so the next one does not start with it switched
     * on.
     */
    @After
    public void radioOff() {
        ShadowWifiP2pManager.reset();
    }

    @Test
    public void connectStartsServicesDisconnectAndP2pOffStopThem() throws Exception {
        // Registry folders live in the TemporaryFolder and are discarded after the test. Phone
        // name and MAC are set before the radio is switched on and the peer starts.
        System.setProperty("p2p.registry", folder.newFolder("p2p").getPath());
        System.setProperty("upnp.registry", folder.newFolder("upnp").getPath());
        System.setProperty("phone.name", "PhoneA");
        System.setProperty("phone.mac", "02:00:00:00:00:0a");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        ShadowWifiP2pManager.switchOn();
        try (PeerPhone peer = new PeerPhone("name=PhoneB", "mac=" + PEER_MAC)) {
            // The peer's start-up gets up to 120 s, longer than any other wait here.
            peer.await("phone PhoneB", 120000);
            WifiP2pManager manager = app.getSystemService(WifiP2pManager.class);
            WifiP2pManager.Channel channel = manager.initialize(app, Looper.getMainLooper(), null);
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = PEER_MAC;
            manager.connect(channel, config, null);

            // getNextStartedService consumes each intent it returns, so the second call returns
            // the next one. The expected order is FtsService first, then FtcService.
            Intent fts = await(() -> shadowOf(app).getNextStartedService());
            assertEquals(FtsService.class.getName(), fts.getComponent().getClassName());
            assertTrue(fts.getBooleanExtra("wifidirectConnected", false));
            assertEquals("PhoneA", fts.getStringExtra("local_device"));
            Intent ftc = await(() -> shadowOf(app).getNextStartedService());
            assertEquals(FtcService.class.getName(), ftc.getComponent().getClassName());
            assertEquals("127.0.0.1", ftc.getStringExtra("iphead"));
            assertEquals("PhoneA", ftc.getStringExtra("local_device"));
            assertTrue(ftc.hasExtra("filepath"));
            peer.await("service: .ftc.FtcService", 30000);

            // The shadow only recorded the start intent. buildService actually runs FtsService's
            // create and start command with that intent before the device is polled for.
            Robolectric.buildService(FtsService.class, fts).create().startCommand(0, 1);
            TransferDevice device = await(TransferDeviceManager::getTransferService);
            // A non-null location is what description() needs to fetch the served device
            // description.
            await(device::getLocation);
            WifiP2pDevice renamed = new WifiP2pDevice();
            renamed.deviceName = "Renamed";
            renamed.deviceAddress = "02:00:00:00:00:0a";
            // The rename carries the local phone.mac address, sent sticky so a receiver registered
            // later still gets it.
            app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, renamed));
            // await treats null as not yet, so the check maps to true or null. description returns
            // an empty string on errors, so failed fetches simply retry.
            await(() -> description(device).contains("<friendlyName>Renamed</friendlyName>") ? true : null);

            manager.removeGroup(channel, null);
            assertStopped();
            peer.await("service stopped: .ftc.FtcService", 30000);

            // Reconnects first so that switching P2P off is checked while the services run. The
            // new start intent is drained so it does not linger in the queue.
            manager.connect(channel, config, null);
            await(() -> shadowOf(app).getNextStartedService());
            app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
            assertStopped();
        }
    }

    /** Both services get stopped (among others, such as EmptyService). */
    private void assertStopped() throws Exception {
        // The set accumulates across polls because each getNextStoppedService call consumes its
        // intent.
        Set<String> stopped = new HashSet<>();
        await(() -> {
            for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
                stopped.add(i.getComponent().getClassName());
            }
            return stopped.containsAll(List.of(FtsService.class.getName(), FtcService.class.getName())) ? true : null;
        });
    }

    private static String description(TransferDevice device) {
        try (InputStream in = new URL(device.getLocation()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the main looper and the clock until the value is there, for at most 30 s. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // The deadline is 30 s of wall time. Each round sleeps 20 ms and advances the paused main
        // looper by 20 ms, so posted and delayed messages run.
        long end = System.currentTimeMillis() + 30000;
        for (T found = value.get(); System.currentTimeMillis() < end; found = value.get()) {
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("not within 30 s");
    }
}
