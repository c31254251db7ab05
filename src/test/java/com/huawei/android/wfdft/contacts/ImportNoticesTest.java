package com.huawei.android.wfdft.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.ftc.FtcService;
import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.control.ActionListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notices of an import request that brings no contacts. Phone A's FtcService is started with
 * the request, as WiFiDirectStateReceiver starts it once P2P connected; phone B is played through
 * the UPnP library (Peer): a device from the app's descriptions that takes the request and says
 * nothing more, or an older one without import (no CheckDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportNoticesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AskingPhone phone;
    private Peer peer;

    @Before
    public void setUp() {
        phone = new AskingPhone(folder.getRoot());
    }

    @After
    public void tearDown() {
        phone.close();
        if (peer != null) {
            peer.stop();
        }
    }

    /** Phone B through the UPnP library: records the actions; CreateSession gets session 7. */
    static final class Peer extends Device implements ActionListener {
        final List<String> actions = new CopyOnWriteArrayList<>();

        Peer(Resources res, boolean takesImport) throws Exception {
            try (InputStream device = res.openRawResource(R.raw.transferdevice);
                    InputStream scpd = res.openRawResource(R.raw.transferservice)) {
                loadDescription(device);
                String text = new String(scpd.readAllBytes(), StandardCharsets.UTF_8);
                if (!takesImport) {
                    text = text.replaceFirst("(?s)<action>\\s*<name>CheckDevice</name>.*?</action>", "");
                }
                service().loadSCPD(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            }
            setFriendlyName("PhoneB");
            service().setActionListener(this);
        }

        @Override
        public String getUDN() {
            return "uuid:d85d0132-a132-14d1-8095-02000000000B";
        }

        Service service() {
            return getService("urn:samsung.com:service:FileTransport:1");
        }

        @Override
        public boolean actionControlReceived(Action action) {
            actions.add(action.getName());
            if ("CreateSession".equals(action.getName())) {
                action.setArgumentValue("SessionID", "7");
            }
            return true;
        }
    }

    /** Starts A's FtcService with the request for PhoneB's contacts, then the peer comes up. */
    private void ask(boolean peerTakesImport) throws Exception {
        phone.app.startService(new Intent(phone.app, FtcService.class).putExtra("wifidirectConnected", true)
                .putExtra("iphead", "127.0.0.1").putExtra("local_device", "PhoneA").putExtra("send_device", "PhoneB")
                .putExtra("SearchTimeout", true)
                .putStringArrayListExtra("filepath", new ArrayList<>(List.of("ImportRequest:1"))));
        phone.step(Duration.ZERO);
        peer = new Peer(phone.app.getResources(), peerTakesImport);
        assertTrue(peer.start());
    }

    /** A peer without import support: no session, the "cannot share contacts" notice. */
    @Test
    public void peerWithoutImportGetsNoRequestAndTheNoticeShows() throws Exception {
        ask(false);
        Intent notice = phone.awaitStarted("the notice", i -> i.getComponent() != null
                && FtsReceiveConfirmDialog.class.getName().equals(i.getComponent().getClassName()));
        assertEquals("notSupportImport", notice.getStringExtra("direction"));
        FtsReceiveConfirmDialog dialog = Robolectric.buildActivity(FtsReceiveConfirmDialog.class, notice).setup().get();
        assertEquals(phone.app.getString(R.string.str_Not_Support_Import_WLAN_Import_Failure, "PhoneB"),
                ((TextView) dialog.mDialog.findViewById(R.id.resultMessage)).getText().toString());
        assertFalse(peer.actions.contains("CreateSession"));
    }

    /**
     * A peer that takes the request and never answers: at 2 minutes, not before, the import fails
     * with its toast and the timeout broadcast.
     */
    @Test
    public void unansweredRequestTimesOutAfterTwoMinutes() throws Exception {
        ask(true);
        phone.await("the request at the peer", () -> peer.actions.contains("CreateSession"));
        phone.step(Duration.ofSeconds(115));
        assertNull(ShadowToast.getTextOfLatestToast());
        phone.step(Duration.ofSeconds(6));
        assertEquals(phone.app.getString(R.string.import_failed_Toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.RECEIVE_VCARD_TIMEOUT".equals(i.getAction())));
    }
}
