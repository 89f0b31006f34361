package com.velmerix.galnonex.locationservices;

import android.location.Location;

/**
 * Told by LocationService of each new fix, and when no location provider is left.
 */
public interface ILocationServiceListener {
	public void onNewLocation(Location location);
	public void onNoProvider();
}
