/*
 * Drives the widget configuration screen under Robolectric by launching it through the manifest
 * with the configure action and a widget id. It then checks the location-permission request, the
 * radio buttons that read and write the shared "WearNav" preferences on each click, and the result
 * and update broadcast that the OK button produces. Each test starts from Support.resetStatics,
 * because static state left by the app would otherwise carry over between tests.
 */
package com.lanvalin.wearnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Application app;
    private SharedPreferences preferences;

    /**
     * Statics are reset before the preferences are opened, so each test starts without earlier app
     * state; mode 0 is Context.MODE_PRIVATE.
     */
    @Before
    public void setUp() throws Exception {
        Support.resetStatics();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("WearNav", 0);
    }

    /**
     * Goes through Support.launch, so the test fails unless the manifest routes
     * ACTION_APPWIDGET_CONFIGURE to ConfigurationActivity; the controller it returns has already
     * run through resume.
     */
    private ActivityController<ConfigurationActivity> configure(int widgetId) throws Exception {
        return Support.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void asksForLocationAndCancelsWhenRefused() throws Exception {
        // Both a denial and an empty result array, which Android delivers when the request is
        // interrupted, must finish the screen with RESULT_CANCELED; each pass launches a fresh
        // screen for widget 7.
        for (int[] grantResults : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            ConfigurationActivity activity = configure(7).get();
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissions);
            activity.onRequestPermissionsResult(0, permissions, grantResults);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // Even on cancel, the result intent must name the widget that was being configured,
            // here 7.
            assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    @Test
    public void loadsAndStoresTheSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ConfigurationActivity> first = configure(7);
        ConfigurationActivity activity = first.get();
        // With nothing stored yet, the defaults are the 5-second interval and metric units.
        assertTrue(checked(activity, R.id.rad_5_seconds));
        assertTrue(checked(activity, R.id.rad_metric));
        activity.findViewById(R.id.rad_2_minutes).performClick();
        activity.findViewById(R.id.rad_imperial).performClick();
        // Clicks write through at once, before any OK: 2 minutes is stored as 120000 ms and
        // imperial as 1.
        assertEquals(120000, preferences.getInt("com.lanvalin.wearnav.interval", 0));
        assertEquals(1, preferences.getInt("com.lanvalin.wearnav.units", 0));

        // a second widget is configured while the first screen is still open
        first.pause().stop();
        activity = configure(8).get();
        // The second screen shows the values the first one stored, not the defaults.
        assertTrue(checked(activity, R.id.rad_2_minutes));
        assertTrue(checked(activity, R.id.rad_imperial));
        activity.findViewById(R.id.rad_metric).performClick();
        // The default of 1 passed to getInt makes this pass only if 0 was really written.
        assertEquals(0, preferences.getInt("com.lanvalin.wearnav.units", 1));
        // OK on the older screen must still report its own widget, 7, not the 8 configured since,
        // so each screen has to keep its own id.
        first.get().findViewById(R.id.btn_okay).performClick();
        assertEquals(7, shadowOf(first.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void okayRefreshesEveryWidgetAndPlacesThisOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new NavWidgetProvider().onEnabled(app);
        // Two widgets of this provider exist, and OK on the second must refresh both.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(NavWidgetProvider.class, R.layout.activity_main_mobile, 2);
        ConfigurationActivity activity = configure(ids[1]).get();
        activity.findViewById(R.id.btn_okay).performClick();

        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(NavWidgetProvider.class.getName(), update.getComponent().getClassName());
        int[] sent = update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Sorted so that only the set of ids is compared, not the order in which the app lists
        // them.
        Arrays.sort(sent);
        assertArrayEquals(ids, sent);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ids[1], shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
