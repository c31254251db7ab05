package com.huawei.android.wfdft.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.huawei.android.wfdft.host.ShadowWifiP2pManager;
import com.huawei.android.wfdft.host.StandInContactsProvider;
import com.huawei.android.wfdft.ui.FtcDeviceListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Phone A of the contacts tests, in this JVM (the StartedServiceCopies shadow copies its starts): the app
 * as itself with the contacts app installed, the P2P radio on, discovery in the test's own
 * folders. Does the host's part while it waits: runs the main looper and its clock, ends the
 * finished device list, and creates the services the app starts (binds reach them).
 */
final class AskingPhone {
    static final String PEER_MAC = "02:00:00:00:00:0b";
    private static final long WAIT_MS = 60000L;
    private static final String[] SETTINGS = {"p2p.registry", "upnp.registry", "wfdft.sourcePrefix", "phone.name",
        "phone.mac"};

    final Application app = RuntimeEnvironment.getApplication();
    final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** The activities the app started, in order. */
    final List<Intent> started = new ArrayList<>();
    private int startId;
    private ActivityController<FtcDeviceListActivity> list;

    /** Settings, permissions, storage and the radio of phone A; folder holds the registries. */
    AskingPhone(File folder) {
        System.setProperty("p2p.registry", new File(folder, "p2p").getPath());
        System.setProperty("upnp.registry", new File(folder, "upnp").getPath());
        System.setProperty("wfdft.sourcePrefix", "http://127.0.0.1");
        System.setProperty("phone.name", "PhoneA");
        System.setProperty("phone.mac", "02:00:00:00:00:0a");
        shadowOf(app).grantPermissions("com.huawei.android.wfdft.permission.ACCESS_INTERFACE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.READ_CONTACTS");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File save = new File(Environment.getExternalStorageDirectory(), "Wi-Fi Direct");
        save.mkdirs();
        ShadowStatFs.registerStats(save, 1 << 20, 1 << 20, 1 << 20);
        StandInContactsProvider.install();
        ShadowWifiP2pManager.switchOn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the contacts app asking: the device list with ACTION_MAIN and wifiImportRequest. */
    FtcDeviceListActivity askForContacts() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, FtcDeviceListActivity.class)
                .putExtra("wifiImportRequest", "contactsRequest");
        list = Robolectric.buildActivity(FtcDeviceListActivity.class, intent).setup();
        return list.get();
    }

    /** As the user: taps the peer's row once the list shows it. */
    void tap(FtcDeviceListActivity devices, String name) {
        ListView view = devices.getListView();
        int at = await("the row of " + name, () -> {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                Object item = view.getAdapter().getItem(i);
                if (item instanceof Preference && name.equals(String.valueOf(((Preference) item).getTitle()))) {
                    return i;
                }
            }
            return null;
        });
        view.performItemClick(null, at, view.getAdapter().getItemId(at));
        step(Duration.ZERO);
    }

    /** The first activity start the app made that matches, waiting for it while the phone runs. */
    Intent awaitStarted(String what, Predicate<Intent> match) {
        return await(what, () -> started.stream().filter(match).findFirst().orElse(null));
    }

    /** Runs the phone in small steps until the value is there (at most WAIT_MS). */
    <T> T await(String what, Supplier<T> value) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        for (T found = value.get(); ; found = value.get()) {
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the time pass on the main looper, then does what Android would: ends the finished
     * device list, destroys the services the app stopped, creates and starts those it started,
     * records its activity starts.
     */
    void step(Duration time) {
        if (list != null && list.get().isFinishing()) {
            list.pause().stop().destroy();
            list = null;
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> stopped = services.remove(i.getComponent());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName cn = i.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(cn);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), i);
                    // As Android: onStartCommand follows onCreate before what onCreate posted runs
                    // (create() would run the main looper in between).
                    service.get().onCreate();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(cn, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn,
                        service.get().onBind(i));
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
    }

    /** Destroys the services, switches the radio off, drops the settings. */
    void close() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        ShadowWifiP2pManager.reset();
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
    }
}
