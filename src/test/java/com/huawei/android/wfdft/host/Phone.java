package com.huawei.android.wfdft.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as one phone under Robolectric (not a test; ./phone runs it through
 * JUnitCore). It does Android's part (creates the activities and services the app starts, routes
 * binds, keeps the main looper running) and the user's part (the commands read from phone.commands
 * or standard input, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.PhoneContext.class, Phone.PhoneService.class})
public class Phone {
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    private static final Map<ComponentName, IBinder> BINDERS = new LinkedHashMap<>();
    private static final Map<ServiceConnection, ComponentName> BINDINGS = new LinkedHashMap<>();
    private static final Set<ComponentName> RUNNING = new LinkedHashSet<>();
    private static final Set<ComponentName> CREATING = new LinkedHashSet<>();
    private static final String END = "\u0000end";

    private final List<Screen> screens = new ArrayList<>();
    private Application app;
    private File out;
    private int startId;
    private int shots;
    private int toasts;
    private ShadowActivity.PermissionsRequest answered;

    /** One activity on the stack, with the caller waiting for its result. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean stopped;
        boolean floating;
    }

    /**
     * Sends binds to the running services (Robolectric alone answers them with no binder), and
     * lists a started service as running (StartedServiceCopies hands it a copy of the intent).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneContext extends StartedServiceCopies {
        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            return bind(intent, conn, flags);
        }

        @Implementation
        protected boolean bindServiceAsUser(Intent intent, ServiceConnection conn, int flags, UserHandle user) {
            return bind(intent, conn, flags);
        }

        @Implementation
        protected void unbindService(ServiceConnection conn) {
            BINDINGS.remove(conn);
        }

        @Implementation
        protected ComponentName startService(Intent service) {
            running(resolveService(service), true);
            return super.startService(service);
        }

        @Implementation
        protected ComponentName startServiceAsUser(Intent service, UserHandle user) {
            running(resolveService(service), true);
            return super.startServiceAsUser(service, user);
        }
    }

    /** As Android: startForeground with id 0 posts no notification (it only leaves the foreground). */
    @Implements(Service.class)
    public static class PhoneService extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            if (id != 0) {
                super.startForeground(id, notification);
            }
        }

        /**
         * As Android: stopping the foreground with removal (stopForeground(int) comes here too)
         * removes its notification once; a call after that removes nothing.
         */
        @Implementation
        @Override
        protected void stopForeground(boolean removeNotification) {
            super.stopForeground(removeNotification && getLastForegroundNotification() != null);
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        out = new File(System.getProperty("phone.out", "target/phone"));
        String name = System.getProperty("phone.name", "Phone");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, name);
        setUp();
        System.out.println("phone " + name + " mac " + System.getProperty("phone.mac", "02:00:00:00:00:01")
                + " address " + System.getProperty("phone.address", "127.0.0.1") + " app " + app.getClass().getName());
        String file = System.getProperty("phone.commands");
        BufferedReader in = new BufferedReader(file == null || file.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(file));
        // Commands are read on their own thread, so the phone lives on while none comes.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            lines.add(END);
        }, "commands");
        reader.setDaemon(true);
        reader.start();
        settle();
        for (String line = next(lines); !END.equals(line); line = next(lines)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(split(line))) {
                    break;
                }
                settle();
            } catch (Throwable e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
            System.out.flush();
        }
        System.out.println("quit");
    }

    /** As Android and the phone's owner: the settings, permissions, storage, and the P2P radio on (wifi=off: off). */
    private void setUp() throws Exception {
        File run = new File(System.getProperty("java.io.tmpdir"), "wfdft-" + System.getProperty("phone.run", "phones"));
        for (String[] setting : new String[][] {{"upnp.registry", new File(run, "upnp").getPath()},
                {"p2p.registry", new File(run, "p2p").getPath()}, {"wfdft.sourcePrefix", "http://127.0.0.1"}}) {
            System.setProperty(setting[0], System.getProperty(setting[0], setting[1]));
        }
        List<String> ungranted = Arrays.asList(System.getProperty("phone.ungranted", "").split(","));
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!ungranted.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int free = (int) (Long.parseLong(System.getProperty("phone.free", "4294967296")) / 4096);
        ShadowStatFs.registerStats(saveFolder(), Math.max(free, 1 << 21), free, free);
        StandInContactsProvider.install();
        if ("off".equals(System.getProperty("phone.wifi"))) {
            app.getSystemService(WifiManager.class).setWifiEnabled(false);
        } else {
            ShadowWifiP2pManager.switchOn();
        }
    }

    private static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Wi-Fi Direct");
    }

    /** The next command line; until it comes, the phone lives on. */
    private String next(BlockingQueue<String> lines) throws Exception {
        for (String line = lines.poll(); ; line = lines.poll(20, TimeUnit.MILLISECONDS)) {
            if (line != null) {
                return line;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
    }

    private boolean command(List<String> args) throws Exception {
        String rest = args.size() > 1 ? String.join(" ", args.subList(1, args.size())) : "";
        switch (args.get(0)) {
            case "open":
                startActivity(intent(args), null, -1);
                break;
            case "show":
                show();
                break;
            case "tap":
                tap(rest);
                break;
            case "type":
                type(rest);
                break;
            case "back":
                // As Android: the key goes to the showing dialog's window, else to the activity's.
                Dialog dialog = ShadowDialog.getLatestDialog();
                Window.Callback focused = dialog != null && dialog.isShowing() ? dialog : top().controller.get();
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                waitFor(null, Long.parseLong(rest));
                break;
            case "waitfor":
                String last = args.get(args.size() - 1);
                boolean timed = args.size() > 2 && last.matches("\\d+");
                String text = timed ? String.join(" ", args.subList(1, args.size() - 1)) : rest;
                System.out.println(waitFor(text, timed ? Long.parseLong(last) : 30000) ? "found: " + text
                        : "! not shown: " + text);
                break;
            case "share":
                share(args.subList(1, args.size()));
                break;
            case "sharetext":
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, rest),
                        null, -1);
                break;
            case "allow":
            case "deny":
                answerPermissions(args.get(0).equals("allow"));
                break;
            case "notifications":
                for (StatusBarNotification n : notifications().getActiveNotifications()) {
                    System.out.println("notification " + n.getId() + ": " + describe(n.getNotification()));
                }
                break;
            case "opennotification":
                openNotification(rest);
                break;
            case "broadcast":
                app.sendBroadcast(intent(args));
                break;
            case "files":
                File dir = rest.isEmpty() ? saveFolder() : new File(rest);
                File[] files = dir.listFiles();
                Arrays.sort(files == null ? new File[0] : files);
                System.out.println("files " + dir + ": " + (files == null ? 0 : files.length));
                for (File f : files == null ? new File[0] : files) {
                    System.out.println(f.length() + " " + sha256(f) + " " + f.getName());
                }
                break;
            case "quit":
                return false;
            default:
                System.out.println("! commands: open, share, sharetext, show, tap, type, back, allow, deny, "
                        + "notifications, opennotification, broadcast, files, wait, waitfor, quit");
        }
        return true;
    }

    /**
     * Lets the time pass (the clock and the main looper run) for up to ms, or until the text shows
     * on a screen or in a notification. Returns whether it did.
     */
    private boolean waitFor(String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            if (text != null && shows(text)) {
                return true;
            }
            Thread.sleep(Math.min(left, 20));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 20)));
            settle();
        }
        return text != null && shows(text);
    }

    private boolean shows(String text) {
        for (View root : screens.isEmpty() ? new ArrayList<View>() : windows()) {
            if (find(root, text, false) != null) {
                return true;
            }
        }
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (describe(n.getNotification()).toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** As another app sharing files: ACTION_SEND for one, ACTION_SEND_MULTIPLE for more. */
    private void share(List<String> paths) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        String type = paths.size() == 1 ? URLConnection.guessContentTypeFromName(paths.get(0)) : null;
        Intent intent = new Intent(paths.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE)
                .setType(type == null ? "*/*" : type);
        if (paths.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        startActivity(intent, null, -1);
    }

    /** As the user in the system's permission dialog: answers the latest open request. */
    private void answerPermissions(boolean allow) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                System.out.println((allow ? "allowed: " : "denied: ") + String.join(", ", request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
        }
        System.out.println("! no permission request");
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String describe(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** As the user tapping a notification: sends its content intent. */
    private void openNotification(String text) throws Exception {
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (describe(n.getNotification()).toLowerCase().contains(text.toLowerCase())) {
                if (n.getNotification().contentIntent == null) {
                    System.out.println("! notification " + n.getId() + " opens nothing");
                } else {
                    n.getNotification().contentIntent.send();
                }
                return;
            }
        }
        System.out.println("! no notification shows \"" + text + "\"");
    }

    /** open action|- [data=uri] [type=mime] [component=class] [category=c] [extra key type value]... */
    private Intent intent(List<String> args) {
        Intent intent = new Intent(args.get(1).equals("-") ? null : args.get(1));
        Uri data = null;
        String type = null;
        for (int i = 2; i < args.size(); i++) {
            String arg = args.get(i);
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.startsWith("data=")) {
                data = Uri.parse(value);
            } else if (arg.startsWith("type=")) {
                type = value;
            } else if (arg.startsWith("category=")) {
                intent.addCategory(value);
            } else if (arg.startsWith("component=")) {
                intent.setClassName(app, value.startsWith(".") ? app.getPackageName() + value : value);
            } else if (arg.equals("extra") && i + 3 < args.size()) {
                extra(intent, args.get(i + 1), args.get(i + 2), args.get(i + 3));
                i += 3;
            } else {
                throw new IllegalArgumentException("open: " + arg);
            }
        }
        return intent.setDataAndType(data, type);
    }

    /** Extra types: string, int, long, boolean, uri, strings and uris (comma-separated lists). */
    private static void extra(Intent intent, String key, String type, String value) {
        switch (type) {
            case "int": intent.putExtra(key, Integer.parseInt(value)); break;
            case "long": intent.putExtra(key, Long.parseLong(value)); break;
            case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
            case "uri": intent.putExtra(key, Uri.parse(value)); break;
            case "strings": intent.putStringArrayListExtra(key, new ArrayList<>(List.of(value.split(",")))); break;
            case "uris":
                ArrayList<Uri> uris = new ArrayList<>();
                for (String s : value.split(",")) {
                    uris.add(Uri.parse(s));
                }
                intent.putParcelableArrayListExtra(key, uris);
                break;
            default: intent.putExtra(key, value);
        }
    }

    /** Runs the main looper and hands on what the app started, stopped or finished, until it rests. */
    private void settle() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent i; (i = shadowApp.getNextStartedService()) != null; busy = true) {
                ComponentName cn = resolveService(i);
                if (cn != null) {
                    createService(cn, i).withIntent(i).startCommand(0, ++startId);
                }
            }
            for (Intent i; (i = shadowApp.getNextStoppedService()) != null; busy = true) {
                destroyService(resolveService(i));
            }
            for (ComponentName cn : new ArrayList<>(SERVICES.keySet())) {
                if (shadowOf(SERVICES.get(cn).get()).isStoppedBySelf()) {
                    destroyService(cn);
                    busy = true;
                }
            }
            for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; busy = true) {
                ShadowActivity.IntentForResult started =
                        ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
                startActivity(i, screens.isEmpty() ? null : top().controller.get(), started == null ? -1 : started.requestCode);
            }
            for (Screen s : new ArrayList<>(screens)) {
                if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                    close(s);
                    busy = true;
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void startActivity(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            cn = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(leaves the app: " + intent + " " + intent.getExtras() + ")");
            return;
        }
        Screen below = screens.isEmpty() ? null : top();
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        Class<? extends Activity> type = Class.forName(cn.getClassName(), true, app.getClassLoader())
                .asSubclass(Activity.class);
        screens.add(screen);
        screen.controller = Robolectric.buildActivity(type, StartedServiceCopies.parceled(intent).setComponent(cn)).setup();
        TypedArray a = screen.controller.get().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        screen.floating = a.getBoolean(0, false) || a.getBoolean(1, false);
        if (below != null && !screen.floating) {
            below.controller.stop();
            below.stopped = true;
        }
        a.recycle();
        System.out.println("screen: " + cn.getShortClassName());
    }

    private void close(Screen screen) {
        Activity activity = screen.controller.get();
        boolean wasTop = screen == top();
        if (!activity.isDestroyed()) {
            if (wasTop) {
                screen.controller.pause();
            }
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
        screens.remove(screen);
        System.out.println("closed: " + activity.getClass().getSimpleName());
        if (screen.requestCode >= 0 && screens.stream().anyMatch(s -> s.controller.get() == screen.caller)) {
            shadowOf(screen.caller).callOnActivityResult(screen.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !screens.isEmpty()) {
            Screen now = top();
            if (now.stopped) {
                now.controller.restart();
                now.stopped = false;
            }
            now.controller.resume();
            System.out.println("screen: " + now.controller.get().getClass().getSimpleName());
        }
    }

    /** As the ActivityManager: a started service is listed as running until it is destroyed. */
    private static void running(ComponentName cn, boolean on) {
        if (cn == null || (on ? !RUNNING.add(cn) : !RUNNING.remove(cn))) {
            return;
        }
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (ComponentName name : RUNNING) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            info.started = true;
            info.process = name.getPackageName();
            services.add(info);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private static ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static ServiceController<? extends Service> createService(ComponentName cn, Intent intent)
            throws ClassNotFoundException {
        ServiceController<? extends Service> service = SERVICES.get(cn);
        if (service == null) {
            Class<? extends Service> type = Class.forName(cn.getClassName(), true,
                    RuntimeEnvironment.getApplication().getClassLoader()).asSubclass(Service.class);
            // As Android: onStartCommand follows onCreate before what onCreate posted runs
            // (create() would run the main looper in between); a bind made meanwhile waits for it.
            CREATING.add(cn);
            try {
                service = Robolectric.buildService(type, intent);
                service.get().onCreate();
            } finally {
                CREATING.remove(cn);
            }
            SERVICES.put(cn, service);
            System.out.println("service: " + cn.getShortClassName());
            BINDINGS.forEach((conn, bound) -> {
                if (bound.equals(cn)) {
                    connect(cn, conn, intent);
                }
            });
        }
        return service;
    }

    private static void destroyService(ComponentName cn) {
        ServiceController<? extends Service> service = SERVICES.remove(cn);
        running(cn, false);
        if (service != null) {
            service.destroy();
            BINDERS.remove(cn);
            System.out.println("service stopped: " + cn.getShortClassName());
            BINDINGS.forEach((conn, bound) -> {
                if (bound.equals(cn)) {
                    conn.onServiceDisconnected(cn);
                }
            });
        }
    }

    /** As Android: connects now if the service runs, creates it for BIND_AUTO_CREATE, else waits for it. */
    static boolean bind(Intent intent, ServiceConnection conn, int flags) {
        ComponentName cn = resolveService(intent);
        if (cn == null) {
            return false;
        }
        BINDINGS.put(conn, cn);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (SERVICES.containsKey(cn)) {
                    connect(cn, conn, intent);
                } else if ((flags & Context.BIND_AUTO_CREATE) != 0 && !CREATING.contains(cn)) {
                    createService(cn, intent);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return true;
    }

    private static void connect(ComponentName cn, ServiceConnection conn, Intent intent) {
        IBinder binder = BINDERS.computeIfAbsent(cn, c -> SERVICES.get(c).get().onBind(intent));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (binder != null && BINDINGS.containsKey(conn)) {
                conn.onServiceConnected(cn, binder);
            }
        });
    }

    private Screen top() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no screen");
        }
        return screens.get(screens.size() - 1);
    }

    /** The windows on top: a showing dialog first, then the top activity's. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!screens.isEmpty()) {
            roots.add(top().controller.get().getWindow().getDecorView());
        }
        return roots;
    }

    /** Prints the shown text of the top windows, a line per view, and saves them as a PNG. */
    private void show() throws Exception {
        if (screens.isEmpty()) {
            System.out.println("(no screen)");
            return;
        }
        Activity activity = top().controller.get();
        System.out.println("== " + activity.getClass().getSimpleName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            print(windows.get(i));
        }
        System.out.println("==");
        for (int i = screens.size() - 1; i > 0 && screens.get(i).floating; i--) {
            windows.add(screens.get(i - 1).controller.get().getWindow().getDecorView());
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View decor = windows.get(i);
            int width = decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels;
            int height = decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
            canvas.save();
            canvas.translate((metrics.widthPixels - width) / 2f, (metrics.heightPixels - height) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        out.mkdirs();
        File png = new File(out, String.format("%s-%02d-%s.png", System.getProperty("phone.name", "Phone"),
                ++shots, activity.getClass().getSimpleName()));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("png: " + png);
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (view instanceof EditText) {
                shown = "[" + (shown.isEmpty() ? text.getHint() : shown) + "]";
            } else if (view instanceof CompoundButton) {
                shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
            } else if (view instanceof Button) {
                shown = "<" + shown + ">";
            }
            if (!shown.trim().isEmpty()) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.toLowerCase().contains(text.toLowerCase())) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text: its clickable ancestor, or the list row it sits in. */
    private void tap(String text) {
        View view = null;
        for (int pass = 0; pass < 2 && view == null; pass++) {
            for (View root : windows()) {
                view = view == null ? find(root, text, pass == 0) : view;
            }
        }
        if (view == null) {
            System.out.println("! nothing shows \"" + text + "\"");
            return;
        }
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        view.performClick();
    }

    /** Types into the focused text field, or the first one shown. */
    private void type(String text) {
        View focused = top().controller.get().getWindow().getDecorView().findFocus();
        EditText field = focused instanceof EditText ? (EditText) focused : null;
        for (View root : windows()) {
            field = field == null ? firstField(root) : field;
        }
        if (field == null) {
            System.out.println("! no text field");
            return;
        }
        field.setText(text);
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The file's SHA-256 in hex, as sha256sum prints it, to tell a copy byte for byte. */
    private static String sha256(File file) throws Exception {
        if (file.isDirectory()) {
            return "-";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Splits a command line at blanks; double quotes keep blanks in a word. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
