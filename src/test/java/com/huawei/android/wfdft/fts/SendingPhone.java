package com.huawei.android.wfdft.fts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.huawei.android.wfdft.ui.FtsReceiveConfirmDialog;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Node;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import unnamed.TransferCountUri;
import unnamed.TransferDeviceManager;
import unnamed.TransferService;

/**
 * Plays the sending phone for the receiving-side tests through the UPnP library's own calls: finds
 * the app's FileTransferServer device, posts its actions, keeps the TransportStatus and
 * TransportData events, and serves the offered files on its own HTTP server. Also starts the app's
 * FtsService as WiFiDirectStateReceiver does, and waits while running the main looper.
 */
final class SendingPhone extends ControlPoint implements EventListener {
    static final String ACCESS_INTERFACE = "com.huawei.android.wfdft.permission.ACCESS_INTERFACE";
    private static final long WAIT_MS = 20000L;

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** While set, each file is served up to gateAt bytes, then only after the gate opens. */
    volatile CountDownLatch gate;
    volatile int gateAt;
    /** Files are served with their full length announced but only this many bytes sent. */
    volatile int truncateAt = -1;
    final List<String> events = new CopyOnWriteArrayList<>();
    private int seen;
    Device device;

    /**
     * Points discovery at a folder of this test class's own, mounts storage with room to spare,
     * grants the app's interface permission, and starts FtsService with the extras that
     * WiFiDirectStateReceiver.startFtsService puts.
     */
    static ServiceController<FtsService> startReceiver(Class<?> testClass) {
        System.setProperty("upnp.registry", new File(System.getProperty("java.io.tmpdir"),
                "upnp-" + testClass.getSimpleName() + "-" + ProcessHandle.current().pid()).getPath());
        System.setProperty("wfdft.sourcePrefix", "http://127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_INTERFACE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(1L << 30);
        Intent intent = new Intent(app, FtsService.class).putExtra("wifidirectConnected", true)
                .putExtra("local_device", "PhoneB");
        ServiceController<FtsService> service = Robolectric.buildService(FtsService.class, intent).create()
                .startCommand(0, 1);
        ComponentName name = new ComponentName(app, FtsService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                service.get().onBind(intent));
        return service;
    }

    static File saveDir() {
        return new File(Environment.getExternalStorageDirectory(), "Wi-Fi Direct");
    }

    static void setFreeSpace(long bytes) {
        saveDir().mkdirs();
        ShadowStatFs.registerStats(saveDir(), (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Destroys the service, as a P2P disconnect does, and waits until its device said goodbye. */
    void stopAll(ServiceController<FtsService> service) {
        stop();
        service.destroy();
        File registry = new File(System.getProperty("upnp.registry"));
        await("the device's goodbye", () -> registry.list().length == 0);
        registry.delete();
    }

    /** Starts the control point and waits for the app's device; subscribes to its events. */
    SendingPhone connect() {
        addEventListener(this);
        start();
        await("the receiver's UPnP device", () -> getDeviceList().stream()
                .anyMatch(d -> d.isDeviceType("urn:samsung.com:device:FileTransferServer:1")));
        device = getDeviceList().stream()
                .filter(d -> d.isDeviceType("urn:samsung.com:device:FileTransferServer:1")).findFirst().get();
        assertTrue(subscribe(device.getService("urn:samsung.com:service:FileTransport:1")));
        return this;
    }

    /** Offers the files by name; returns the receiver's session id. */
    String createSession(String sender, String... names) {
        long total = 0;
        for (String name : names) {
            total += files.get(name).length;
        }
        Action action = device.getAction("CreateSession");
        action.setArgumentValue("SenderFriendlyName", sender);
        action.setArgumentValue("Message", names[0]);
        action.setArgumentValue("TransportDescription", "NormalShare");
        action.setArgumentValue("TotalCount", String.valueOf(names.length));
        action.setArgumentValue("TotalBytes", String.valueOf(total));
        action.setArgumentValue("SessionID", "0");
        assertTrue(action.postControlAction());
        return action.getArgument("SessionID").getValue();
    }

    /** Offers one file of the session, as FtcService does once the receiver is ready. */
    boolean transportItem(String sessionId, String name) {
        return transportItem(sessionId, name, "http://" + HostInterface.getHostAddress() + ":" + getHTTPPort()
                + "/fileshare?file_id=" + name + "&session_id=" + sessionId);
    }

    boolean transportItem(String sessionId, String name, String sourceUrl) {
        Node item = new Node("Item");
        item.addNode(node("Name", name));
        item.addNode(node("Type", "text/plain"));
        item.addNode(node("Length", String.valueOf(files.get(name).length)));
        Node location = new Node("Location");
        location.addNode(node("SourceURL", sourceUrl));
        location.addNode(node("TargetURL", ""));
        item.addNode(location);
        return post("TransportItem", "SessionID", sessionId, "ItemDescriptor", item.toString());
    }

    boolean post(String actionName, String... arguments) {
        Action action = device.getAction(actionName);
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            action.setArgumentValue(arguments[i], arguments[i + 1]);
        }
        return action.postControlAction();
    }

    private static Node node(String name, String value) {
        Node node = new Node(name);
        node.setValue(value);
        return node;
    }

    /** Opens the gate once the receiver's downloader holds the session's cancel, so it stops there. */
    void openGateAfterCancel(String sessionId) {
        await("the cancel at the downloader", () -> TransferService.getDownloader(
                TransferDeviceManager.getTransferService().getTransferService()).isCanceledFor(sessionId));
        gate.countDown();
    }

    /** Waits for the next event "name=value" after those already awaited. */
    void awaitEvent(String variable, String value) {
        String event = variable + "=" + value;
        int[] at = {-1};
        await(event, () -> {
            List<String> now = new ArrayList<>(events);
            at[0] = now.subList(seen, now.size()).indexOf(event);
            return at[0] >= 0;
        });
        seen += at[0] + 1;
    }

    void awaitStatus(String sessionId, String status) {
        awaitEvent("TransportStatus", sessionId + ":" + status);
    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
        events.add(varName + "=" + value);
    }

    @Override
    public void httpRequestRecieved(HTTPRequest request) {
        if (!request.getURI().startsWith("/fileshare")) {
            super.httpRequestRecieved(request);
            return;
        }
        byte[] content = files.get(request.getParameterList().getValue("file_id"));
        if (content == null) {
            request.returnResponse(404);
            return;
        }
        HTTPResponse response = new HTTPResponse();
        response.setContentType("application/octet-stream");
        response.setContentLength(content.length);
        int end = truncateAt >= 0 ? truncateAt : content.length;
        response.setContentInputStream(new InputStream() {
            private final InputStream in = new ByteArrayInputStream(content, 0, end);
            private int sent;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                CountDownLatch latch = gate;
                if (latch != null && sent >= gateAt) {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                int n = in.read(b, off, latch != null && sent < gateAt ? Math.min(len, gateAt - sent) : len);
                sent += Math.max(n, 0);
                return n;
            }
        });
        request.post(response);
    }

    /**
     * Offers the files, accepts them in the confirm dialog, and waits until the receiver is ready:
     * it said so, and its main thread showed the session's notification and stored its count row
     * (on a phone that thread runs while the sender reacts).
     */
    String offerAccepted(String... names) {
        String id = createSession("PeerA", names);
        click(confirmDialog().mDialog, DialogInterface.BUTTON_POSITIVE);
        awaitStatus(id, "READY_FOR_TRANSPORT");
        await("the receiver ready", () -> notification(id) != null
                && !column(TransferCountUri.getTransferCountUri(), id, "transfer_count").isEmpty());
        return id;
    }

    static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /** The confirm dialog the app started, built as the host builds a started activity. */
    static FtsReceiveConfirmDialog confirmDialog() {
        return Robolectric.buildActivity(FtsReceiveConfirmDialog.class, awaitStarted(FtsReceiveConfirmDialog.class))
                .setup().get();
    }

    static Button button(Dialog dialog, int which) {
        return ((AlertDialog) dialog).getButton(which);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void click(Dialog dialog, int which) {
        button(dialog, which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification posted under the session's id (progress, then result). */
    static Notification notification(String sessionId) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(Integer.parseInt(sessionId));
    }

    /** The recorded start of an activity of that class, waiting for it while the app runs. */
    static Intent awaitStarted(Class<? extends Activity> type) {
        return awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** The first recorded activity start that matches, waiting for it; earlier others are dropped. */
    static Intent awaitStarted(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        await("an activity start", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The values of one column of the rows of a table for the session. */
    static String column(Uri table, String sessionId, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[] {column}, "session_id=?", new String[] {sessionId}, "_id")) {
            StringBuilder values = new StringBuilder();
            while (cursor != null && cursor.moveToNext()) {
                values.append(values.length() == 0 ? "" : ",").append(cursor.getString(0));
            }
            return values.toString();
        }
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
