/*
 * Checks MainActivity's start-up: push initialisation, the order of permission requests, the
 * GPS-off path and the refusal dialog. Each test starts a fresh activity, and grants given to the
 * shadow application beforehand decide which requests appear. A permission request shows up both
 * as a PermissionsRequest and as a started activity carrying the names extra. grantAll answers the
 * activity so that start-up moves on.
 */
package com.lantalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected request contents; assertArrayEquals also checks their order.
     */
    private static final String[] LOCATION = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] STORAGE = {"android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Extra key under which the platform's permission request intent carries the names. It is
     * package-private so that AppExample can read requests too.
     */
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Robolectric gives each test a new application, so grants and preferences never carry over
     * between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startInitialisesPushAndAsksForLocationThenTheOtherMissingPermissions() {
        assertTrue(app instanceof MainApplication);
        MainActivity activity = start();

        // PushManager returns a client id only after initialising, so a non-null id shows that
        // start-up ran it.
        assertNotNull(PushManager.getInstance().getClientid(app));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With nothing granted, location is asked first with code 1. The storage request, code
        // 123, appears only once that request is answered.
        grantAll(activity, shadowOf(activity).getNextStartedActivityForResult().intent);

        IntentForResult storage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, storage.requestCode);
        assertArrayEquals(STORAGE, storage.intent.getStringArrayExtra(PERMISSION_NAMES));
    }

    /** Answers a permission request that the activity started, granting all that it asks for. */
    static void grantAll(MainActivity activity, Intent request) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every name counts as
        // granted. A request without the names extra throws at names.length.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    @Test
    public void gpsOnAsksForLocationWhenNotGranted() {
        shadowOf(app).grantPermissions(STORAGE);
        PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
    }

    @Test
    public void asksNothingWhenAllIsGranted() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(LOCATION);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void gpsOffToastsAndOpensLocationSettings() {
        shadowOf(app).grantPermissions(STORAGE);
        // With GPS off, the test expects a toast and the location-settings screen instead of a
        // location request.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start();

        assertEquals("系统检测到未开启GPS定位服务", ShadowToast.getTextOfLatestToast());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(1315, started.requestCode);
    }

    @Test
    public void locationRefusedShowsTheDialogOnceAndItOpensAppDetails() {
        MainActivity activity = start();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Calls the callback directly, as if both location permissions of request 1 were denied.
        activity.onRequestPermissionsResult(1, LOCATION, denied);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PermissionUtils.PermissionTip1 + LOCATION[0] + PermissionUtils.PermissionTip2,
                shadowOf(dialog).getMessage().toString());
        assertEquals("定位权限被禁止，相关定位功能无法使用！", ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button click through the main looper's queue, which must run
        // before the started activity can be read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.lantalin", intent.getDataString());

        // A second refusal must not add a dialog; the count stays at the one shown before.
        activity.onRequestPermissionsResult(1, LOCATION, denied);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
