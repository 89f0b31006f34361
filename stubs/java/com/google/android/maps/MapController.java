package com.google.android.maps;

/**
 * Stand-in for the map library (served by no registry): moves the map's centre and zoom.
 */
public class MapController {
	GeoPoint center;
	int zoom;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
