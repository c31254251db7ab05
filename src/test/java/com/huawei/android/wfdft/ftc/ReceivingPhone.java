/*
 * Runs a UPnP device inside the test JVM that answers the sender's CreateSession, TransportItem
 * and CancelSession actions, pulls each item over HTTP from its SourceURL, and reports progress
 * through the TransportStatus state variable. Static helpers start and tear down the app's
 * FtcService under Robolectric. Actions arrive on the library's thread and each is logged in
 * actions; status changes and downloads are handed to short-lived daemon threads. A test holds a
 * download part-way by setting gateAt and then gate; CancelSession or counting the latch down
 * releases it, and the cancelled map decides whether the held download keeps its bytes.
 */
package com.huawei.android.wfdft.ftc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.huawei.android.wfdft.R;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.xml.Node;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import unnamed.FileTransferManager;
import unnamed.FtcProviderUris;
import unnamed.TransferControlPoint;

/**
 * Plays the receiving phone for the sending-side tests through the UPnP library's own calls: a
 * FileTransferServer device built from the app's descriptions that answers the actions as a
 * receiver that accepts does (READY_FOR_TRANSPORT; per item TRANSPORTING, the download from the
 * SourceURL, FINISHED, READY_FOR_TRANSPORT; CANCELED on CancelSession) and keeps what it got. Also
 * starts the app's FtcService as WiFiDirectStateReceiver does once P2P connected.
 */
final class ReceivingPhone extends Device implements ActionListener {
    /**
     * Granted to the app in startSender before FtcService starts.
     */
    static final String ACCESS_INTERFACE = "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    /**
     * Friendly name of this device and also the send_device extra, so the sender's chosen target
     * is this device.
     */
    static final String NAME = "PhoneB";
    /**
     * Limit for await in wall-clock milliseconds, not looper time.
     */
    private static final long WAIT_MS = 20000L;

    /** Each action as "Name SessionID" (or the name alone), in the order they came. */
    final List<String> actions = new CopyOnWriteArrayList<>();
    /**
     * Downloaded bytes keyed by the item's Name from its descriptor; filled only when a download
     * reads to the end and is not cancelled.
     */
    final Map<String, byte[]> received = new ConcurrentHashMap<>();
    /**
     * Arguments of the most recent CreateSession, e.g. TotalCount "2" and TotalBytes "5000" for
     * one 5000-byte file plus one missing file.
     */
    final Map<String, String> lastCreate = new ConcurrentHashMap<>();
    /** While set, each download stops after gateAt bytes until the gate opens. */
    volatile CountDownLatch gate;
    /**
     * Only read while gate is non-null, so tests set it before gate.
     */
    volatile int gateAt;
    /**
     * Sessions marked by CancelSession or by a CANCELED or ERROR status; a held download checks it
     * after the gate opens and then stores nothing.
     */
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();
    /**
     * Last issued session id; the first CreateSession gets 101.
     */
    private int sessions = 100;

