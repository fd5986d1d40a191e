/*
 * Opens a map centred on the device's last known place and draws a translucent one-mile circle
 * around it. The embedded MapView has to receive the activity's lifecycle calls, so onCreate,
 * onResume, onPause and onDestroy each forward theirs to it.
 */
package com.galvitor.popcorn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows, over the dimmed main screen, the one-mile circle around the user's last known place.
 */
public class OneMileMapActivity extends Activity {

	/**
	 * Radius of the circle in metres: one mile, rounded to a whole metre.
	 */
	private static final double ONE_MILE_METERS = 1609;

	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_mile_map);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate before getMap is asked for the map.
		mapView.onCreate(savedInstanceState);
		GoogleMap map = mapView.getMap();

		// The same fix MessagingFragment starts from.
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// No new fix is requested here. Null means none is cached; the toast then shows, and the
		// map keeps its default camera with no circle.
		Location location = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (location == null) {
			Toast.makeText(this, "No location found", Toast.LENGTH_SHORT).show();
			return;
		}
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
		map.addCircle(new CircleOptions().center(position).radius(ONE_MILE_METERS)
				.strokeColor(Color.rgb(234, 92, 92)).fillColor(Color.argb(64, 234, 92, 92)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
