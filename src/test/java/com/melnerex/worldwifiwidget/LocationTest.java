/*
 * Tests MyWidgetLocation, opened with the system location switch on or off, and the path from
 * PermsManager to PermsActivity that asks for the two location permissions. PermsActivity is built
 * from the intent that PermsManager.request started, so it carries the PERMISSION extra as a real
 * start would. Reports reach the shared callback, which appends a word to reported, so each test
 * can check both which result came and how many times.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.melnerex.worldwifiwidget.perms.PermsActivity;
import com.melnerex.worldwifiwidget.perms.PermsCallback;
import com.melnerex.worldwifiwidget.perms.PermsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * MyWidgetLocation asks for the location permissions and setting; PermsActivity
 * asks for the permissions and reports once.
 */
public class LocationTest extends WidgetTestBase {
    /**
     * Fine before coarse: both the PERMISSION extra and the runtime request must carry them in
     * this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final StringBuilder reported = new StringBuilder();
    private final PermsCallback callback = new PermsCallback() {
        @Override
        public void onGranted() {
            reported.append("granted ");
        }

        @Override
        public void onDenied() {
            reported.append("denied ");
        }
    };

    private MyWidgetLocation openLocation(boolean locationOn) {
        HomeScreen.placeWidget(app);
        // Sets the system location switch that decides whether the location settings screen is
        // started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(locationOn);
        return Robolectric.buildActivity(MyWidgetLocation.class).setup().get();
    }

    /** PermsManager's request from an activity, then the PermsActivity it starts. */
    private PermsActivity requestPermissions() {
        PermsManager.request(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        return Robolectric.buildActivity(PermsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void locationAsksForThePermissionsAndTheLocationSetting() {
        MyWidgetLocation activity = openLocation(false);

        // Robolectric hands the started activities back newest first
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The older start, PermsActivity, comes second.
        Intent perms = shadowOf(app).getNextStartedActivity();
        assertEquals(PermsActivity.class.getName(), perms.getComponent().getClassName());
        assertArrayEquals(LOCATION, perms.getStringArrayExtra("PERMISSION"));
        // The activity finishes once it has started what is missing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationWithAllInPlaceStartsNothing() {
        shadowOf(app).grantPermissions(LOCATION);
        MyWidgetLocation activity = openLocation(true);

        // Nothing is started when both permissions are held and location is on.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permsActivityRequestsAndReportsOnce() {
        PermsActivity activity = requestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1001 must match the code passed back to onRequestPermissionsResult below.
        assertEquals(1001, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(1001, LOCATION, results);
        // A second delivery of the same result adds nothing, because only the first reports.
        activity.onRequestPermissionsResult(1001, LOCATION, results);

        // One denied permission out of two makes the whole result denied.
        assertEquals("denied ", reported.toString());
        assertTrue(activity.isFinishing());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A fresh request with both permissions granted reports granted.
        requestPermissions().onRequestPermissionsResult(1001, LOCATION, granted);
        assertEquals("denied granted ", reported.toString());

        // An interrupted request gives empty arrays
        requestPermissions().onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals("denied granted denied ", reported.toString());
    }

    @Test
    public void permsActivityWithoutPermissionsReportsDenied() {
        requestPermissions();
        // Built without the PERMISSION extra, it reports denied to the callback of the request
        // made just before, then finishes.
        PermsActivity activity = Robolectric.buildActivity(PermsActivity.class).setup().get();

        assertEquals("denied ", reported.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestWithThePermissionsHeldStartsNothing() {
        shadowOf(app).grantPermissions(LOCATION);
        PermsManager.request(app, callback);

        // With both permissions held, request neither starts PermsActivity nor calls the callback.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", reported.toString());
    }
}
