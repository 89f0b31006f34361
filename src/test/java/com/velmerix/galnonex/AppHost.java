package com.velmerix.galnonex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.TrackerActivity;
import com.velmerix.galnonex.application.activities.TrackerControlActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cityserver.CityServer;

/**
 * The host's part under Robolectric: the city server stand-in, the permissions a user would grant,
 * and following the screens the app opens.
 */
public class AppHost {

	private static CityServer server;

	/** Starts the city server once per test run and resets the app's state. */
	public static void setUp() throws Exception {
		if (server == null) {
			server = CityServer.fromStubs();
			server.start();
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HomeActivity.allMonuments = null;
		HomeActivity.nextChasePosition = 0;
		TrackerControlActivity.allMonuments = null;
		TrackerActivity.isOffline = false;
	}

	public static void stopServer() {
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds, letting worker threads post to it. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	public static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().windowFocusChanged(true).get();
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true).get();
	}

	/** The intent the activity started last, which must exist. */
	public static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Builds the screen that the activity opened, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = started(from);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Loads the city's data as the app does after its intro, and opens the home screen. */
	public static HomeActivity home() throws Exception {
		final TrackerActivity loader = start(TrackerActivity.class);
		waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
		return next(loader);
	}

	/** Opens the free walk from home and starts its geolocation at this place. */
	public static TrackerControlActivity freeWalk(HomeActivity home, double latitude, double longitude) throws Exception {
		click(home, R.id.home_freewalk);
		TrackerControlActivity walk = next(home);
		fix(latitude, longitude);
		click(walk, R.id.geolocation_button);
		return walk;
	}

	/** A fix from the GPS, given to the app through the location manager. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
