/*
 * Checks under Robolectric that EmptyActivity requests only ACCESS_FINE_LOCATION when it lacks
 * that permission and finishes once the answer arrives, and that it finishes right after setup
 * when the permission is already held.
 */
package com.huawei.android.wfdft.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * EmptyActivity asks for location and finishes on the answer, or at once when it is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
    @Test
    public void asksForLocationThenFinishes() {
        // setup drives the activity through create, start and resume, so the request must already
        // have been made by the next line.
        ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class).setup();
        EmptyActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Robolectric shows no dialog, so the result is delivered by hand; a denial alone must be
        // enough to finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAtOnceWhenGranted() {
        // Granting on the application's shadow before the activity is built means it finds the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
