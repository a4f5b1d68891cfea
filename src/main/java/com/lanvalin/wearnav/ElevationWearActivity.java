/*
 * Shows a track as a line graph of altitude against distance covered, from the distance and
 * elevation arrays BrowseActivity puts in the launching intent. The layout callback installs a
 * long-press handler that finishes with RESULT_OK, which BrowseActivity treats as confirming
 * deletion. It then stores the arrays and the units preference in fields that drawGraph reads.
 * Data are plotted in metres; only the axis labels are converted to kilometres, yards, miles or
 * feet.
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

public class ElevationWearActivity extends WearableActivity {

	private WatchViewStub watchViewStub;
	private LineGraphView graphView;
	/**
	 * Cumulative metres and altitudes in metres, one per point, index-aligned.
	 */
	private float[] distances , elevations;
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
		setContentView(R.layout.activity_elevation_wear);

		// Enables Always-on
		setAmbientEnabled();

		watchViewStub = (WatchViewStub) findViewById(R.id.watch_view_elevation_stub);

		watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {

				RelativeLayout rlyElevation = (RelativeLayout)stub.findViewById(R.id.rlo_elevation);	//Child of watchViewStub
				rlyElevation.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// BrowseActivity reads RESULT_OK as delete confirmed.
						setResult(RESULT_OK);
						finish();
						return false;
					}
				});

			Bundle extras = getIntent().getExtras();
			// Without extras no graph is drawn and the array fields stay null.
			if (extras != null){
				distances = extras.getFloatArray("com.lanvalin.wearnav.distances");
				elevations = extras.getFloatArray("com.lanvalin.wearnav.elevations");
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
	 * Labels only the two ends of each axis: 0 and the total distance on x, the lowest and highest
	 * altitude on y.
	 */
	public void drawGraph(){

		//Convert distances and elevations into suitable format
		final float[][] data = new float[2][distances.length]; //Two datasets - distance and elevation

		data[0] = distances;
		data[1] = elevations;

		String distLabelFormatString = "%.0f";
		float xMax;
		String distUnitsString;
		String elevationUnitsString;

		if (units == UNITS_METRIC){
			// xMax is only the end label value, and the plotted x range stays in metres.
			xMax = distances[distances.length-1];
			distUnitsString = getString(R.string.str_meters);
			// e.g. 1530 m gives an end label of 1.5 km, while 800 m stays 800 m.
			if (xMax >= METERS_PER_KILOMETER){
				xMax = xMax / METERS_PER_KILOMETER;
				distUnitsString = getString(R.string.str_kilometers);
				distLabelFormatString = "%.1f";
			}
			elevationUnitsString = getString(R.string.str_meters);
		}
		else{	//Imperial
			// Imperial distance uses yards, then miles, e.g. 2000 m is 2188 yd and labels as 1.2
			// miles; altitude uses feet.
			xMax = distances[distances.length-1] * YARDS_PER_METER;
			distUnitsString = getString(R.string.str_yards);
			if (xMax >= YARDS_PER_MILE){
				xMax = xMax / YARDS_PER_MILE;
				distUnitsString = getString(R.string.str_miles);
				distLabelFormatString = "%.1f";
			}
			elevationUnitsString = getString(R.string.str_feet);
		}

		//Elevation range in meters
		float yMin = elevations[0];
		float yMax = elevations[0];
		for (float elevation:elevations){	//Fastest for possibly unsorted array
			if (elevation < yMin)
				yMin = elevation;
			else if (elevation > yMax)
				yMax = elevation;
		}

		graphView = (LineGraphView)findViewById(R.id.graph_elevations);

		// A one-point track gets only the axis titles.
		if (distances.length > 1) {
			// draw graph
			graphView.setData(new float[][][]{data}, 0.0f, distances[distances.length-1], yMin, yMax);
			graphView.setDataSetColours(new int[]{Color.WHITE});

			graphView.setXLabelPositions(new float[]{0, 1.0f});
			graphView.setXTickPositions(new float[]{0, 1.0f});

			graphView.setXLabels(new String[]{String.format("%.0f", 0.0f), String.format(distLabelFormatString, xMax)});

			graphView.setYLabelPositions(new float[]{0.0f, 1.0f});
			graphView.setYTickPositions(new float[]{0.0f, 1.0f});
			if (units == UNITS_METRIC) {
				graphView.setYLabels(new String[]{String.format("%.0f", yMin), String.format("%.0f", yMax)});
			}
			else {
				//Convert labels to feet
				graphView.setYLabels(new String[]{String.format("%.0f", FEET_PER_METER * yMin), String.format("%.0f", FEET_PER_METER * yMax)});
			}
		}

		graphView.setXAxisLabel(getString(R.string.str_distance) + " (" + distUnitsString + ")");
		graphView.setYAxisLabel(getString(R.string.str_altitude) + " (" + elevationUnitsString + ")");

	}

}
