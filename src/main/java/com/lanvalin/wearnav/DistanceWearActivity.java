/*
 * Shows a track as a line graph of distance covered against elapsed time, using the float arrays
 * BrowseActivity puts in the launching intent. Once the stub inflates, the layout callback
 * installs a long-press handler and, if extras are present, stores the arrays and the units
 * preference in fields before calling drawGraph, which reads them. A long press anywhere on the
 * layout finishes with RESULT_OK, which BrowseActivity takes as confirming deletion of the track.
 */
package com.lanvalin.wearnav;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.RelativeLayout;

import uk.ac.cam.cl.dtg.snowdon.LineGraphView;

public class DistanceWearActivity extends WearableActivity {

	private WatchViewStub watchViewStub;
	private LineGraphView graphView;
	/**
	 * Index-aligned per point: elapsed seconds and cumulative metres from the intent.
	 */
	private float[] times , distances;
	/**
	 * Units preference, read before drawGraph runs; 0 means metric.
	 */
	private int units;
	private final int UNITS_METRIC = 0;
	private final int UNITS_IMPERIAL = 1;
	private final float FEET_PER_METER = 3.281f;
	private final float YARDS_PER_METER = 1.094f;
	private final float YARDS_PER_MILE = 1760.0f;
	private final float METERS_PER_KILOMETER = 1000.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distance_wear);

		// Enables Always-on
		setAmbientEnabled();

		watchViewStub = (WatchViewStub) findViewById(R.id.watch_view_distance_stub);

		watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {

				//Overall onLongClick listener - returns with the result that deletes the track
				RelativeLayout rlyDistance = (RelativeLayout)stub.findViewById(R.id.rlo_distance);	//Child of watchViewStub
				rlyDistance.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// BrowseActivity treats RESULT_OK as delete confirmed.
						setResult(RESULT_OK);
						finish();
						return false;
					}
				});

				//Code to use data supplied in intent
				Bundle extras = getIntent().getExtras();
				// Without extras no graph is drawn and the array fields stay null.
				if (extras != null){
					times = extras.getFloatArray("com.lanvalin.wearnav.times");
					distances = extras.getFloatArray("com.lanvalin.wearnav.distances");
					SharedPreferences sharedPreferences = getSharedPreferences("WearNav", Context.MODE_PRIVATE);
					units = sharedPreferences.getInt("com.lanvalin.wearnav.units", UNITS_METRIC);

					drawGraph();
				}


			}
		});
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

	/**
	 * Plots the full track and labels only the two ends of each axis: 0 and the last time on x, 0
	 * and the last distance on y.
	 */
	public void drawGraph(){

		//Convert times and distances arrays into suitable format
		// The rows made here are replaced by the passed arrays, so each row keeps its own length.
		final float[][] data = new float[2][times.length]; //Two datasets - time and distance

		data[0] = times;
		data[1] = distances;

		// The end values are the last entries, i.e. the total duration in seconds and the total
		// distance in metres.
		float xMin = 0.0f,
				xMax = times[times.length - 1],
				yMin = 0.0f,
				yMax = distances[distances.length - 1];

		String distUnitsString = "";

		graphView = (LineGraphView)findViewById(R.id.graph_distances);

		// A one-point track skips the data and end labels, leaving only the axis titles.
		if (times.length > 1) {
			// draw graph
				graphView.setData(new float[][][]{data}, xMin, xMax, yMin, yMax);
			graphView.setDataSetColours(new int[]{Color.WHITE});

			graphView.setXLabelPositions(new float[]{0, 1.0f});
			graphView.setXTickPositions(new float[]{0, 1.0f});


			String xMaxString = "";
			// Duration label: under a minute shows seconds, e.g. 42 seconds; under an hour shows
			// minutes:seconds, e.g. 125 gives " 2:05"; longer shows hours:minutes:seconds, e.g.
			// 3725 gives " 1:02:05". The int casts drop fractional seconds.
			if (xMax < 60.0f) {
				//Only seconds
				xMaxString = String.format("%.0f ", xMax);
				xMaxString = xMaxString + getString(R.string.str_seconds);
			}
			else if (xMax < 3600.0f) {
				//Minutes and seconds
				int minutes = (int)xMax / 60;
				int seconds = (int)xMax % 60;
				xMaxString = xMaxString + String.format("%2d:%02d", minutes, seconds);
			}
			else {
				//Hours, minutes and seconds
				int hours = (int)xMax / 3600;
				int minutes = (int)xMax % 3600 / 60;
				int seconds = (int)xMax % 3600 % 60;
				xMaxString = xMaxString + String.format("%2d:%02d:%02d", hours, minutes, seconds);
			}

			graphView.setXLabels(new String[]{"0", xMaxString});

			// Graph data stay in metres; only the end label is converted, e.g. 2000 m reads 2.0 km
			// metric, or 2188 yd and so 1.2 miles imperial.
			float distanceScale = yMax;
			float distanceScaleDisplay = distanceScale;
			String distLabelFormatString = "%.0f";
			if (units == UNITS_METRIC) {
				distUnitsString = getString(R.string.str_meters);
				if (distanceScale >= METERS_PER_KILOMETER) {
					distanceScaleDisplay = distanceScale / METERS_PER_KILOMETER;
					distUnitsString = getString(R.string.str_kilometers);
					distLabelFormatString = "%.1f";
				}
			}
			else {
				distUnitsString = getString(R.string.str_yards);
				distanceScale = distanceScale * YARDS_PER_METER;
				distanceScaleDisplay = distanceScale;
				if (distanceScale >= YARDS_PER_MILE) {
					distanceScaleDisplay = distanceScale / YARDS_PER_MILE;
					distUnitsString = getString(R.string.str_miles);
					distLabelFormatString = "%.1f";
				}
			}
			graphView.setYLabelPositions(new float[]{0, 1.0f});
			graphView.setYTickPositions(new float[]{0, 1.0f});
			graphView.setYLabels(new String[]{"0", String.format(distLabelFormatString, distanceScaleDisplay)});
		}

		graphView.setXAxisLabel(getString(R.string.str_time));
		// distUnitsString is set only inside the branch above, so for one-point data it is empty
		// here.
		graphView.setYAxisLabel(getString(R.string.str_distance) + " (" + distUnitsString + ")");

	}

}
