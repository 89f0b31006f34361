/*
 * Drives the app's map screens under Robolectric, starting from the home screen that AppHost gives
 * after AppHost.setUp. The maps are reached from a free walk, from search or from a monument's
 * detail. pins finds the map's item overlay and bubble finds the bubble view, and both are static
 * so the search and tourism tests reuse pins. The tests move the focus with D-pad key events, feed
 * location fixes through AppHost.fix, and click the bubble to get an AlertDialog whose item 0 asks
 * for the itinerary and item 1 opens the detail. Each test then checks the toast, dialog or intent
 * that results.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.MonumentMapActivity;
import com.velmerix.galnonex.application.activities.ResearchActivity;
import com.velmerix.galnonex.application.activities.TrackerControlActivity;
import com.velmerix.galnonex.application.activities.TrackerMapActivity;
import com.velmerix.galnonex.ui.BubbleOverlayView;
import com.velmerix.galnonex.ui.MyBubbleItemizedOverlay;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The monuments map, the monument map and their bubbles. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Set fresh in setUp; every map in these tests is reached from this home screen.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		home = AppHost.home();
	}

	/**
	 * Returns the first MyBubbleItemizedOverlay among the map view's overlays, or null when there
	 * is none, so a caller that goes on to size() would throw instead of failing an assertion.
	 */
	static MyBubbleItemizedOverlay pins(Activity map) {
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
			if (overlay instanceof MyBubbleItemizedOverlay) return (MyBubbleItemizedOverlay) overlay;
		}
		return null;
	}

	/**
	 * The bubble is looked for among the map view's child views, not its overlays, and null means
	 * no bubble is shown; the monument map test relies on that null before anything has the focus.
	 */
	static BubbleOverlayView bubble(Activity map) {
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof BubbleOverlayView) return (BubbleOverlayView) mapView.getChildAt(i);
		}
		return null;
	}

	/**
	 * Assumes a bubble is shown; id is the title or snippet TextView inside it.
	 */
	private static String bubbleText(Activity map, int id) {
		return ((TextView) bubble(map).findViewById(id)).getText().toString();
	}

	/**
	 * Starts a free walk with the fix at 48.8580, 2.2950 and opens its map with the pin button;
	 * that fix later becomes the itinerary's start.
	 */
	private TrackerMapActivity freeWalkMap() throws Exception {
		TrackerControlActivity walk = AppHost.freeWalk(home, 48.8580, 2.2950);
		AppHost.click(walk, R.id.pin_button);
		return AppHost.next(walk);
	}

	@Test
	public void freeWalkMapPinsTheMonumentsAndTheDpadMovesTheBubble() throws Exception {
		TrackerMapActivity map = freeWalkMap();
		// From the walk's start point all six monuments are pinned.
		assertEquals(6, pins(map).size());
		assertEquals("Eiffel Tower", bubbleText(map, R.id.title));
		// Right moves the focus to the next item, and the bubble follows it.
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		assertEquals("Arc de Triomphe", bubbleText(map, R.id.title));
		assertEquals("Place Charles de Gaulle, 75008 Paris", bubbleText(map, R.id.snippet));
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		// The first left goes back to item 0 and the second wraps round to the last item, index 5
		// of six, as the assertion below checks.
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		assertEquals(pins(map).getItem(5).getTitle(), bubbleText(map, R.id.title));
	}

	@Test
	public void freeWalkMapFollowsTheMonumentsFoundWithOrWithoutFocus() throws Exception {
		TrackerControlActivity walk = AppHost.freeWalk(home, 48.8580, 2.2950);
		AppHost.click(walk, R.id.pin_button);
		// Built by hand rather than through AppHost.next so the window focus can be set and later
		// taken away; the intent is the one the walk started.
		ActivityController<TrackerMapActivity> map = Robolectric.buildActivity(TrackerMapActivity.class, AppHost.started(walk))
				.setup().windowFocusChanged(true);
		// Walking west, three of the six stay within 5 km.
		AppHost.fix(48.8650, 2.2600);
		// Only three pins are left after this fix.
		assertEquals(3, pins(map.get()).size());
		// Under a dialog the pins still follow, so a bubble opens the monument it shows.
		map.windowFocusChanged(false);
		// Runs the main-looper tasks due within the next 30 seconds before the next fix arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AppHost.fix(48.80, 2.20);
		// At 48.80, 2.20 none of the monuments is pinned, which shows the overlay is still updated
		// while the window has no focus.
		assertEquals(0, pins(map.get()).size());
	}

	@Test
	public void bubbleOffersTheItineraryFromTheLastFixAndTheDescription() throws Exception {
		TrackerMapActivity map = freeWalkMap();
		// The bubble shows the focused item, Eiffel Tower, and a click on it opens a dialog titled
		// after it.
		bubble(map).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Monument Eiffel Tower", shadowOf(dialog).getTitle().toString());
		// Item 0 starts the directions intent: saddr is the last fix, 48.8580, 2.2950, written as
		// 48.858 2.295, and daddr is the monument's own point.
		shadowOf(dialog).clickOnItem(0);
		Intent itinerary = AppHost.started(map);
		assertEquals("http://maps.google.com/maps?f=d&saddr=48.858%202.295&daddr=48.8584%202.2945&hl=fr", itinerary.getDataString());

		// A second click gives a new dialog; its item 1 opens the monument's detail screen.
		bubble(map).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		DetailMonumentActivity detail = AppHost.next(map);
		assertEquals("Eiffel Tower", ((TextView) detail.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void searchMapShowsEveryMonumentAndAsksForAFixOrAProvider() throws Exception {
		AppHost.click(home, R.id.home_search);
		ResearchActivity search = AppHost.next(home);
		AppHost.click(search, R.id.geo_button);
		TrackerMapActivity map = AppHost.next(search);
		// The search map is given every monument, not only those near a fix.
		assertEquals(6, pins(map).size());

		bubble(map).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// No fix has been sent in this test, so the itinerary item only shows a waiting toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Waiting for your location"));

		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Disabling every provider of the shadow LocationManager turns the same click into a
		// dialog asking the user to turn on location.
		for (String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, false);
		bubble(map).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(map.getString(R.string.must_activate_your_position),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void monumentMapItineraryWaitsForAFix() throws Exception {
		// Monument "3" is passed under the extra key "monument", the key DetailMonumentActivity
		// reads it from.
		Intent intent = new Intent().putExtra("monument", HomeActivity.findMonumentById("3"));
		DetailMonumentActivity detail = AppHost.start(DetailMonumentActivity.class, intent);
		AppHost.click(detail, R.id.geolocate_button);
		MonumentMapActivity map = AppHost.next(detail);
		// Left puts the focus on the monument so that a bubble exists to click; no fix has been
		// sent, so the itinerary has to wait.
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		bubble(map).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Waiting for your location"));
	}

	@Test
	public void monumentMapTogglesBetweenTheMonumentAndTheUser() throws Exception {
		// The fix is sent before the map opens, so the map already knows where the user is.
		AppHost.fix(48.8580, 2.2950);
		Intent intent = new Intent().putExtra("monument", HomeActivity.findMonumentById("3"));
		DetailMonumentActivity detail = AppHost.start(DetailMonumentActivity.class, intent);
		AppHost.click(detail, R.id.geolocate_button);
		MonumentMapActivity map = AppHost.next(detail);
		// The monument map holds one pin, the monument itself, and shows no bubble until a key
		// gives it the focus.
		assertEquals(1, pins(map).size());
		assertEquals(null, bubble(map));
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Right still shows no bubble.
		assertEquals(null, bubble(map));
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		// Left brings the bubble up on the monument, Notre-Dame.
		assertEquals("Notre-Dame", bubbleText(map, R.id.title));
		assertEquals(View.VISIBLE, bubble(map).getVisibility());

		bubble(map).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is checked through the started intent's class name rather than by opening the
		// detail screen.
		assertEquals(DetailMonumentActivity.class.getName(), AppHost.started(map).getComponent().getClassName());
	}
}
