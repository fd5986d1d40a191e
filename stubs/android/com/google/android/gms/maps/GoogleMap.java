/*
 * Stand-in for Google Maps' GoogleMap (stubs/, not the real package): it draws nothing and keeps
 * the camera position and circles it is given, so a run can read them back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private CameraPosition cameraPosition;
	private final List<Circle> circles = new ArrayList<Circle>();

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options.getCenter(), options.getRadius());
		circles.add(circle);
		return circle;
	}

	/** Stand-in only: the circles added so far. */
	public List<Circle> getCircles() {
		return circles;
	}
}
