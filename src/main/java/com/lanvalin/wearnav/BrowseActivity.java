/*
 * Lists recorded tracks read from the app's private file tracks.arr, showing each track's start
 * time and length, and opens a graph screen for a chosen track. A tap sends cumulative distances
 * and altitudes to the elevation graph. A long press sends elapsed seconds and cumulative
 * distances to the distance graph. Both handlers store the row in currentPosition, and when the
 * graph screen returns RESULT_OK, onActivityResult removes that track, rewrites the file with
 * saveTracks and refreshes the list. The click handlers, the adapter and the delete path all share
 * the tracks list, so its order must match the order loadTracks reads from the file.
 */
package com.lanvalin.wearnav;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class BrowseActivity extends WearableActivity {

	/**
	 * One inner list per recorded track, in file order; filled once in onCreate and changed only
	 * by deletion in onActivityResult.
	 */
	private ArrayList<ArrayList<MyPoint>> tracks;
	private ListAdapter listAdapter;

	/**
	 * Values stored under the units preference key; any stored value other than UNITS_METRIC is
	 * shown in yards and miles.
	 */
	private final int UNITS_METRIC = 0;
	private final int UNITS_IMPERIAL = 1;
	private final float FEET_PER_METER = 3.281f;
	private final float YARDS_PER_METER = 1.094f;
	private final float YARDS_PER_MILE = 1760.0f;
	private final float METERS_PER_KILOMETER = 1000.0f;
	/**
	 * Row of the track whose graph screen was last opened, kept so onActivityResult knows which
	 * track to remove when that screen returns.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);

		// Enables Always-on
		setAmbientEnabled();

		//Obtain tracks from file
		tracks = new ArrayList<>();
		// Loaded before the stub inflates so the adapter sees the tracks; a missing file leaves
		// the list empty, a read error keeps the tracks read before it, and the return value is
		// ignored.
		loadTracks("tracks.arr", tracks);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_browse_stub);

		// The list view exists only after the stub inflates its layout, so adapter and listeners
		// are set up in this callback.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {

				//Display track list
				ListView lsvTracks = (ListView)stub.findViewById(R.id.lsv_tracks);
				listAdapter = new ListAdapter();
				lsvTracks.setAdapter(listAdapter);

				//Handle track list being clicked
				lsvTracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						if (tracks.get(position).size() >= 2){	//Sanity check in case of short or invalid tracks

							currentPosition = position;

							//Convert to forms required to pass to WearNavElevation box
							float[] distances = new float[tracks.get(position).size()];
							// Cumulative distance in metres, starting at 0 for the first point;
							// e.g. gaps of 100 m and 50 m give [0, 100, 150].
							int counter = 0;
							distances[counter++] = 0.0f;
							double distance = 0.0;
							MyPoint lastPoint;
							MyPoint currentPoint;
							Iterator<MyPoint> iterator = tracks.get(position).iterator();
							// The size check above guarantees at least two points, so this first
							// next() always has an element.
							lastPoint = iterator.next();
							while (iterator.hasNext()){
								currentPoint = iterator.next();
								distance += findDistanceBetweenPoints(lastPoint, currentPoint);
								distances[counter++] = (float) distance;
								lastPoint = currentPoint;
							}

							// Altitudes in metres, one per point, index-aligned with distances.
							float[] elevations = new float[tracks.get(position).size()];
							counter = 0;
							for (MyPoint point:tracks.get(position)){
								elevations[counter++] = (float) point.getAltitude();
							}

							//Pass track to WearNavElevation box
							Intent wearNavElevationIntent = new Intent("com.lanvalin.WEARNAVELEVATIONS");
							// These extra keys are the ones ElevationWearActivity reads; request
							// code 0 is not checked in onActivityResult.
							wearNavElevationIntent.putExtra("com.lanvalin.wearnav.distances", distances);
							wearNavElevationIntent.putExtra("com.lanvalin.wearnav.elevations", elevations);
							startActivityForResult(wearNavElevationIntent, 0);
						}
					}
				});

				//Handle track list being long clicked
				lsvTracks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
						if (tracks.get(position).size() >= 2){	//Sanity check in case of short or invalid tracks

							currentPosition = position;

							//Convert to forms required to pass to WearNavDistance box
							float[] times = new float[tracks.get(position).size()];
							int counter = 0;
							long startTime = tracks.get(position).get(0).getTime();
							for (MyPoint point:tracks.get(position)){
								// Elapsed whole seconds since the first point: the long division
								// truncates before the float conversion, so a point 2900 ms in
								// becomes 2.0.
								times[counter++] = (point.getTime() - startTime) / 1000L;
							}

							float[] distances = new float[tracks.get(position).size()];
							counter = 0;
							distances[counter++] = 0.0f;
							double distance = 0.0;
							MyPoint lastPoint;
							MyPoint currentPoint;
							Iterator<MyPoint> iterator = tracks.get(position).iterator();
							lastPoint = iterator.next();
							while (iterator.hasNext()){
								currentPoint = iterator.next();
								distance += findDistanceBetweenPoints(lastPoint, currentPoint);
								distances[counter++] = (float) distance;
								lastPoint = currentPoint;
							}

							//Pass track to WearNavDistance box
							Intent wearNavDistanceIntent = new Intent("com.lanvalin.WEARNAVDISTANCES");
							// Keys match the ones DistanceWearActivity reads for its
							// time-versus-distance graph.
							wearNavDistanceIntent.putExtra("com.lanvalin.wearnav.times", times);
							wearNavDistanceIntent.putExtra("com.lanvalin.wearnav.distances", distances);
							startActivityForResult(wearNavDistanceIntent, 0);



						}
						// Returning true consumes the long press so the plain click handler does
						// not also fire, even for skipped short tracks.
						return true;
					}
				});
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
	 * Reads one serialized ArrayList per track, appending each to the given list until end of
	 * file. Returns true only when end of file is reached and the stream closes; a missing file,
	 * bad stream header or read error returns false but keeps the tracks already appended.
	 */
	private boolean loadTracks(String filename, ArrayList<ArrayList<MyPoint>> tracks){

		boolean success = false;

		FileInputStream fis;
		try {
			fis = openFileInput(filename);
		} catch (FileNotFoundException e) {
			return success;
		}

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ois == null) {
			try {
				fis.close();
			} catch (IOException e) {
			}
			return success;
		}

		ArrayList<MyPoint> currentTrack;
		while (true) {
			try {
				// saveTracks writes each track with writeObject, in the same order this loop reads
				// them back.
				currentTrack = (ArrayList<MyPoint>) ois.readObject();
			} catch (OptionalDataException e) {
				break;
			} catch (ClassNotFoundException e) {
				break;
			} catch (EOFException e) {
				//End of file reached - all tracks read
				try {
					ois.close();
					success = true;
				} catch (IOException e1) {

				}
				break;
			} catch (IOException e) {
				break;
			}
			tracks.add(currentTrack);
		}
		// A read error leaves the loop without the close above.
		try {
			fis.close();
		} catch (IOException e) {
		}

		return success;
	}

	/**
	 * Great-circle distance in metres by the haversine formula on a sphere of radius 6371 km, with
	 * latitudes and longitudes in degrees.
	 */
	double findDistanceBetweenPoints(MyPoint p1, MyPoint p2) {
		double dLat, dLon, a, c, earthRadius, distance;
		double lat1, lat2;

		earthRadius = 6371000;
		dLat = Math.abs(p1.getLatitude() - p2.getLatitude()) * Math.PI / 180;
		dLon = Math.abs(p1.getLongitude() - p2.getLongitude());
		//Unfold longitude if required
		if (dLon >= 180) {
			dLon = 360 - dLon;
		}
		dLon = dLon * Math.PI / 180;
		// Taking absolute latitudes leaves the result unchanged because cosine is even.
		lat1 = Math.abs(p1.getLatitude()) * Math.PI / 180;
		lat2 = Math.abs(p2.getLatitude()) * Math.PI / 180;

		a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		// c is the central angle in radians; atan2 keeps it stable when a is near 0 or 1.
		c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		distance = earthRadius * c;
		return distance;
	}

	/**
	 * Sums segment lengths in metres, matching the last entry of the distances arrays built by the
	 * click handlers. The first next() is unchecked, so the track needs at least one point.
	 */
	public double getTrackLength(ArrayList<MyPoint> track){

		double trackLength = 0.0, segmentLength;

		Iterator<MyPoint> iterator = track.iterator();
		MyPoint lastPoint;
		MyPoint currentPoint;
		lastPoint = iterator.next();
		while (iterator.hasNext()){
			currentPoint = iterator.next();
			segmentLength = findDistanceBetweenPoints(lastPoint, currentPoint);
			trackLength += segmentLength;
			lastPoint = currentPoint;
		}
		return trackLength;
	}

	/**
	 * Replaces the file: any old file is deleted first, and if deletion fails nothing is written
	 * and false is returned. Each track is written as its own object so loadTracks can read them
	 * back until end of file.
	 */
	private boolean saveTracks(String filename, ArrayList<ArrayList<MyPoint>> tracks){

		boolean success = false;
		File file;

		file = getFileStreamPath(filename);

		if (!file.exists() || file.delete()){

			// try-with-resources closes the file when a write fails
			try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {

				ObjectOutputStream oos;
				oos = new ObjectOutputStream(fos);
				for (ArrayList<MyPoint> currentTrack:tracks) {
					oos.writeObject(currentTrack);
				}
				// Closing the object stream flushes its buffered data into fos before success is
				// set.
				oos.close();
				success = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return success;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// The graph screens finish with RESULT_OK on a long press. That confirms
		// deletion of the track at currentPosition.
		if (resultCode == RESULT_OK){
			//Delete track confirmed
			tracks.remove(currentPosition);
			saveTracks("tracks.arr", tracks);
		}
		// Runs for every result, so the list also redraws after a cancelled graph screen.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one row per entry in the shared tracks list; rows carry no item object or id, only
	 * the views.
	 */
	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			return tracks.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);

			//Text
			SimpleDateFormat myFormatter = new SimpleDateFormat("hh:mmaa dd MMMM yyyy", Locale.getDefault());
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// Row title is the first point's timestamp, formatted as 12-hour time with AM/PM
			// marker, then day, full month name and year in the default locale.
			calendar.setTimeInMillis(tracks.get(position).get(0).getTime());
			String displayText = myFormatter.format(calendar.getTime());
			TextView txtTimeDate = (TextView)itemView.findViewById(R.id.txt_time_date);
			txtTimeDate.setText(displayText);

			double length = getTrackLength(tracks.get(position));
			SharedPreferences sharedPreferences = getSharedPreferences("WearNav", Context.MODE_PRIVATE);
			// Units are read for each row, so a changed preference shows on the next redraw.
			int units = sharedPreferences.getInt("com.lanvalin.wearnav.units", UNITS_METRIC);

			//Convert to units requested
			if (units == UNITS_METRIC) {
				//Convert into appropriate units (metres or kilometres)
				if (length < METERS_PER_KILOMETER) {
					displayText = String.format("%.0f ", length);
					displayText = displayText + getString(R.string.str_meters);
				} else {
					// Kilometres to one decimal, e.g. 1530 m becomes 1.53 and shows as 1.5.
					length = length / METERS_PER_KILOMETER;
					displayText = String.format("%.1f ", length);
					displayText = displayText + getString(R.string.str_kilometers);
				}
			} else {
				//Convert into appropriate units (yards or miles)
				length = length * YARDS_PER_METER;
				// length is now in yards; e.g. 800 m is 875.2 yd and shows 875, while 2000 m is
				// 2188 yd and shows 1.2 miles.
				if (length < YARDS_PER_MILE) {
					displayText = String.format("%.0f ", length);
					displayText = displayText + getString(R.string.str_yards);
				} else {
					length = length / YARDS_PER_MILE;
					displayText = String.format("%.1f ", length);
					displayText = displayText + getString(R.string.str_miles);
				}
			}

			TextView txtLength = (TextView)itemView.findViewById(R.id.txt_length);
			txtLength.setText(displayText);
			return itemView;
		}

	}

}
