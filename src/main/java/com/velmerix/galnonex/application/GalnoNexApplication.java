/*
 * Binds the app-wide LocationService when the process starts and keeps the bound instance in a
 * field that activities read through getLocationService. Binding is asynchronous, so the field
 * stays null until onServiceConnected runs on the main thread. BIND_AUTO_CREATE creates the
 * service if it is not already running.
 */
package com.velmerix.galnonex.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.velmerix.galnonex.locationservices.LocationBinder;
import com.velmerix.galnonex.locationservices.LocationService;

public class GalnoNexApplication extends Application {

	LocationService locationService;

	public void onCreate() {
		super.onCreate();

		Intent locationServiceIntent = new Intent(this, LocationService.class);

		ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("BackgroundService", "Connected!");
				// The binder handed back is cast to LocationBinder, so the service's onBind must
				// return that type.
				locationService = ((LocationBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i("BackgroundService", "disonnected!");
			}
		};

		bindService(locationServiceIntent, serviceConnection,
				BIND_AUTO_CREATE);

	}

	public static boolean isOldTemplate(Context context) {
		return false;
	}

	/**
	 * Returns the current field at once. When the field is null it starts another bind but still
	 * returns null on this call, so callers must handle null and ask again later.
	 */
	public LocationService getLocationService(){
		if(locationService == null){
			Intent locationServiceIntent = new Intent(this, LocationService.class);

			ServiceConnection serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					Log.i("BackgroundService", "Connected!");
					locationService = ((LocationBinder) service).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					Log.i("BackgroundService", "disonnected!");
				}
			};

			bindService(locationServiceIntent, serviceConnection,
					BIND_AUTO_CREATE);
		}
		return locationService;
	}

	public void setLocationService(LocationService newService){
		locationService = newService;
	}
}
