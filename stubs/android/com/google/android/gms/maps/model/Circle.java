/*
 * Stand-in for Google Maps' Circle (stubs/, not the real package): a circle on the map.
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private final LatLng center;
	private final double radius;

	public Circle(LatLng center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
