package com.lanvalin.wearnav;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Locale;

/**
 * Home-screen widget that shows the latest GPS fix and forwards it to connected wear devices. The
 * system makes a new receiver instance for each broadcast, so all state lives in static fields and
 * lasts only as long as the process. onEnabled() sets context, wakeLock, locationManager,
 * locationListener and googleApiClient; onUpdate() runs it again when a restarted process has lost
 * them.
 */
public class NavWidgetProvider extends AppWidgetProvider {
    // We need a GoogleApiClient in order to send data to the wear device.
    private static GoogleApiClient googleApiClient;
    // Metric or Imperial
    private static int units;
    private static final int UNITS_METRIC = 0;
    private static final int UNITS_IMPERIAL = 1;
    /**
     * Set only in onEnabled(); requestLocationUpdate() and the listener use it instead of a
     * passed-in context.
     */
    private static Context context;
    // The appwidget id
    private static int widgetId;
    // Location updates are requested from the GPS provider each time an AlarmManager
    // alarm is received by a broadcast receiver, approximately every 5 seconds, unless
    // the user selects a longer time through the app configuration activity.
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    private static PowerManager.WakeLock wakeLock;

    /**
     * Used for accuracy and altitude in imperial mode, e.g. 10 m is shown as "33 ft" (32.81
     * rounded).
     */
    private static final float FEET_PER_METER = 3.281f;

    private static final boolean DITHERING = false;

    // Pending intents for the alarm manager
    private static PendingIntent screenUpdatePendingIntent;
    private static PendingIntent locationPendingIntent;
    private static AlarmManager alarmManager;
    /**
     * True while a location alarm is armed: it is set when the alarm is scheduled and cleared when
     * it fires. onDisabled() cancels that alarm only when this is set.
     */
    private static boolean alarm = false;
    /**
     * Set once permission allowed the first request in onUpdate(); while true, onUpdate() leaves
     * registration to requestLocationUpdate().
     */
    private static boolean locationUpdatesRequested = false;
    /**
     * The receiver that the location alarm reaches. onUpdate() replaces it and onDisabled()
     * unregisters it, so each alarm starts one request.
     */
    private static BroadcastReceiver locationReceiver;

    // Sensor manager and sensors
    private static SensorManager sensorManager;
    private static Sensor accelerometer;
    private static Sensor magnetometer;

    // Arrays of values
    private static float[] accelerations = new float[3];
    private static float[] magnetics = new float[3];
    private static float[] rotation = new float[9];
    private static float[] inclination = new float[9];
    private static float[] attitude = new float[3];

    // Latitude and longitude - this app requires location updates!
    private static double lat, lon, alt, head, acc;

    private static float avg;
    private static float[] average = new float[10];
    private static float positiveAverage, negativeAverage;

    // A GeomagneticField can be used to get the current magnetic declination for calibration.
    private static GeomagneticField geoField = null;


    /**
     * Raised by each fix and lowered by UpdateService once it has started the send, so one fix
     * goes to the wear device once.
     */
    private static boolean locationUpdated = false;
    /**
     * True while the listener is registered; onDisabled() only unregisters in that case.
     */
    private static boolean waitingForLocation = false;

