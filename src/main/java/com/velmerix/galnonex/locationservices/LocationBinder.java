package com.velmerix.galnonex.locationservices;

import android.os.Binder;

/**
 * Handed back by LocationService.onBind, so the application reaches the service itself.
 */
public class LocationBinder extends Binder {
	private LocationService service;

	public LocationBinder(LocationService service) {
		this.service = service;
	}

	public LocationService getService() {
		return service;
	}
}
