/*
 * Tests the phone-side widget provider under Robolectric. Placing a widget starts a cycle that
 * registers for GPS updates under a wake lock. A fix ends that cycle: the lock is released and an
 * RTC_WAKEUP alarm is scheduled for the next cycle after the stored interval. An ELAPSED_REALTIME
 * alarm's service intent redraws the widgets and forwards the fix to the watch at "/data". The
 * tests play the system's part by firing the alarms' saved intents and building UpdateService, and
 * they check teardown on onDisabled and recovery after statics are reset as on a process restart.
 */
package com.lanvalin.wearnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private LocationManager locationManager;
    private AlarmManager alarmManager;
    private AppWidgetManager widgetManager;

    @Before
    public void setUp() throws Exception {
        Support.resetStatics();
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        alarmManager = app.getSystemService(AlarmManager.class);
        widgetManager = AppWidgetManager.getInstance(app);
    }

    /** Places a widget as the system does: onEnabled, then onUpdate with its id. */
    private int placeWidget() {
        // Location permission is granted first; without it no wake lock may be held, as the
        // permission test below checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new NavWidgetProvider().onEnabled(app);
        return shadowOf(widgetManager).createWidget(NavWidgetProvider.class, R.layout.activity_main_mobile);
    }

    private static Location fix(double lat, double lon, float accuracy, double altitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        // Stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void deliver(Location location) {
        shadowOf(locationManager).simulateLocation(location);
        // simulateLocation hands the fix to the listeners; idle(0) then runs whatever they posted
        // to the main looper.
        Support.idle(0);
    }

    private ScheduledAlarm alarm(int type) {
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            // Returns the first scheduled alarm of that type, or null if there is none.
            if (a.type == type) return a;
        }
        return null;
    }

    /** Does the system's part for the screen-update alarm: runs UpdateService with its intent. */
    private void runUpdateService() {
        // The update alarm's PendingIntent holds the service intent, which must resolve through
        // the manifest before the service is built.
        Intent intent = shadowOf(alarm(AlarmManager.ELAPSED_REALTIME).operation).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        // Runs create, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NavWidgetProvider.UpdateService.class, intent).create().startCommand(0, 1);
    }

    private int locationReceivers() {
        // Counts receivers currently registered for the app's location broadcast action.
        return shadowOf(app).getReceiversForIntent(new Intent("com.lanvalin.WearNav.locationBroadcastReceiver")).size();
    }

    private String widgetText(int widgetId, int viewId) {
        return ((TextView) shadowOf(widgetManager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void notifiesWhenGpsIsOffOnly() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        new NavWidgetProvider().onEnabled(app);
        // GPS is enabled by default, so no notification is posted.
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new NavWidgetProvider().onEnabled(app);
        // With GPS off, onEnabled posts a notification whose content intent opens the location
        // source settings.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("WearNav", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.str_enable_satellite_tracking), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void showsTheLatestFixInMetersOrFeet() {
        int id = placeWidget();
        deliver(fix(48.4284, 2.5, 5, 100, 90));
        runUpdateService();
        assertEquals("48° 25' 42\" N", widgetText(id, R.id.latitude));
        assertEquals(" 2° 30'  0\" E", widgetText(id, R.id.longitude));
        assertEquals("5 m accuracy", widgetText(id, R.id.accuracy));
        assertEquals("100 m altitude", widgetText(id, R.id.altitude));
        assertEquals("90° satellite", widgetText(id, R.id.heading));

        app.getSharedPreferences("WearNav", 0).edit().putInt("com.lanvalin.wearnav.units", 1).commit();
        // Firing the RTC_WAKEUP alarm's broadcast starts a new location cycle; the first cycle
        // ended with its fix, so the next fix needs it.
        app.sendBroadcast(shadowOf(alarm(AlarmManager.RTC_WAKEUP).operation).getSavedIntent());
        Support.idle(0);
        deliver(fix(-33.8568, -151.2153, 10, 20, 270));
        runUpdateService();
        assertEquals("33° 51' 24\" S", widgetText(id, R.id.latitude));
        assertEquals("151° 12' 55\" W", widgetText(id, R.id.longitude));
        // 10 m × 3.28084 ≈ 32.8 rounds to 33 ft and 20 m ≈ 65.6 to 66 ft.
        assertEquals("33 ft accuracy", widgetText(id, R.id.accuracy));
        assertEquals("66 ft altitude", widgetText(id, R.id.altitude));
        assertEquals("270° satellite", widgetText(id, R.id.heading));
    }

    @Test
    public void refreshCycleWaitsTheStoredInterval() {
        // Stored before the widget is placed, so the first cycle already uses 30 s.
        app.getSharedPreferences("WearNav", 0).edit().putInt("com.lanvalin.wearnav.interval", 30000).commit();
        int id = placeWidget();
        // a second update, as the configuration's OK sends, acquires the wake lock once more
        new NavWidgetProvider().onUpdate(app, widgetManager, new int[]{id});
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The repeated onUpdate must leave one location listener and one receiver, not two.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(1, locationReceivers());

        long before = System.currentTimeMillis();
        deliver(fix(1, 1, 5, 0, 0));
        long after = System.currentTimeMillis();
        // One fix ends the cycle: location updates stop and the lock is released.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ScheduledAlarm next = alarm(AlarmManager.RTC_WAKEUP);
        // The next cycle is due 30000 ms after the fix; before and after bound the moment it was
        // scheduled.
        assertTrue(next.triggerAtTime >= before + 30000 && next.triggerAtTime <= after + 30000);

        // Sending the alarm's saved intent plays the alarm firing.
        app.sendBroadcast(shadowOf(next.operation).getSavedIntent());
        Support.idle(0);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        deliver(fix(2, 3, 5, 0, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        runUpdateService();
        // Latitude 2 is padded to width two, with zero minutes and seconds.
        assertEquals(" 2°  0'  0\" N", widgetText(id, R.id.latitude));
    }

    /** A watch-side listener that keeps what reaches it. */
    public static class Recorder extends WearableListenerService {
        /**
         * Static, and not among the classes resetStatics covers, so the test that uses it clears
         * it first.
         */
        static final List<DataMap> received = new ArrayList<>();

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) received.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
        }
    }

    @Test
    public void forwardsEachNewFixOnce() throws Exception {
        Recorder.received.clear();
        // Created so that data items reach this onDataChanged.
        Robolectric.buildService(Recorder.class).create();
        app.getSharedPreferences("WearNav", 0).edit().putInt("com.lanvalin.wearnav.units", 1).commit();
        placeWidget();
        deliver(fix(10.5, -20.25, 4, 300, 45));
        runUpdateService();
        // Sends run on background threads, so they are awaited before counting.
        Support.joinSends();
        assertEquals(1, Recorder.received.size());
        DataMap sent = Recorder.received.get(0);
        // Units come from the preferences, set to 1 above, while the position fields keep the
        // fix's raw metric values.
        assertEquals(1, sent.getInt("units"));
        assertEquals(10.5, sent.getDouble("latitude", 0), 1e-9);
        assertEquals(-20.25, sent.getDouble("longitude", 0), 1e-9);
        assertEquals(4, sent.getDouble("accuracy", 0), 1e-9);
        assertEquals(300, sent.getDouble("altitude", 0), 1e-9);
        assertEquals(45, sent.getDouble("heading", 0), 1e-9);

        // A second screen update with no new fix must not forward anything again.
        runUpdateService();
        Support.joinSends();
        assertEquals(1, Recorder.received.size());
    }

    @Test
    public void aFixReachesTheWatchScreen() throws Exception {
        // The watch starts first, so its listener service exists before any data item is sent.
        MainWearActivity watch = Support.startWatch().get();
        placeWidget();
        deliver(fix(-33.8568, -151.2153, 10, 20, 270));
        runUpdateService();
        Support.joinSends();
        Support.idle(5000);
        assertEquals("33° 51' 24\" S", ((TextView) watch.findViewById(R.id.txt_latitude)).getText().toString());
        // Units were never set here, so the altitude stays metric at 20 m.
        assertEquals("20 m", ((TextView) watch.findViewById(R.id.txt_altitude)).getText().toString());
    }

    @Test
    public void removingTheLastWidgetStopsEverything() {
        placeWidget();
        deliver(fix(1, 1, 5, 0, 0));
        // Widget id 1 here; the update takes the wake lock again.
        new NavWidgetProvider().onUpdate(app, widgetManager, new int[]{1});
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // onDisabled must remove the location listener, cancel every alarm, release the lock and
        // unregister the receiver.
        new NavWidgetProvider().onDisabled(app);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, locationReceivers());
    }

    @Test
    public void withoutLocationPermissionTheWakeLockIsNotHeld() {
        new NavWidgetProvider().onEnabled(app);
        shadowOf(widgetManager).createWidget(NavWidgetProvider.class, R.layout.activity_main_mobile);
        // Without the location permission, no wake lock may be left held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aRestartedProcessUpdatesAndRemovesWidgets() throws Exception {
        int id = placeWidget();
        deliver(fix(1, 1, 5, 0, 0));
        // Resetting statics mimics a restarted process, and onDisabled must then work without the
        // state the earlier cycle left.
        Support.resetStatics();
        new NavWidgetProvider().onDisabled(app);

        Support.resetStatics();
        // After another reset, onUpdate alone, with no onEnabled, must restart the cycle and
        // redraw the widget.
        new NavWidgetProvider().onUpdate(app, widgetManager, new int[]{id});
        deliver(fix(2, 3, 5, 0, 0));
        runUpdateService();
        assertEquals(" 2°  0'  0\" N", widgetText(id, R.id.latitude));
    }
}
