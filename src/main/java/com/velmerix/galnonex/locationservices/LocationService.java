/*
 * Wraps LocationManager for bound clients. start registers this service on every enabled provider,
 * each update is stored as the last fix and passed to the registered listeners, and stop removes
 * all of its updates. Listeners also get onNoProvider when start finds no enabled provider, or
 * when a disabled provider leaves none. onProviderDisabled uses the manager that start sets.
 */
package com.velmerix.galnonex.locationservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the phone's position through every enabled provider between start and stop, and passes
 * each fix to its listeners.
 */
public class LocationService extends Service implements LocationListener {

	/**
	 * Each provider sends updates at most about every 30 seconds, with no minimum distance, so a
	 * phone that stays still still gets fixes.
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATE = 30000;
	private static final float MINIMUM_DISTANCECHANGE_FOR_UPDATE = 0;

	private final ArrayList<ILocationServiceListener> listeners = new ArrayList<ILocationServiceListener>();
	private LocationManager locationManager;
	private Location lastKnownLocation;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocationBinder(this);
	}

	public void addListener(ILocationServiceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ILocationServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks every enabled provider for updates and returns the most accurate last known fix among
	 * them, or null when none is known. With no enabled provider the listeners get onNoProvider.
	 */
	public Location start() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		if (providers.isEmpty()) {
			notifyNoProvider();
		}
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, MINIMUM_TIME_BETWEEN_UPDATE,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE, this);
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the smallest accuracy radius: with GPS at 5 m and network at 40
			// m, the GPS fix wins whatever the provider order. A fix stored by an earlier start or
			// update also takes part in the comparison.
			if (location != null && (lastKnownLocation == null
					|| location.getAccuracy() < lastKnownLocation.getAccuracy())) {
				lastKnownLocation = location;
			}
		}
		return lastKnownLocation;
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastKnownLocation = location;
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for (ILocationServiceListener listener : new ArrayList<ILocationServiceListener>(listeners)) {
			listener.onNewLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (locationManager.getProviders(true).isEmpty()) {
			notifyNoProvider();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void notifyNoProvider() {
		for (ILocationServiceListener listener : new ArrayList<ILocationServiceListener>(listeners)) {
			listener.onNoProvider();
		}
	}
}
