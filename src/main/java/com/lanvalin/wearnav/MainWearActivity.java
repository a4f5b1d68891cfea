package com.lanvalin.wearnav;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/*
    Contains the main activity for the wearnav app.
 */
public class MainWearActivity extends WearableActivity implements SensorEventListener {

    private static final int STATE_STARTING = 0;
    private static final int STATE_NAVIGATING = 1;
    private static final int STATE_RECORDING = 2;

    // specifies metric measurement units
    private static final int UNITS_METRIC = 0;
    // specifies imperial measurement units
    private static final int UNITS_IMPERIAL = 1;

    // the number of feet in a meter
    private static final float FEET_PER_METER = 3.281f;

    /**
     * These static fields are shared with DataLayerWearableListenerService. It writes units,
     * currentMyPoint, currentTrack, geoField and dataReceived.
     */
    private static GoogleApiClient googleApiClient = null;

    // keep track of the current measurement system (metric or imperial)
    // used to display altitude data to users
    private static int units;

    private static SensorManager sensorManager = null;
    // the orientation sensors we use to implement the compass: accelerometer and magnetometer
    private static Sensor accelerometer = null;
    private static Sensor magnetometer = null;
    // the acceleration vector of the watch: three component vector of acceleration acting on 3 axes
    private static float[] accelerations = new float[3];
    // the magnetic strength vector of the magnetometer, also three component
    private static float[] magnetics = new float[3];
    /*
        the rotation matrix, used to store 3x3 rotation matrix gotten back from getRotationMatrix.
        Results are stored in 9 element array.
     */
    private static float[] rotation = new float[9];
    /*
        the inclination matrix, we need it for getRotationMatrix, but we don't use it elsewhere.
        Result ia stored in 9 element array.
        */
    private static float[] inclination = new float[9];
    // the azimuth (angle relative to magnetic north) plus trim angle (rotation around axes), three elements
    private static float[] attitude = new float[3];
    /*
        An array holding the last ten azimuth readings, used for averaging.
        These help remove noise from the data, make the compass look more stable.
        Element 0 is the most recent reading and element 9 is the oldest.
        */
    private static float[] average = new float[10];
    // average of all readings with positive value, used in 5/6 vector averaging
    private static float positiveAverage = 0f;
    // average of all readings with negative values, used in 5/6 vector averaging
    private static float negativeAverage = 0f;
    // the current avaraged azimuth value, the final result from the 5/6 vector averaging process
    private static float avg = 0f;
    private static GeomagneticField geoField = null;
    // indicates the layout for the watch is inflated
    private static boolean layoutInflated = false;
    // a countdown timer that periodically updates the screen
    private static ScreenCountDownTimer screenCountDownTimer = null;
    // true while the screen update countdown timer is running
    private static boolean screenTimerRunning;
    // indicates we have received data from the handheld device
    private static boolean dataReceived = false;
    /**
     * state is static and shared with the listener callbacks. onCreate does its setup only while it
     * is STATE_STARTING, which holds until the layout-inflated callback sets STATE_NAVIGATING and
     * again from onDestroy on, so a new instance sets itself up.
     */
    private static int state = STATE_STARTING;
    private final int TIMER_PERIOD = 5000;
    private ImageButton recordButton;
    private ImageButton browseElevationButton;
    private ImageButton distanceButton;
    private static ArrayList<ArrayList<MyPoint>> tracks;
    private static ArrayList<MyPoint> currentTrack;
    private static MyPoint currentMyPoint;

    private Context context;

