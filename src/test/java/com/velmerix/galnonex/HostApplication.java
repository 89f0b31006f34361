package com.velmerix.galnonex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.locationservices.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's application as Robolectric runs it: Robolectric connects no bound service by itself,
 * so LocationService is created and its binder registered before the application binds it.
 */
public class HostApplication extends GalnoNexApplication {

	@Override
	public void onCreate() {
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, LocationService.class), service.get().onBind(null));
		service.create();
		super.onCreate();
	}
}
