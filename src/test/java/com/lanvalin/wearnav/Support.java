/*
 * Test helpers that reset the app's static fields by reflection, launch activities and the watch's
 * listener service as the manifest resolves them, and advance the main looper. They also wait for
 * background data-layer sends and read or write tracks.arr as a stream of serialized point lists.
 * RecordingCanvas captures drawn text and lines, so graph tests can inspect them without rendering
 * pixels.
 */
package com.lanvalin.wearnav;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Shared test steps: the app keeps its state in static fields, which outlive a test. */
final class Support {

    /**
     * Clears every static field declared on these four classes, including the library's listener
     * service base class. Collections are emptied even when final, primitive arrays are zeroed in
     * place, and other non-final fields become 0, false or null. Final fields that hold anything
     * else keep their value.
     */
    static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{NavWidgetProvider.class, ConfigurationActivity.class,
                MainWearActivity.class, WearableListenerService.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m)) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v != null && v.getClass().isArray() && v.getClass().getComponentType().isPrimitive()) {
                    // Array.set needs a boxed value of the element type; zero supplies it, for
                    // example Integer 0 for an int[].
                    for (int i = 0; i < Array.getLength(v); i++) Array.set(v, i, zero(v.getClass().getComponentType()));
                } else if (!Modifier.isFinal(m)) {
                    f.set(null, f.getType().isPrimitive() ? zero(f.getType()) : null);
                }
            }
        }
    }

    /**
     * Reads the default element of a new one-element array, which yields the primitive's zero in
     * boxed form, such as false for boolean or 0.0 for double, without a case per type.
     */
    private static Object zero(Class<?> primitive) {
        return Array.get(Array.newInstance(primitive, 1), 0);
    }

    /** Starts the activity that the manifest resolves the intent to. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        // Resolving through the package manager makes a missing intent filter fail the test: with
        // no match, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<T> c = (Class<T>) Class.forName(info.activityInfo.name);
        // The intent is copied so the activity gets its own instance; setup runs create, start,
        // post-create, resume and visible.
        return Robolectric.buildActivity(c, new Intent(intent)).setup();
    }

    /** Starts the watch app from its launcher entry, and the listener service that it starts. */
    static ActivityController<MainWearActivity> startWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainWearActivity> watch = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The watch activity must have started a service, and the manifest must declare a
        // component that resolves it.
        Intent service = shadowOf(watch.get()).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(service, 0));
        Robolectric.buildService(MainWearActivity.DataLayerWearableListenerService.class, service).create();
        return watch;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the phone's data-layer sends started so far. */
    static void joinSends() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by their class's simple name and each is joined for at most 5 s;
            // a send started after this scan is not waited for.
            if (t.getClass().getSimpleName().equals("SendToDataLayerThread")) t.join(5000);
        }
    }

    @SuppressWarnings("unchecked")
    static List<List<MyPoint>> storedTracks() throws Exception {
        List<List<MyPoint>> tracks = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("tracks.arr");
        // A missing file means there are no tracks, not an error.
        if (!file.exists()) return tracks;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            while (true) tracks.add((List<MyPoint>) in.readObject());
        } catch (EOFException end) {
            // Reading stops at the end of the stream; any other read failure, such as a corrupt
            // stream, propagates to the caller.
            return tracks;
        }
    }

    @SafeVarargs
    static void storeTracks(ArrayList<MyPoint>... tracks) throws Exception {
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("tracks.arr");
        // The file is overwritten, and all tracks go through one stream, so it holds a single
        // stream header followed by one list per track.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            for (ArrayList<MyPoint> track : tracks) out.writeObject(track);
        }
    }

    /** A Canvas that records the text and lines drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * No call is passed on to Canvas, so nothing is rendered; these lists only record calls.
         */
        final List<String> texts = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();
        /**
         * Kept index-aligned with lines, so a segment's colour is found at the same position.
         */
        final List<Integer> lineColours = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            lines.add(new float[]{x1, y1, x2, y2});
            lineColours.add(paint.getColor());
        }
    }
}
