/*
 * Walks the launch chain from the splash screen to the interstitial page, the intro video, the
 * data loader and home, and covers failures of the network, the server and the page. Each screen
 * is started with the intent the previous one started, taken through AppHost.started and passed to
 * AppHost.start, and the main looper is idled by hand to get past the screens' delays. The default
 * locale is set to France to reach the interstitial, and the After method sets it back to the US.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.InterstitielActivity;
import com.velmerix.galnonex.application.activities.SplashScreenActivity;
import com.velmerix.galnonex.application.activities.TrackerActivity;
import com.velmerix.galnonex.application.activities.VideoPlayerActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the launcher to the home screen: interstitial, intro video, data load and their failures. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void restoreLocale() {
		// Locale.setDefault is JVM-wide and outlives a test, so each test ends with the US locale
		// back in place.
		Locale.setDefault(Locale.US);
	}

	/** The splash's way to the interstitial: the city has one for French devices only. */
	private static Intent interstitial() {
		// The locale must be French before the splash starts, or it does not lead to the
		// interstitial.
		Locale.setDefault(Locale.FRANCE);
		final SplashScreenActivity splash = AppHost.start(SplashScreenActivity.class);
		// Idling three seconds of main-looper time gets past the splash's delay; the wait then
		// covers any work still running off the main thread before the next start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return AppHost.started(splash);
	}

	@Test
	public void interstitialThenTouchedIntroThenHome() throws Exception {
		InterstitielActivity inter = AppHost.start(InterstitielActivity.class, interstitial());

		WebView page = (WebView) inter.findViewById(R.id.interstitiel);
		assertEquals("http://localhost:8765/photos/interstitiel.png", shadowOf(page).getLastLoadedUrl());
		// An ACTION_UP on the page opens the image's URL as ACTION_VIEW.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent link = AppHost.started(inter);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://localhost:8765/photos/interstitiel.png", link.getDataString());

		// Once the page has finished and four seconds of looper time have passed, the intro video
		// starts.
		shadowOf(page).getWebViewClient().onPageFinished(page, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		VideoPlayerActivity video = AppHost.next(inter);
		// Back from the intro does not land on the interstitial again.
		assertTrue(inter.isFinishing());
		VideoView player = (VideoView) video.findViewById(R.id.videoholder);
		// The video URI ends with the raw resource id of the intro.
		assertTrue(shadowOf(player).getVideoURIString().endsWith("/" + R.raw.intro));
		long now = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch down then up ends the video and finishes its screen.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(video.isFinishing());

		Intent next = AppHost.started(video);
		// Only one screen follows the video: once it is taken, no other start is pending.
		assertNull(shadowOf(video).peekNextStartedActivity());
		TrackerActivity loader = AppHost.start(TrackerActivity.class, next);
		AppHost.waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
		HomeActivity home = AppHost.next(loader);
		// With the French locale still set, the first monument reads Tour Eiffel, where the other
		// tests see Eiffel Tower.
		assertEquals("Tour Eiffel", HomeActivity.getAllMonuments().get(0).getName());
		assertNotNull(home.findViewById(R.id.home_freewalk));
	}

	@Test
	public void interstitialOpensTheIntroOnceAndNotWhenLeft() throws Exception {
		Intent intent = interstitial();
		InterstitielActivity failed = AppHost.start(InterstitielActivity.class, intent);
		WebView page = (WebView) failed.findViewById(R.id.interstitiel);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A load error followed by the page finishing still leads to at most one start: one is
		// taken and no second is pending.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", "");
		client.onPageFinished(page, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AppHost.started(failed);
		assertNull(shadowOf(failed).peekNextStartedActivity());

		// A second interstitial is paused after its page finished, and the delay then passes
		// without any start.
		ActivityController<InterstitielActivity> left = Robolectric.buildActivity(InterstitielActivity.class, intent).setup();
		WebView shown = (WebView) left.get().findViewById(R.id.interstitiel);
		shadowOf(shown).getWebViewClient().onPageFinished(shown, "");
		left.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(left.get()).peekNextStartedActivity());
		// Back on it, the page loads again and leads to the intro.
		left.resume();
		WebView reloaded = (WebView) left.get().findViewById(R.id.interstitiel);
		shadowOf(reloaded).getWebViewClient().onPageFinished(reloaded, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(VideoPlayerActivity.class.getName(), AppHost.started(left.get()).getComponent().getClassName());
	}

	@Test
	public void offlineAsksForInternetAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the splash only shows the internet_required dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreenActivity splash = AppHost.start(SplashScreenActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.internet_required), shadowOf(dialog).getMessage().toString());
		// Its OK button finishes the splash once the looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		AppHost.stopServer();
		final TrackerActivity loader = AppHost.start(TrackerActivity.class);
		// The error dialog appears asynchronously, so the wait requires both a dialog and its
		// message to be present.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
		assertEquals(loader.getString(R.string.impossible_to_download_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the failed download the loader starts no next screen.
		assertFalse(shadowOf(loader).peekNextStartedActivity() != null);
	}
}
