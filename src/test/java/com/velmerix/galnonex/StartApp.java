package com.velmerix.galnonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;


import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher activity, with the city server stand-in running, and follows
 * the screens it opens up to the home screen, printing each one's name and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@Test
	public void launcherReachesHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = AppHost.start(SplashScreenActivity.class, launch);
		print(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppHost.waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
		while (!(screen instanceof HomeActivity)) {
			final Activity from = screen;
			AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			screen = AppHost.next(from);
			print(screen);
			// The intro video's end opens the next screen.
			if (screen.findViewById(R.id.videoholder) != null) {
				shadowOf((VideoView) screen.findViewById(R.id.videoholder)).getOnCompletionListener().onCompletion(null);
			}
		}
		assertTrue(AppHost.texts(screen).contains("Free walk"));
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
	}
}
