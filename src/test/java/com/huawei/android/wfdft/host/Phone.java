package com.huawei.android.wfdft.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app as one phone under Robolectric (not a test; ./phone runs it through
 * JUnitCore). It does Android's part (creates the activities and services the app starts, routes
 * binds, keeps the main looper running) and the user's part (the commands read from phone.commands
 * or standard input, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.PhoneContext.class)
public class Phone {
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    private static final Map<ComponentName, IBinder> BINDERS = new LinkedHashMap<>();
    private static final Map<ServiceConnection, ComponentName> BINDINGS = new LinkedHashMap<>();

    private final List<Screen> screens = new ArrayList<>();
    private Application app;
    private File out;
    private int startId;
    private int shots;
    private int toasts;

    /** One activity on the stack, with the caller waiting for its result. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean stopped;
        boolean floating;
    }

    /** Sends binds to the running services (Robolectric alone answers them with no binder). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneContext extends ShadowContextImpl {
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
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        out = new File(System.getProperty("phone.out", "target/phone"));
        String name = System.getProperty("phone.name", "Phone");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, name);
        System.out.println("phone " + name + " mac " + System.getProperty("phone.mac", "02:00:00:00:00:01")
                + " address " + System.getProperty("phone.address", "127.0.0.1") + " app " + app.getClass().getName());
        String file = System.getProperty("phone.commands");
        BufferedReader in = new BufferedReader(file == null || file.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(file));
        settle();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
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
                top().controller.get().onBackPressed();
                break;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                for (long left = Long.parseLong(rest); left > 0; left = end - System.currentTimeMillis()) {
                    Thread.sleep(Math.min(left, 20));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 20)));
                    settle();
                }
                break;
            case "quit":
                return false;
            default:
                System.out.println("! commands: open, show, tap, type, back, wait, quit");
        }
        return true;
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
        screen.controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(cn)).setup();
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
            service = Robolectric.buildService(type, intent).create();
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
                } else if ((flags & Context.BIND_AUTO_CREATE) != 0) {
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