    ReceivingPhone() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        try (InputStream device = res.openRawResource(R.raw.transferdevice);
                InputStream scpd = res.openRawResource(R.raw.transferservice)) {
            // The description must load first: service() finds the service inside it, and loadSCPD
            // then gives that service its actions and state variables.
            loadDescription(device);
            service().loadSCPD(scpd);
        }
        setFriendlyName(NAME);
        // Every action sent to the service is answered by actionControlReceived.
        service().setActionListener(this);
    }

    @Override
    public String getUDN() {
        // A fixed UDN lets tests look this device up at the sender with getDevice(peer.getUDN()).
        return "uuid:d85d0132-a132-14d1-8095-02000000000B";
    }

    Service service() {
        return getService("urn:samsung.com:service:FileTransport:1");
    }

    /**
     * Points discovery at this test class's own folder, grants the interface permission, mounts
     * storage, and starts FtcService with the extras WiFiDirectStateReceiver.startFtcService puts
     * (send_device and SearchTimeout as after a connect from the device list); routes its binds.
     */
    static ServiceController<FtcService> startSender(Class<?> testClass, String... files) {
        // The folder joins the class's simple name and the process id, e.g. upnp-SendJobsTest-4242
        // under the temp dir, so two JVMs running the same class keep apart.
        System.setProperty("upnp.registry", new File(System.getProperty("java.io.tmpdir"),
                "upnp-" + testClass.getSimpleName() + "-" + ProcessHandle.current().pid()).getPath());
        System.setProperty("wfdft.sourcePrefix", "http://127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_INTERFACE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each path gets the NormalShare: prefix, the same form
        // binderListsTheReceiverAndSendsItems hands to sendItems.
        ArrayList<String> paths = new ArrayList<>();
        for (String file : files) {
            paths.add("NormalShare:" + file);
        }
        // SearchTimeout is true only when there are files; with none, as in the PIN and binder
        // tests, the service starts with nothing to send.
        Intent intent = new Intent(app, FtcService.class).putExtra("wifidirectConnected", true)
                .putExtra("iphead", "127.0.0.1").putExtra("local_device", "PhoneA").putExtra("send_device", NAME)
                .putExtra("SearchTimeout", files.length > 0).putStringArrayListExtra("filepath", paths);
        // create, then one onStartCommand with startId 1 that delivers the intent above.
        ServiceController<FtcService> service = Robolectric.buildService(FtcService.class, intent).create()
                .startCommand(0, 1);
        ComponentName name = new ComponentName(app, FtcService.class);
        // Robolectric binds no real service, so bindService calls for FtcService, e.g. from the
        // dialogs, are routed to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                service.get().onBind(intent));
        return service;
    }

    /** Destroys the service, as a P2P disconnect does, waits for its teardown, and leaves. */
    void stopAll(ServiceController<FtcService> service) {
        // Taken before destroy so the wait below can still reach the control point after the
        // service lets go of it.
        TransferControlPoint controlPoint = service.get().deviceManager;
        // Runs queued main-looper work first so nothing the test posted lands on a destroyed
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // Teardown runs on its own thread; waiting for it keeps it from overlapping the next test.
        await("the control point's teardown", () -> !controlPoint.isActive() && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> "DestroyDeviceApiThread".equals(t.getName())));
        stop();
        // Both are static; left set, they would carry into the next test's FtcService.
        if (TransferControlPoint.instance != null || FileTransferManager.instance != null) {
            throw new AssertionError("the sender's singletons outlived FtcService");
        }
    }

    @Override
    public boolean actionControlReceived(Action action) {
        // When SessionID is missing or has no value, the action is logged by its name alone, as
        // the PIN test expects for CancelCheckDevice.
        String sessionId = action.getArgument("SessionID") == null ? null : action.getArgument("SessionID").getValue();
        switch (action.getName()) {
            case "CreateSession":
                // A new id per session, so the log entry below carries it, e.g. "CreateSession
                // 101".
                sessionId = String.valueOf(++sessions);
                for (String argument : new String[] {"SenderFriendlyName", "Message", "TransportDescription",
                        "TotalCount", "TotalBytes"}) {
                    lastCreate.put(argument, action.getArgument(argument).getValue());
                }
                // The reply carries the id; READY_FOR_TRANSPORT is set from another thread so the
                // reply is not held up by it.
                action.setArgumentValue("SessionID", sessionId);
                String accepted = sessionId;
                later(() -> status(accepted, "READY_FOR_TRANSPORT"));
                break;
            case "TransportItem":
                Node item;
                try {
                    // A descriptor that does not parse makes the action fail with no status
                    // change.
                    item = UPnP.getXMLParser().parse(action.getArgument("ItemDescriptor").getValue());
                } catch (Exception e) {
                    return false;
                }
                String id = sessionId;
                // TRANSPORTING is set before the reply; the download then runs on its own thread.
                status(id, "TRANSPORTING");
                String name = item.getNodeValue("Name");
                String source = item.getNode("Location").getNodeValue("SourceURL");
                later(() -> download(id, name, source));
                break;
            case "CancelSession":
                cancelled.put(sessionId, true);
                CountDownLatch latch = gate;
                // Wakes a held download so it sees the cancel mark set above and returns without
                // storing.
                if (latch != null) {
                    latch.countDown();
                }
                String ended = sessionId;
                later(() -> status(ended, "CANCELED"));
                break;
            default:
                break;
        }
        // Logged after handling, so an entry means the action was answered, e.g. "TransportItem
        // 101".
        actions.add(action.getName() + (sessionId == null ? "" : " " + sessionId));
        return true;
    }

    /**
     * On a full read, stores the bytes under the item's name and reports FINISHED, then
     * READY_FOR_TRANSPORT for the next item.
     */
    private void download(String sessionId, String name, String source) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new URL(source).openStream()) {
            byte[] buffer = new byte[4096];
            // While gated, each read asks for no more than the bytes left before gateAt, so data
            // stops exactly there: with gateAt 65536 and a 4096-byte buffer, the sixteenth read
            // ends on it. Math.max(1, ...) keeps the length positive, since a zero-length read
            // returns 0 and would loop without end.
            for (int n; (n = in.read(buffer, 0, gate != null ? Math.min(buffer.length, Math.max(1,
                    gateAt - data.size())) : buffer.length)) >= 0; ) {
                data.write(buffer, 0, n);
                // The volatile field is read once, so a concurrent reset to null cannot slip
                // between the check and await.
                CountDownLatch latch = gate;
                if (latch != null && data.size() >= gateAt) {
                    latch.await();
                    if (cancelled.containsKey(sessionId)) {
                        return;
                    }
                    // Clearing the shared gate lets the rest stream in full buffers with no
                    // further hold, for any other download too.
                    gate = null;
                }
            }
        } catch (Exception e) {
            // A read that fails after a cancel reports nothing; any other failure reports ERROR.
            if (!cancelled.containsKey(sessionId)) {
                status(sessionId, "ERROR");
            }
            return;
        }
        // Names are keys, so a later item with the same name replaces the earlier one.
        received.put(name, data.toByteArray());
        status(sessionId, "FINISHED");
        status(sessionId, "READY_FOR_TRANSPORT");
    }

    /** Sets TransportStatus; a CANCELED or ERROR session downloads no further. */
    void status(String sessionId, String status) {
        // The mark is set before the value changes, so a download released afterwards returns
        // without storing.
        if ("CANCELED".equals(status) || "ERROR".equals(status)) {
            cancelled.put(sessionId, true);
        }
        // The value takes the form "id:status", e.g. "101:FINISHED", on the service's state
        // variable, which the library sends to subscribers.
        service().getStateVariable("TransportStatus").setValue(sessionId + ":" + status);
    }

    private static void later(Runnable task) {
        // A daemon thread, so one left blocked on the gate does not keep the JVM alive.
        Thread thread = new Thread(task, "receiving phone");
        thread.setDaemon(true);
        thread.start();
    }

    /** The last CreateSession's session id, once one came. */
    String sessionId() {
        // Waits for any CreateSession; the counter then holds the latest id, e.g. "102" after two
        // sessions.
        await("a session", () -> actions.stream().anyMatch(a -> a.startsWith("CreateSession")));
        return String.valueOf(sessions);
    }

    /** Whether the sender has recorded the session's rows, its last step in starting a session. */
    static boolean recorded(String sessionId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FtcProviderUris.getTransferListInfoUri(), null, "session_id=?", new String[] {sessionId}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /**
     * The same size and seed give the same bytes, so a test can rebuild what it sent and compare.
     */
    static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    static File file(String name, int size, int seed) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes(size, seed));
        return file;
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the main looper's clock 10 ms and runs what falls due, so posted
            // delays expire; the 10 ms real sleep gives the download and UPnP threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step posted, so asserts after await see it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
