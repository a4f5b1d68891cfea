/*
 * Exercises the watch app end to end under Robolectric. Data items put at "/data" reach the
 * watch's listener service and update MainWearActivity's screen, and synthetic accelerometer and
 * magnetometer events drive the compass. The record button builds tracks that are saved to
 * tracks.arr, and the browse and graph screens are launched from the intents the watch starts.
 * Each test resets statics, registers the two sensors and starts the watch through Support, which
 * also creates the listener service. Graph screens are checked by drawing into a RecordingCanvas
 * and comparing the texts with the direction of each white segment.
 */
package com.lanvalin.wearnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private Application app;
    private SensorManager sensorManager;
    private ActivityController<MainWearActivity> controller;
    private MainWearActivity watch;

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before the sensors are added, so the watch starts without state from
        // an earlier test.
        Support.resetStatics();
        app = RuntimeEnvironment.getApplication();
        sensorManager = app.getSystemService(SensorManager.class);
        // Robolectric's SensorManager lists no sensors until they are added, so without these two
        // the compass would have nothing to register with.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private void startWatch() throws Exception {
        controller = Support.startWatch();
        watch = controller.get();
    }

    /** What the phone sends at "/data". */
    static void send(int units, double lat, double lon, double accuracy, double altitude, double heading) {
        PutDataMapRequest request = PutDataMapRequest.create("/data");
        DataMap map = request.getDataMap();
        map.putInt("units", units);
        map.putDouble("latitude", lat);
        map.putDouble("longitude", lon);
        map.putDouble("accuracy", accuracy);
        map.putDouble("altitude", altitude);
        map.putDouble("heading", heading);
        // Builds a client with the Wearable API and blocks on the put, so the item is stored
        // before the looper runs.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await();
        // Runs the data-changed callbacks posted to the main looper.
        Support.idle(0);
    }

    private String text(int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares the resource id that the button's drawable was created from, which tells the
        // record and browse icons apart.
        return shadowOf(((ImageButton) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        watch.findViewById(id).performClick();
    }

    @Test
    public void startsNavigatingEachTime() throws Exception {
        // Started twice with a full destroy in between, so state that the first run leaves in
        // statics must not stop the second from showing a new fix.
        for (int start = 0; start < 2; start++) {
            startWatch();
            assertEquals("Compass", text(R.id.txt_compass_label));
            assertEquals(R.drawable.recordoff, image(R.id.imb_record));
            assertEquals(R.drawable.list, image(R.id.imb_browse_elevation));
            assertEquals(View.GONE, watch.findViewById(R.id.imb_distance).getVisibility());
            send(0, 10 + start, 0, 5, 10, 0);
            // Five seconds of looper time lets posted or delayed screen updates run before the
            // text is read.
            Support.idle(5000);
            // Minutes and seconds are padded to width two, so a whole degree shows two spaces
            // before each 0.
            assertEquals((10 + start) + "°  0'  0\" N", text(R.id.txt_latitude));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsWhatThePhoneSends() throws Exception {
        startWatch();
        send(0, 48.4284, 2.5, 5, 100, 90);
        Support.idle(5000);
        // 0.4284° is 25.704', and 0.704' is 42.24", so 48.4284 shows as 48° 25' 42"; longitude 2.5
        // becomes 2° 30' 0", with its degrees padded to width two.
        assertEquals("48° 25' 42\" N", text(R.id.txt_latitude));
        assertEquals(" 2° 30'  0\" E", text(R.id.txt_longitude));
        assertEquals("5 m", text(R.id.txt_accuracy));
        assertEquals("100 m", text(R.id.txt_altitude));
        assertEquals("90°", text(R.id.txt_heading));

        // Units 1 switches to feet: 10 m × 3.28084 ≈ 32.8 rounds to 33 ft and 20 m ≈ 65.6 to 66
        // ft; -33.8568 gives 51.408' and 24.48", hence 33° 51' 24" S.
        send(1, -33.8568, -151.2153, 10, 20, 270);
        Support.idle(5000);
        assertEquals("33° 51' 24\" S", text(R.id.txt_latitude));
        assertEquals("151° 12' 55\" W", text(R.id.txt_longitude));
        assertEquals("33 ft", text(R.id.txt_accuracy));
        assertEquals("66 ft", text(R.id.txt_altitude));
        assertEquals("270°", text(R.id.txt_heading));
        // The units in the last data item must also be written to the shared preferences.
        assertEquals(1, app.getSharedPreferences("WearNav", 0).getInt("com.lanvalin.wearnav.units", 0));
    }

    /**
     * Sends one gravity reading for a device lying flat, then one magnetic reading per angle. Each
     * field has 30 horizontal and -40 vertical, with its horizontal part rotated counterclockwise
     * by the angle from the device's y axis, so the heading should read as that angle.
     */
    private void turnTo(float... degrees) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        for (float d : degrees) {
            double r = Math.toRadians(d);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
                    new float[]{(float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40}).build());
        }
    }

    @Test
    public void compassAveragesAndCorrectsForDeclination() throws Exception {
        startWatch();
        // Ten equal readings at 10° must settle on 10°.
        turnTo(10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals("10°", text(R.id.txt_compass));
        // After ten more readings at 350° the display must read 350°, so the earlier 10° readings
        // no longer pull it.
        turnTo(350, 350, 350, 350, 350, 350, 350, 350, 350, 350);
        assertEquals("350°", text(R.id.txt_compass));
        // Five readings at 170° and five at 190° must show their average, 180°, not the last
        // value.
        turnTo(170, 170, 170, 170, 170, 190, 190, 190, 190, 190);
        assertEquals("180°", text(R.id.txt_compass));

        // A fix at 61.2, -149.9 gives the compass a position for declination; the check below asks
        // that the declination there exceed 5°, so corrected and uncorrected headings differ.
        send(0, 61.2, -149.9, 5, 100, 90);
        turnTo(30, 30, 30, 30, 30, 30, 30, 30, 30, 30);
        // Declination from the platform's GeomagneticField at the fix and the current time; the
        // display must show magnetic 30° plus it, rounded to a whole degree.
        float declination = new GeomagneticField(61.2f, -149.9f, 100f, System.currentTimeMillis()).getDeclination();
        assertTrue(declination > 5);
        assertEquals(String.format("%.0f°", 30 + declination), text(R.id.txt_compass));
    }

    @Test
    public void recordsTracksOfTwoOrMorePoints() throws Exception {
        startWatch();
        // A fix sent before recording starts must not end up in the track.
        send(0, 1, 1, 5, 10, 0);
        click(R.id.imb_record);
        assertEquals(R.drawable.recordon, image(R.id.imb_record));
        assertEquals(R.drawable.graph, image(R.id.imb_browse_elevation));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.imb_distance).getVisibility());
        send(0, 0, 0, 5, 10, 0);
        send(0, 0.001, 0, 5, 20, 0);
        click(R.id.imb_record);
        assertEquals(R.drawable.recordoff, image(R.id.imb_record));
        assertEquals(View.GONE, watch.findViewById(R.id.imb_distance).getVisibility());
        // Stopping stores one track holding only the two points sent while recording.
        List<List<MyPoint>> stored = Support.storedTracks();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).size());
        assertEquals(0.001, stored.get(0).get(1).getLatitude(), 1e-9);
        // Sent while stopped, so it must not be recorded.
        send(0, 9, 9, 5, 10, 0);

        click(R.id.imb_record);
        send(0, 2, 2, 5, 10, 0);
        click(R.id.imb_record);
        // A recording with a single point is dropped, so the stored count stays 1.
        assertEquals(1, Support.storedTracks().size());

        click(R.id.imb_record);
        send(0, 3, 3, 5, 10, 0);
        send(0, 4, 4, 5, 10, 0);
        controller.pause().stop().destroy();
        // Destroying the activity while recording saves the open track as a second one; the first
        // is still the two-point track.
        assertEquals(2, Support.storedTracks().size());
        assertEquals(2, Support.storedTracks().get(0).size());
    }

    /** Records two points 0.001° of latitude (111 m) and over a second apart, and taps the given button. */
    private Intent recordTwoPointsAndTap(int button) throws Exception {
        startWatch();
        click(R.id.imb_record);
        send(0, 0, 0, 5, 10, 0);
        click(button);
        // With only one point recorded, the button starts nothing.
        assertNull(shadowOf(watch).getNextStartedActivity());
        // The sleep puts over a second between the two points' times. The times extra is compared
        // with no tolerance, so the gap must come out as exactly 1.
        Thread.sleep(1100);
        send(0, 0.001, 0, 5, 20, 0);
        click(button);
        Intent intent = shadowOf(watch).getNextStartedActivity();
        // Launching it checks that the manifest routes the action to an activity.
        Support.launch(intent);
        return intent;
    }

    @Test
    public void graphButtonOpensTheElevationsOfTheTrackSoFar() throws Exception {
        Intent intent = recordTwoPointsAndTap(R.id.imb_browse_elevation);
        assertEquals("com.lanvalin.WEARNAVELEVATIONS", intent.getAction());
        // 111.19508 m is 0.001° of arc on a sphere of radius 6371 km; the elevations are the two
        // altitudes as sent.
        assertArrayEquals(new float[]{0, 111.19508f}, intent.getFloatArrayExtra("com.lanvalin.wearnav.distances"), 0.01f);
        assertArrayEquals(new float[]{10, 20}, intent.getFloatArrayExtra("com.lanvalin.wearnav.elevations"), 0);
    }

    @Test
    public void distanceButtonOpensTheDistancesOverTime() throws Exception {
        Intent intent = recordTwoPointsAndTap(R.id.imb_distance);
        assertEquals("com.lanvalin.WEARNAVDISTANCES", intent.getAction());
        assertArrayEquals(new float[]{0, 1}, intent.getFloatArrayExtra("com.lanvalin.wearnav.times"), 0);
        assertArrayEquals(new float[]{0, 111.19508f}, intent.getFloatArrayExtra("com.lanvalin.wearnav.distances"), 0.01f);
    }

    /**
     * Built by GregorianCalendar in the JVM's default time zone, with months counted from zero;
     * the browse row is expected to show it formatted.
     */
    private static final long START = new java.util.GregorianCalendar(2026, 0, 2, 3, 4).getTimeInMillis();

    /** A track due north from 0,0 with a point at each latitude, a second apart, climbing 10 m a point. */
    private static ArrayList<MyPoint> track(double... latitudes) {
        ArrayList<MyPoint> track = new ArrayList<>();
        for (int i = 0; i < latitudes.length; i++) {
            // The altitude 10 × (i + 1) gives 10, 20, 30, and so on, and the time advances 1000 ms
            // per point from START.
            track.add(new MyPoint(latitudes[i], 0, 5, 10 * (i + 1), 0, 0, START + 1000L * i));
        }
        return track;
    }

    private static String rowText(ListView list, int position, int id) {
        // Binds a fresh row on each call, with no convertView, so a change in preferences shows in
        // the next row built.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private IntentForResult openBrowse() throws Exception {
        startWatch();
        // With no recording under way, this button opens the track list for a result.
        click(R.id.imb_browse_elevation);
        IntentForResult browse = shadowOf(watch).getNextStartedActivityForResult();
        assertEquals("com.lanvalin.WEARNAVBROWSE", browse.intent.getAction());
        return browse;
    }

    @Test
    public void browseListsTracksInTheStoredUnits() throws Exception {
        Support.storeTracks(track(0, 0.001), track(0, 0.01, 0.02));
        IntentForResult forResult = openBrowse();
        // The units 0 carried by this item are stored in preferences while the list is open.
        send(0, 1, 1, 5, 10, 0);
        Support.idle(5000);
        ListView list = Support.<BrowseActivity>launch(forResult.intent).get().findViewById(R.id.lsv_tracks);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("03:04AM 02 January 2026", rowText(list, 0, R.id.txt_time_date));
        // track(0, 0.001) is 111.2 m long; track(0, 0.01, 0.02) sums to 0.02°, or 2223.9 m, shown
        // as 2.2 km.
        assertEquals("111 m", rowText(list, 0, R.id.txt_length));
        assertEquals("2.2 km", rowText(list, 1, R.id.txt_length));
        app.getSharedPreferences("WearNav", 0).edit().putInt("com.lanvalin.wearnav.units", 1).commit();
        // Rows bound after the units switch use yards and miles: 111.2 m / 0.9144 ≈ 121.6, giving
        // 122 yd, and 2223.9 m / 1609.344 ≈ 1.38, giving 1.4 mi.
        assertEquals("122 yd", rowText(list, 0, R.id.txt_length));
        assertEquals("1.4 mi", rowText(list, 1, R.id.txt_length));

        shadowOf(watch).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        // After the browse result, the watch shows the last altitude, 10 m, in the now imperial
        // units as 33 ft.
        assertEquals("33 ft", text(R.id.txt_altitude));
    }

    @Test
    public void aDamagedTrackFileKeepsTheTracksBeforeTheDamage() throws Exception {
        Support.storeTracks(track(0, 0.001));
        try (java.io.FileOutputStream out = app.openFileOutput("tracks.arr", Context.MODE_APPEND)) {
            // Three bytes appended after the valid stream make reading fail past the first track;
            // the list must still show that track.
            out.write(new byte[]{1, 2, 3});
        }
        BrowseActivity browse = Support.<BrowseActivity>launch(new Intent("com.lanvalin.WEARNAVBROWSE")).get();
        assertEquals(1, ((ListView) browse.findViewById(R.id.lsv_tracks)).getAdapter().getCount());
    }

    @Test
    public void tapAndLongPressOpenTheTrackGraphs() throws Exception {
        Support.storeTracks(track(0), track(0, 0.001, 0.002));
        BrowseActivity browse = Support.<BrowseActivity>launch(new Intent("com.lanvalin.WEARNAVBROWSE")).get();
        ListView list = browse.findViewById(R.id.lsv_tracks);
        list.performItemClick(null, 0, 0);
        // Tapping a one-point track opens nothing.
        assertNull(shadowOf(browse).getNextStartedActivity());

        list.performItemClick(null, 1, 0);
        // A tap opens the elevation graph for a result; its distances accumulate to 0, 111.2 and
        // 222.4 m.
        Intent elevations = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals(ElevationWearActivity.class, Support.launch(elevations).get().getClass());
        assertArrayEquals(new float[]{0, 111.19508f, 222.39016f}, elevations.getFloatArrayExtra("com.lanvalin.wearnav.distances"), 0.01f);
        assertArrayEquals(new float[]{10, 20, 30}, elevations.getFloatArrayExtra("com.lanvalin.wearnav.elevations"), 0);

        // The long press must return true, consuming the event, and open the distance graph, whose
        // times are seconds from the first point: 0, 1, 2.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        Intent distances = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals(DistanceWearActivity.class, Support.launch(distances).get().getClass());
        assertArrayEquals(new float[]{0, 1, 2}, distances.getFloatArrayExtra("com.lanvalin.wearnav.times"), 0);
        assertArrayEquals(new float[]{0, 111.19508f, 222.39016f}, distances.getFloatArrayExtra("com.lanvalin.wearnav.distances"), 0.01f);
    }

    @Test
    public void longPressOnAGraphDeletesItsTrack() throws Exception {
        // Three two-point tracks, told apart by their second latitudes of 0.001, 0.002 and 0.003.
        Support.storeTracks(track(0, 0.001), track(0, 0.002), track(0, 0.003));
        IntentForResult forResult = openBrowse();
        BrowseActivity browse = Support.<BrowseActivity>launch(forResult.intent).get();
        ListView list = browse.findViewById(R.id.lsv_tracks);
        int[] graphLayouts = {R.id.rlo_elevation, R.id.rlo_distance};
        // Pass 0 deletes through the elevation graph reached by a tap, and pass 1 through the
        // distance graph reached by a long press; both act on row 0.
        for (int press = 0; press < 2; press++) {
            if (press == 0) list.performItemClick(null, 0, 0);
            else list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            Intent started = shadowOf(browse).getNextStartedActivityForResult().intent;
            Activity graph = Support.launch(started).get();
            graph.findViewById(graphLayouts[press]).performLongClick();
            assertTrue(graph.isFinishing());
            // The graph's own result code is handed back to the list, which must then drop the
            // track from both the adapter and the file.
            shadowOf(browse).receiveResult(started, shadowOf(graph).getResultCode(), null);
            assertEquals(2 - press, list.getAdapter().getCount());
            assertEquals(2 - press, Support.storedTracks().size());
            // After the first deletion the 0.002 track leads, and after the second the 0.003 one.
            assertEquals(0.002 + press * 0.001, Support.storedTracks().get(0).get(1).getLatitude(), 1e-9);
        }
        list.performItemClick(null, 0, 0);
        // A canceled result must delete nothing.
        shadowOf(browse).receiveResult(shadowOf(browse).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Support.storedTracks().size());

        shadowOf(watch).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        click(R.id.imb_record);
        send(0, 0, 0, 5, 10, 0);
        send(0, 0.004, 0, 5, 10, 0);
        click(R.id.imb_record);
        // A recording made after the deletions is added beside the single remaining track, giving
        // two.
        assertEquals(2, Support.storedTracks().size());
    }

    /** Opens a graph screen in the given units and records what its graph draws. */
    private Support.RecordingCanvas drawGraph(int units, Intent intent, int graphId) throws Exception {
        // Units are committed before launch, so the graph screen starts in those units.
        app.getSharedPreferences("WearNav", 0).edit().putInt("com.lanvalin.wearnav.units", units).commit();
        View graph = Support.launch(intent).get().findViewById(graphId);
        Support.RecordingCanvas canvas = new Support.RecordingCanvas();
        graph.draw(canvas);
        return canvas;
    }

    /** Asserts that the data set is drawn as one white line per step, rising or falling as the values do. */
    private static void assertLine(Support.RecordingCanvas canvas, float... values) {
        List<float[]> segments = new ArrayList<>();
        for (int i = 0; i < canvas.lines.size(); i++) {
            // Only white lines are counted; lines of any other colour are ignored.
            if (canvas.lineColours.get(i) == Color.WHITE) segments.add(canvas.lines.get(i));
        }
        assertEquals(values.length - 1, segments.size());
        for (int i = 0; i < segments.size(); i++) {
            float[] segment = segments.get(i);
            // Each segment must run left to right.
            assertTrue(segment[2] > segment[0]);
            // Screen y grows downward, so a rising value must give a smaller end y: the sign of
            // values[i] minus values[i+1] must equal the sign of y2 minus y1.
            assertEquals(Math.signum(values[i] - values[i + 1]), Math.signum(segment[3] - segment[1]), 0);
        }
    }

    private static void assertTexts(Support.RecordingCanvas canvas, String... expected) {
        List<String> drawn = new ArrayList<>(canvas.texts);
        List<String> wanted = new ArrayList<>(List.of(expected));
        // Both lists are sorted, so drawing order does not matter, but every label must appear
        // exactly as often as expected.
        Collections.sort(drawn);
        Collections.sort(wanted);
        assertEquals(wanted, drawn);
    }

    @Test
    public void elevationGraphPlotsAltitudeAgainstDistance() throws Exception {
        // The labels are the axis ends and the titles. 500 m stays in metres and 2500 m becomes
        // 2.5 km; in imperial, 500 m is 546.8 yd, shown as 547, and 2500 m is 1.55 mi, shown as
        // 1.6. Altitudes 10 and 50 m become 32.8 and 164.0 ft, shown as 33 and 164.
        String[][] expected = {
                {"0", "500", "10", "50", "Distance (m)", "Altitude (m)"},
                {"0", "2.5", "10", "50", "Distance (km)", "Altitude (m)"},
                {"0", "547", "33", "164", "Distance (yd)", "Altitude (ft)"},
                {"0", "1.6", "33", "164", "Distance (mi)", "Altitude (ft)"}};
        for (int i = 0; i < 4; i++) {
            // Even passes use 500 m and odd ones 2500 m; i / 2 picks metric for the first two
            // passes and imperial for the last two.
            float end = i % 2 == 0 ? 500 : 2500;
            Intent intent = new Intent("com.lanvalin.WEARNAVELEVATIONS")
                    .putExtra("com.lanvalin.wearnav.distances", new float[]{0, end / 2, end})
                    .putExtra("com.lanvalin.wearnav.elevations", new float[]{10, 50, 30});
            Support.RecordingCanvas canvas = drawGraph(i / 2, intent, R.id.graph_elevations);
            assertTexts(canvas, expected[i]);
            assertLine(canvas, 10, 50, 30);
        }
    }

    @Test
    public void distanceGraphPlotsDistanceAgainstTime() throws Exception {
        // 30 s is shown in seconds, 90 s as 1:30, 3725 s (one hour, two minutes, five seconds) as
        // 1:02:05, and 3599 s as 59:59, the largest time without an hour field; the clock forms
        // carry a leading space.
        String[][] expected = {
                {"0", "30 s", "0", "500", "Time", "Distance (m)"},
                {"0", " 1:30", "0", "2.5", "Time", "Distance (km)"},
                {"0", " 1:02:05", "0", "547", "Time", "Distance (yd)"},
                {"0", "59:59", "0", "1.6", "Time", "Distance (mi)"}};
        // Each middle time is a third of the end time.
        float[] ends = {30, 90, 3725, 3599};
        for (int i = 0; i < 4; i++) {
            float end = i % 2 == 0 ? 500 : 2500;
            Intent intent = new Intent("com.lanvalin.WEARNAVDISTANCES")
                    .putExtra("com.lanvalin.wearnav.times", new float[]{0, ends[i] / 3, ends[i]})
                    .putExtra("com.lanvalin.wearnav.distances", new float[]{0, end / 2, end});
            Support.RecordingCanvas canvas = drawGraph(i / 2, intent, R.id.graph_distances);
            assertTexts(canvas, expected[i]);
            assertLine(canvas, 0, end / 2, end);
        }
    }
}