    public NavWidgetProvider() {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * User has enabled the widget.  Do all the one-time widget setup here
     *
     * @param newContext the context in which this receiver is running
     */
    @Override
    public void onEnabled(Context newContext) {
        super.onEnabled(newContext);
        context = newContext;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off while a fix is awaited. It
        // is not reference counted: each onUpdate() and each location alarm acquires, and the one
        // release after the fix must end them all.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WearNav WakeLock");
        wakeLock.setReferenceCounted(false);

        // Get the location manager and provide this apps location listener.  Please note
        // that this app is not interested in receiving location updates while the widget
        // is not being displayed, so register the listener in the onUpdate method and remove it
        // in the onDisabled method.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checked when the first widget is placed, and again when a restarted process sets up;
        // tapping the notification opens the system location settings.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.str_enable_satellite_tracking));
            builder.setSmallIcon(R.drawable.ic_launcher);

            // Set a pending intent to get the user to the GPS configuration when
            // they tap in the notification.
            Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means a repeated post replaces the earlier notification rather than
            // adding another.
            int notificationId = 0;
            notificationManager.notify(notificationId, notification);
        }

        locationListener = new MyLocationListener();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        });
        builder.addApi(Wearable.API);
        googleApiClient = builder.build();
        // connect() returns before the connection is made. SendToDataLayerThread blocks on its own
        // calls instead of waiting here, and the callbacks do nothing.
        googleApiClient.connect();
    }

    /*
    This method is called to update the appwidget.  It is called when the appwidget is displayed
    after the last update or when the appwidget is first displayed or restarted.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("WearNav","***************onUpdate() called*******************");
        // A process started again for this update has not run onEnabled().
        if (NavWidgetProvider.context == null) {
            onEnabled(context);
        }
        // With several widget ids, each pass overwrites widgetId and the pending intents, so the
        // static fields end up holding the last id.
        for (int i = 0; i < appWidgetIds.length; i++) {
            widgetId = appWidgetIds[i];
            Intent intent = new Intent(context, UpdateService.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single screen-update PendingIntent
            // whose extras are replaced. The listener rebuilds the same one, so onDisabled()
            // cancels whichever was made last.
            screenUpdatePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // ELAPSED_REALTIME with the current time fires at once. It is not a wakeup alarm, so
            // while the device is asleep it waits until the device wakes.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), screenUpdatePendingIntent);

            // Prepare the location alarm identifier
            Intent locationIntent = new Intent("com.lanvalin.WearNav.locationBroadcastReceiver");
            // Request code 1 and the custom action keep this apart from the screen-update intent,
            // which uses code 0.
            locationPendingIntent = PendingIntent.getBroadcast(context, 1, locationIntent, 0);
            alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

            // The location pending intent will call this BroadcastReceiver when it is received.
            // The BroadcastReceiver will call the requestLocationUpdate method to get a location update.
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Cleared before requesting so onDisabled() does not cancel an alarm that has
                    // already fired.
                    alarm = false;
                    requestLocationUpdate();
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.lanvalin.WearNav.locationBroadcastReceiver");
            // Registered on the application context, because this provider instance ends when
            // onUpdate() returns while the alarm fires later.
            if (locationReceiver != null) {
                context.getApplicationContext().unregisterReceiver(locationReceiver);
            }
            locationReceiver = broadcastReceiver;
            context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);

            // Starts the first cycle right away instead of waiting for an alarm.
            requestLocationUpdate();
        }
        if (!locationUpdatesRequested) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // minTime 0 and minDistance 20 metres; the listener removes itself on the first
                // fix anyway.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 20, locationListener);
                waitingForLocation = true;
                locationUpdatesRequested = true;
            }
        }
    }

    /**
     * This method is called when all widgets of this same kind are removed from the home screen.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregister the location listener for this app.  Since no widget for this app
        // is visible, we have no interest in receiving location updates.
        if (locationManager != null && locationListener != null && waitingForLocation) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }

        // If we've used the alarm manager, cancel the alarms
        if (alarm) {
            alarmManager.cancel(locationPendingIntent);
        }
        if (locationReceiver != null) {
            context.getApplicationContext().unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        // alarmManager, the screen-update intent and the wake lock are null when this process
        // has not run onUpdate() and onEnabled(), as after a restart.
        if (alarmManager != null) {
            alarmManager.cancel(screenUpdatePendingIntent);
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Starts one location cycle by holding the wake lock and registering the listener, when the
     * location permission is granted. The first fix unregisters the listener, redraws, arms the
     * next alarm for the user's interval and releases the lock. That alarm then calls this method
     * again.
     */
    public void requestLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            wakeLock.acquire();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 20, locationListener);
            waitingForLocation = true;
        }
    }

    // Use conversion formula for decimal coordinates to get degrees, minutes and seconds.
    private static String decimalCoordinateToOrdinal(double decimal) {
        // The sign is dropped, so callers append N/S or E/W. Example: 48.4284 gives 48°; 0.4284 ×
        // 60 = 25.704 gives 25'; 0.704 × 60 = 42.24 prints as 42". Seconds are rounded, while
        // degrees and minutes are truncated, so seconds that round to 60 carry into the minutes.
        double absolutevalue = Math.abs(decimal);
        int degrees = (int) absolutevalue;
        double minutesWithRemainder = (absolutevalue - degrees) * 60.0;
        int minutes = (int) minutesWithRemainder;
        double seconds = (minutesWithRemainder - minutes) * 60;
        if (seconds >= 59.5) {
            seconds = 0;
            minutes++;
        }
        if (minutes == 60) {
            minutes = 0;
            degrees++;
        }
        return String.format(Locale.getDefault(), "%2d\u00B0 %2d' %2.0f\" ", degrees, minutes, seconds);
    }

    /**
     * Started by the screen-update alarm. It redraws from the static fix fields, which stay 0
     * until the first fix in this process, so the widget then shows 0° N and 0° E.
     */
    public static class UpdateService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.activity_main_mobile);
            String latitude = decimalCoordinateToOrdinal(lat);
            if (lat >= 0.0d) {
                latitude += getString(R.string.north);
            } else {
                latitude += getString(R.string.south);
            }
            remoteViews.setTextViewText(R.id.latitude, latitude);

            String longitude = decimalCoordinateToOrdinal(lon);
            if (lon >= 0.0d) {
                longitude += getString(R.string.east);
            } else {
                longitude += getString(R.string.west);
            }
            remoteViews.setTextViewText(R.id.longitude, longitude);

            String accuracy = String.format(Locale.getDefault(), "%.0f ", acc) + getString(R.string.meters) + " " + getString(R.string.accuracy);
            SharedPreferences preferences = getSharedPreferences("WearNav", MODE_PRIVATE);
            // Read on every redraw so a change made in the configuration screen shows on the next
            // update. The value also goes into the static field that SendToDataLayerThread sends.
            units = preferences.getInt("com.lanvalin.wearnav.units", UNITS_METRIC);
            if (units == UNITS_IMPERIAL) {
                accuracy = String.format(Locale.getDefault(), "%.0f ", acc * FEET_PER_METER) + getString(R.string.feet) + " " + getString(R.string.accuracy);
            }
            remoteViews.setTextViewText(R.id.accuracy, accuracy);

            String altitude = String.format(Locale.getDefault(), "%.0f ", alt) + getString(R.string.meters) + " " + getString(R.string.altitude);
            if (units == UNITS_IMPERIAL) {
                altitude = String.format(Locale.getDefault(), "%.0f ", alt * FEET_PER_METER) + getString(R.string.feet) + " " + getString(R.string.altitude);
            }
            remoteViews.setTextViewText(R.id.altitude, altitude);

            String heading = String.format(Locale.getDefault(), "%.0f", head) + "\u00B0 " + getString(R.string.satellite);


            remoteViews.setTextViewText(R.id.heading, heading);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // An intent without an id yields INVALID_APPWIDGET_ID.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            // Send the location and other info, if any, to the wear device
            if (locationUpdated) {
                new SendToDataLayerThread().start();
                locationUpdated = false;
            }

            // stopSelf(startId) stops only if no newer start is pending. START_NOT_STICKY keeps
            // the system from restarting the service after it is killed.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * One-shot listener: each registration yields one fix, which drives the redraw and arms the
     * next request.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // As soon as we get the first fix, remove the location listener.  Otherwise we spend
            // unnecessary processing time updating locations we don't need.  If the app needs
            // another location, it will register the listener with a wake lock and then release the
            // listener upon receiving the location.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
                waitingForLocation = false;
            }

            // The field is computed only from the first fix and never refreshed.
            if (geoField == null) {
                geoField = new GeomagneticField(
                        (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        (float) location.getAltitude(),
                        System.currentTimeMillis());
            }

            lat = location.getLatitude();
            lon = location.getLongitude();
            alt = location.getAltitude();
            // getBearing() gives degrees in [0, 360), and 0 when the fix carries no bearing.
            head = location.getBearing();
            acc = location.getAccuracy();
            locationUpdated = true;

            // Now do what we would do if the alarm timed out and had requested the location.
            // This way the display gets updated as soon as the location is received and then
            // we start a new alarm and release the wake lock.
            Intent intent = new Intent(context, UpdateService.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            screenUpdatePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // Redraw now with the new fix instead of waiting for an alarm.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), screenUpdatePendingIntent);

            // Get the user's preferred update interval from the preferences
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("WearNav", Context.MODE_PRIVATE);
            int interval = preferences.getInt("com.lanvalin.wearnav.interval", 5000);

            // Set a new alarm to request a new location when the alarm is received by the BroadcastReceiver
            long time = System.currentTimeMillis() + interval;
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, locationPendingIntent);
            alarm = true;

            // Whew, okay, now we can release the wake lock
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * This is the class that sends the location updates to the wear device as they come in.  It
     * only runs when a location update event occurs on the mobile device, so it doesn't need to
     * implement a loop.
     */
    private static class SendToDataLayerThread extends Thread {
        /**
         * Runs off the main thread because both calls block with await(). With no connected node
         * nothing is sent, and the reading is not kept for later. The receiving side must read
         * path "/data" and these key names.
         */
        public void run() {
            DataMap dataMap = new DataMap();
            // Units as last read by UpdateService; accuracy and altitude are always sent in
            // metres, whatever the units.
            dataMap.putInt("units", units);
            dataMap.putDouble("latitude", lat);
            dataMap.putDouble("longitude", lon);
            dataMap.putDouble("accuracy", acc);
            dataMap.putDouble("altitude", alt);
            dataMap.putDouble("heading", head);

            // Relies on googleApiClient from onEnabled(); await() blocks until the node list
            // returns.
            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
            List<Node> nodes = result.getNodes();

            for (Node node : nodes) {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/data");
                DataMap map = putDataMapRequest.getDataMap();
                map.putAll(dataMap);
                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                Wearable.DataApi.putDataItem(googleApiClient, request).await();
            }
        }
    }
}
