/*
 * Keeps one lazily created PermissionHelper, shared until releaseInstance or release clears it,
 * after which getInstance builds a new one. requestLocationPermission asks for at most one
 * permission per call: fine location while it is missing, and background location only once fine
 * location is granted and WiFiDirectFtUtils.isQOrLater holds. The checks read the activity's
 * current grant state each time, so nothing is cached here.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Checks and asks for the location permissions that P2P discovery needs.
 */
public class PermissionHelper {
    private static final String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Request code passed to requestPermissions; the system hands the answer to the activity's
     * onRequestPermissionsResult with this same code.
     */
    private static final int REQUEST_LOCATION = 3334;

    private static PermissionHelper instance;

    /**
     * Synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasFineLocationPermission(Activity activity) {
        return activity.checkSelfPermission(FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasBackgroundLocationPermission(Activity activity) {
        return activity.checkSelfPermission(BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the location permissions not yet granted, if any.
     */
    public void requestLocationPermission(Activity activity) {
        ArrayList<String> missing = new ArrayList<String>();
        if (!hasFineLocationPermission(activity)) {
            missing.add(FINE_LOCATION);
        } else if (WiFiDirectFtUtils.isQOrLater() && !hasBackgroundLocationPermission(activity)) {
            missing.add(BACKGROUND_LOCATION);
        }
        // Nothing to ask means no dialog is shown.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_LOCATION);
        }
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void release() {
        releaseInstance();
    }
}