    // the WatchViewStub actually contains the watch face
    private WatchViewStub watchViewStub = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wear);

        switch(state){
            case STATE_STARTING: {
                setAmbientEnabled();
                tracks = new ArrayList<>();
                loadTracks("tracks.arr", tracks);
                currentTrack = new ArrayList<>();
                // notice that WatchViewStub is what contains our watch face
                watchViewStub = (WatchViewStub) findViewById(R.id.watch_view_stub);
                watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(WatchViewStub stub) {
                        watchViewStub = stub;
                        // set the initial compass display on first run
                        if (accelerometer != null && magnetometer != null) {
                            TextView textView = (TextView) watchViewStub.findViewById(R.id.txt_compass_label);
                            textView.setText(getString(R.string.str_compass));
                        }

                        recordButton = (ImageButton) findViewById(R.id.imb_record);
                        recordButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (state){
                                    case STATE_NAVIGATING: {
                                        state = STATE_RECORDING;
                                        recordButton.setImageResource(R.drawable.recordon);
                                        browseElevationButton.setImageResource(R.drawable.graph);
                                        distanceButton.setVisibility(View.VISIBLE);
                                        // A new recording begins with an empty list, dropping any
                                        // points collected while navigating.
                                        currentTrack = new ArrayList<MyPoint>();
                                        break;
                                    }
                                    case STATE_RECORDING: {
                                        state = STATE_NAVIGATING;
                                        recordButton.setImageResource(R.drawable.recordoff);
                                        browseElevationButton.setImageResource(R.drawable.list);
                                        distanceButton.setVisibility(View.GONE);
                                        // A track needs at least two points to have any distance,
                                        // so shorter tracks are discarded and not saved.
                                        if (currentTrack.size() >= 2) {
                                            tracks.add(currentTrack);
                                            saveTracks("tracks.arr", tracks);
                                            // points that arrive while navigating go to a new
                                            // list, not to the saved track
                                            currentTrack = new ArrayList<MyPoint>();
                                        }
                                        break;
                                    }
                                }

                            }
                        });
                        browseElevationButton = (ImageButton) findViewById(R.id.imb_browse_elevation);
                        browseElevationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (state){
                                    case STATE_NAVIGATING: {
                                        Intent intent = new Intent(
                                                "com.lanvalin.WEARNAVBROWSE");
                                        // Launched for a result so that onActivityResult reloads
                                        // tracks and units when browsing ends.
                                        startActivityForResult(intent, 0);
                                        break;
                                    }
                                    case STATE_RECORDING: {
                                        if (currentTrack.size() >= 2) {
                                            // create a list of distances between points
                                            float[] distances = new float[currentTrack.size()];
                                            int distancesIndex = 0;
                                            // distances holds cumulative distance in meters from
                                            // the first point, with slot 0 always 0. Segments of
                                            // 10 m and 15 m give {0, 10, 25}.
                                            distances[distancesIndex++] = 0;
                                            double distance = 0;
                                            Iterator<MyPoint> myPointIterator = currentTrack.iterator();
                                            MyPoint firstMyPoint;
                                            MyPoint secondMyPoint;
                                            firstMyPoint = myPointIterator.next();
                                            while(myPointIterator.hasNext()) {
                                                secondMyPoint = myPointIterator.next();
                                                distance += findDistanceBetweenPoints(firstMyPoint, secondMyPoint);
                                                distances[distancesIndex++] = (float) distance;
                                                firstMyPoint = secondMyPoint;
                                            }
                                            // create a list of elevation readings
                                            float[] elevations = new float[currentTrack.size()];
                                            int elevationsIndex = 0;
                                            for(MyPoint myPoint : currentTrack) {
                                                elevations[elevationsIndex++] = (float) myPoint.getAltitude();
                                            }
                                            Intent intent = new Intent(
                                                    "com.lanvalin.WEARNAVELEVATIONS");
                                            intent.putExtra("com.lanvalin.wearnav.distances", distances);
                                            intent.putExtra("com.lanvalin.wearnav.elevations", elevations);
                                            intent.putExtra("com.lanvalin.wearnav.units", units);
                                            startActivity(intent);
                                        }
                                        break;
                                    }
                                }

                                }
                        });
                        distanceButton = (ImageButton) findViewById(R.id.imb_distance);
                        distanceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (state){
                                    case STATE_RECORDING: {
                                        if (currentTrack.size() >= 2) {
                                            // create a list of time readings
                                            float[] times = new float[currentTrack.size()];
                                            int timesIndex = 0;
                                            long startTime = currentTrack.get(0).getTime();
                                            for(MyPoint myPoint : currentTrack) {
                                                // Times are seconds since the first point. The long
                                                // division truncates before the float conversion, so
                                                // 1999 ms becomes 1.
                                                times[timesIndex++] = (myPoint.getTime() - startTime) / 1000;
                                            }
                                            // create a list of distances between points
                                            float[] distances = new float[currentTrack.size()];
                                            int distancesIndex = 0;
                                            distances[distancesIndex++] = 0;
                                            double distance = 0;
                                            Iterator<MyPoint> myPointIterator = currentTrack.iterator();
                                            MyPoint firstMyPoint;
                                            MyPoint secondMyPoint;
                                            firstMyPoint = myPointIterator.next();
                                            while(myPointIterator.hasNext()) {
                                                secondMyPoint = myPointIterator.next();
                                                distance += findDistanceBetweenPoints(firstMyPoint, secondMyPoint);
                                                distances[distancesIndex++] = (float) distance;
                                                firstMyPoint = secondMyPoint;
                                            }
                                            Intent intent = new Intent(
                                                    "com.lanvalin.WEARNAVDISTANCES");
                                            intent.putExtra("com.lanvalin.wearnav.times", times);
                                            intent.putExtra("com.lanvalin.wearnav.distances", distances);
                                            intent.putExtra("com.lanvalin.wearnav.units", units);
                                            startActivity(intent);
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                        layoutInflated = true;
                        state = STATE_NAVIGATING;
                    }
                });
                // setup to get information from orientation sensors
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                // setup to communicate with paired device
                GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
                googleApiClientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // start the service to get data from the paired device
                        startService(new Intent(MainWearActivity.this,
                                DataLayerWearableListenerService.class));
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                });
                googleApiClientBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                });
                googleApiClientBuilder.addApi(Wearable.API);
                googleApiClient = googleApiClientBuilder.build();
                googleApiClient.connect();

                break;
            }
            case STATE_NAVIGATING: {
                break;
            }
            default: {
                break;
            }
        }
    }

    public void onResume() {
        super.onResume();

        Log.d("WearNav", "onResume() called");

        // register this class as an orientation sensor listener
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
        // reset the screen update countdown timer
        screenCountDownTimer = new ScreenCountDownTimer(TIMER_PERIOD, TIMER_PERIOD);
        screenCountDownTimer.start();
        screenTimerRunning = true;
    }

    public void onPause() {
        super.onPause();

        Log.d("WearNav", "onPause() called");

        // stop listening for orientation changes
        if (accelerometer != null && magnetometer != null) {
            // A single unregister call removes both sensors registered in onResume.
            sensorManager.unregisterListener(this);
        }
        // stop the screen update countdown timer
        if (screenTimerRunning) {
            screenCountDownTimer.cancel();
            screenTimerRunning = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();

        Log.d("WearNav", "onDestroy() called");

        // An unfinished recording is saved on destroy under the same two-point rule as the record
        // button.
        if (state == STATE_RECORDING && currentTrack.size() >= 2) {
            tracks.add(currentTrack);
            saveTracks("tracks.arr", tracks);
            state = STATE_NAVIGATING;
        }
        state = STATE_STARTING;

        // if there is a  service running and connected, disconnect it
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
    }

    // convert a decimal coordinate into ordinal (degrees, seconds, minutes) representation
    private static String decimalCoordinateToOrdinal(double decimal){
        double decDegrees;
        double wholeDegrees;
        double decMinutes;
        double wholeMinutes;
        double wholeSeconds;
        String ordinal;

        double tempVar;

        // The sign is dropped here; callers append N/S or E/W from the sign of the original value.
        tempVar = Math.abs(decimal);

        // Splits degrees into whole degrees, whole minutes and rounded seconds. For 49.2827, that
        // is 49°, then 0.2827 × 60 = 16.962, so 16', then 0.962 × 60 = 57.72, shown as 58".
        // Seconds that round to 60 carry into the minutes.
        wholeDegrees = (int) tempVar;
        decDegrees = tempVar - wholeDegrees;
        tempVar = decDegrees * 60;
        wholeMinutes = (int) tempVar;
        decMinutes = tempVar - wholeMinutes;
        tempVar = decMinutes * 60;
        wholeSeconds = tempVar;
        if (wholeSeconds >= 59.5) {
            wholeSeconds = 0;
            wholeMinutes++;
        }
        if (wholeMinutes == 60) {
            wholeMinutes = 0;
            wholeDegrees++;
        }

        ordinal = String.format(Locale.getDefault(), "%2d\u00B0 %2d\' %2.0f\" ",
                (int) wholeDegrees, (int) wholeMinutes, wholeSeconds);

        return ordinal;
    }

    // this is called by the self-restarting countdown timer and after returning from track browsing
    public void updateScreen(){

        // Until a fix arrives, currentMyPoint is null and the screen keeps its initial text.
        if (currentMyPoint != null) {

            TextView textView;
            String string;

            // latitude
            textView = (TextView) watchViewStub.findViewById(R.id.txt_latitude);
            string = decimalCoordinateToOrdinal(currentMyPoint.getLatitude());
            string += currentMyPoint.getLatitude()>= 0.0 ? getString(R.string.str_north) : getString(R.string.str_south);
            textView.setText(string);

            // longitude
            textView = (TextView) watchViewStub.findViewById(R.id.txt_longitude);
            string = decimalCoordinateToOrdinal(currentMyPoint.getLongitude());
            string += currentMyPoint.getLongitude()>= 0.0 ? getString(R.string.str_east) : getString(R.string.str_west);
            textView.setText(string);

            // accuracy
            textView = (TextView) watchViewStub.findViewById(R.id.txt_accuracy);
            // always display accuracy in meters because that is how it is set
            string = String.format(Locale.getDefault(), "%.0f", (float) currentMyPoint.getAccuracy()) + " " + getString(R.string.str_meters);
            // then if Imperial units is chosen, convert to feet and display
            if (units == UNITS_IMPERIAL) {
                string = String.format(Locale.getDefault(), "%.0f", (float) currentMyPoint.getAccuracy() * FEET_PER_METER) + " " + getString(R.string.str_feet);
            }
            textView.setText(string);

            // altitude
            textView = (TextView) watchViewStub.findViewById(R.id.txt_altitude);
            string = String.format(Locale.getDefault(), "%.0f", (float) currentMyPoint.getAltitude()) + " " + getString(R.string.str_meters);
            // don't forget to convert if user has chosen imperial units
            if (units == UNITS_IMPERIAL) {
                string = String.format(Locale.getDefault(), "%.0f", (float) currentMyPoint.getAltitude() * FEET_PER_METER) + " " + getString(R.string.str_feet);
            }
            textView.setText(string);

            // heading (bearing)
            textView = (TextView) watchViewStub.findViewById(R.id.txt_heading);
            string = String.format(Locale.getDefault(), "%.0f\u00B0", (float) currentMyPoint.getHeading());
            textView.setText(string);


        }

    }

    // this does nothing
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    //  Called when sensor values have changed.
    public void onSensorChanged(SensorEvent sensorEvent) {

        int w = 0;

        // Each event refreshes only one of the two vectors; the other keeps its last value, so the
        // rotation matrix always combines the newest reading of each sensor.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                accelerations = sensorEvent.values.clone();
                break;
            }
            case Sensor.TYPE_MAGNETIC_FIELD: {
                magnetics = sensorEvent.values.clone();
                break;
            }
            default: {
                break;
            }
        }

        // get the rotation matrix and get the desired rotation in radians
        boolean success = SensorManager.getRotationMatrix(rotation, inclination, accelerations, magnetics);

        if (success) {
            SensorManager.getOrientation(rotation, attitude);
        }

        // shift out the old values in the average array
        average[9] = average[8];
        average[8] = average[7];
        average[7] = average[6];
        average[6] = average[5];
        average[5] = average[4];
        average[4] = average[3];
        average[3] = average[2];
        average[2] = average[1];
        average[1] = average[0];
        // add the new values
        average[0] = attitude[0];

        // do 5/6 vector averaging (almost, but not quiet)
        // first, average the vectors of the same sign
        positiveAverage = 0;
        w = 0;
        for (int i = 0; i < 10; i++) {
            if (average[i] >= 0) {
                positiveAverage += average[i];
                w++;
            }
        }
        if (w != 0) positiveAverage /= w;
        negativeAverage = 0;
        w = 0;
        for (int i = 0; i < 10; i++) {
            if (average[i] < 0) {
                negativeAverage += average[i];
                w++;
            }
        }
        if (w != 0) negativeAverage /= w;
        // next, if they're not in opposite directions, we're done
        if (negativeAverage == 0) {
            avg = positiveAverage;
        } else if (positiveAverage == 0) {
            avg = negativeAverage;
        } else if ((positiveAverage - negativeAverage) > Math.PI) {
            avg = 0;
            for (int i = 0; i < 10; i++) {
                if (average[i] < 0) {
                    avg += average[i] + 2 * Math.PI;
                } else avg += average[i];
            }
            avg /= 10;
            if (avg > Math.PI) avg -= 2 * Math.PI;
        }
        // finally, if the readings are within half a turn of each other, a plain average works
        else {
            avg = 0;
            for (int i = 0; i < 10; i++) {
                avg += average[i];
            }
            avg /= 10;
        }

        // getOrientation gives the azimuth in radians in -π..π, so the averaged value is converted
        // to degrees here.
        avg = (float) Math.toDegrees(avg);

        // compensate for magnetic declination using the GeomagneticField class
        if (geoField != null) {
            avg += geoField.getDeclination();
        }
        // Wraps a negative heading into 0..360, e.g. -10° becomes 350°.
        avg = avg < 0 ? 360 + avg : avg;
        // compensate for the anomolous near zero values of azimuth we seem to get.
        if ((avg > 0) && (avg < 0.5)) avg = 360;

        // if the compass sensors are available, display heading
        if ((accelerometer != null) && (magnetometer != null) && watchViewStub != null) {
            TextView textView = (TextView) watchViewStub.findViewById(R.id.txt_compass);
            if (textView != null) {
                String string = String.format(Locale.getDefault(), "%.0f\u00B0", avg);
                textView.setText(string);
            }
        }

    }
    /*
        This WearableListenerService receives data from the handheld, such as current location,
        and heading.
     */
    public static class DataLayerWearableListenerService extends WearableListenerService{

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent dataEvent : dataEvents) {
                switch (dataEvent.getType()) {
                    case DataEvent.TYPE_CHANGED: {

                        // Data arriving before the watch layout is inflated is dropped, not
                        // queued.
                        if (layoutInflated) {
                            DataItem dataItem = dataEvent.getDataItem();
                            DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                            // get the measurement system (metric or imperial)
                            units = dataMap.getInt("units");
                            // create or open private preferences for the wearnav app
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "WearNav", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Persisted under the same key onActivityResult reads, so the phone's
                            // unit choice survives the browse activity.
                            editor.putInt("com.lanvalin.wearnav.units", units);
                            editor.apply();

                            // the remaining data is in our myPoint data structure subclass
                            currentMyPoint = new MyPoint(
                                    dataMap.getDouble("latitude", 0.0),
                                    dataMap.getDouble("longitude", 0.0),
                                    dataMap.getDouble("accuracy", 0.0),
                                    dataMap.getDouble("altitude", 0.0),
                                    dataMap.getDouble("heading", 0.0),
                                    0,
                                    System.currentTimeMillis()
                            );
                            // Points are appended in every state, navigating included. Starting a
                            // recording replaces currentTrack, discarding what gathered before.
                            // This runs on a background thread, so the point is appended on the
                            // main thread, where the buttons read and save the track.
                            final MyPoint point = currentMyPoint;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    currentTrack.add(point);
                                }
                            });

                            if (geoField == null) {
                                geoField = new GeomagneticField((float) currentMyPoint.getLatitude(), (float) currentMyPoint.getLongitude(), (float) currentMyPoint.getAltitude(), System.currentTimeMillis());
                            }
                            dataReceived = true;
                        }
                        break;
                    }
                    case DataEvent.TYPE_DELETED: {
                        break;
                    }
                }
            }

        }
    }

    // a custom CountDownTimer
    public class ScreenCountDownTimer extends CountDownTimer {

        public ScreenCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // indicate that we have stopped
            screenTimerRunning = false;

            // only update once the watch face is inflated and data has arrived
            if (layoutInflated && dataReceived) {
                updateScreen();
            }
            // recursively restart the timer
            screenCountDownTimer = new ScreenCountDownTimer(TIMER_PERIOD, TIMER_PERIOD);
            screenCountDownTimer.start();
            screenTimerRunning = true;
        }
        @Override
        public void onTick(long milliSecondsUntilFinished) {

        }

    }
    /*
        Called when the track browsing activity returns.
        Tracks are reloaded from storage and the measurement units are read
        from a SharedPreferences object.
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt from the file, because the browse activity may have changed the
        // stored tracks.
        tracks = new ArrayList<>();
        loadTracks("tracks.arr", tracks);
        SharedPreferences sharedPreferences = getSharedPreferences("WearNav", Context.MODE_PRIVATE);
        // get the measurement system (metric or imperial)
        units = sharedPreferences.getInt("com.lanvalin.wearnav.units", UNITS_METRIC);
        // updating the screen shows new units if the user makes a change in the phone app
        // then returns to the wearnav Wear app
        updateScreen();
    }


    private boolean saveTracks(String fileName, ArrayList<ArrayList<MyPoint>> tracks) {

        boolean success = false;
        // Any existing file is deleted first; if deletion fails nothing is written and false is
        // returned.
        File input = getFileStreamPath(fileName);
        if (input.exists()) {
            if (!input.delete()) {
                return false;
            }
        }
        // try-with-resources closes the file when a write fails
        try (FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);

            // Each track is written as its own object with no count in front. loadTracks reads
            // objects until end of file.
            for(ArrayList<MyPoint> tempArrayList : tracks) {
                os.writeObject(tempArrayList);
            }
            os.close();
            success = true;
        }catch(FileNotFoundException fex) {
        }catch(IOException ex) {
        }

        return success;
    }

    private boolean loadTracks(String fileName, ArrayList<ArrayList<MyPoint>> tracks) {

        FileInputStream fis;
        ObjectInputStream is = null;
        boolean success = false;

        try{
            fis = openFileInput(fileName);
        }catch(FileNotFoundException fex) {
            return success;
        }

        try {
            is = new ObjectInputStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // the file could not be opened as an object stream
        if (is == null) {
            try {
                fis.close();
            } catch (IOException ioe) {
            }
            return success;
        }
        ArrayList<MyPoint> myPointArrayList;
        // Tracks are appended as they are read. A read error stops the loop but keeps those
        // already added, and only reaching end of file with a clean close returns true.
        while (true) {
            try {
                myPointArrayList = (ArrayList) is.readObject();
            } catch (OptionalDataException ode) {
                break;
            } catch (ClassNotFoundException cnf) {
                break;
            } catch (EOFException eofe) {
                try {
                    is.close();
                    success = true;
                } catch (IOException ioe) {
                }
                break;
            } catch (IOException ex) {
                break;
            }
            tracks.add(myPointArrayList);
        }
        // a read error leaves the loop without the close above
        try {
            fis.close();
        } catch (IOException ioe) {
        }
        return success;
    }

    // function to find distance between two points along earths surface, this is same as Haversine distance
    double findDistanceBetweenPoints(MyPoint myPoint1, MyPoint myPoint2){
        double dLat,dLon;
        double lat1,lat2;
        double tempDouble;
        double distance = 0;

        // find the difference between latitude and convert to radians
        dLat = Math.abs(myPoint1.getLatitude() - myPoint2.getLatitude()) * Math.PI / 180;
        // find the difference between longitude and convert to radians
        tempDouble = Math.abs(myPoint1.getLongitude() - myPoint2.getLongitude());
        // go to other side of the earth to get smaller difference
        if (tempDouble < 180) {
            dLon = tempDouble;
        }
        else{
            dLon = 360 - tempDouble;
        }
        dLon = Math.PI * dLon / 180;
        // convert to radians for use in trig functions
        lat1 = Math.abs(myPoint1.getLatitude()) * Math.PI / 180;
        lat2 = Math.abs(myPoint2.getLatitude()) * Math.PI / 180;

        // Haversine formula
        double a = Math.pow((Math.sin(dLat / 2)), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow((Math.sin(dLon / 2)), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // 6371000 is the mean earth radius in meters, so the result is in meters. One degree of
        // latitude gives about 111195 m.
        distance = 6371000 * c;

        return distance;
    }

}
