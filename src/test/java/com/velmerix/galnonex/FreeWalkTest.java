/*
 * Drives the free-walk tracking screen, which setUp opens from home and keeps in walk for each
 * test. A test sets a location through AppHost, presses the geolocation button and then reads the
 * monuments found from TrackerControlActivity's static list, which detectedNames copies into
 * names. The tests cover order and count of the found monuments, the radius gauge and
 * all-distances box, the empty and single-provider cases, stopping, the result list and its rows,
 * detaching from the location service, and the help and menu screens.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.HelpActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.MonumentListActivity;
import com.velmerix.galnonex.application.activities.ResearchActivity;
import com.velmerix.galnonex.application.activities.TrackerControlActivity;
import com.velmerix.galnonex.data.management.AsyncImageLoaderWithCache;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.locationservices.LocationService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The free walk from home: geolocation, radius, the monuments found and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class FreeWalkTest {

	/**
	 * The free-walk screen that setUp reaches from home, fresh for each test.
	 */
	private TrackerControlActivity walk;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		HomeActivity home = AppHost.home();
		AppHost.click(home, R.id.home_freewalk);
		walk = AppHost.next(home);
	}

	/** Starts geolocation beside the Eiffel Tower. */
	private void startAtEiffelTower() throws Exception {
		// The position is set before the button is pressed, so the start sees this fix.
		AppHost.fix(48.8580, 2.2950);
		AppHost.click(walk, R.id.geolocation_button);
	}

	/**
	 * Copies the names out of the static list that TrackerControlActivity keeps, so each call
	 * reflects the latest start, stop, radius change or checkbox change.
	 */
	private ArrayList<String> detectedNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (Monument monument : TrackerControlActivity.getMonumentsdetected()) names.add(monument.getName());
		return names;
	}

	@Test
	public void startFindsMonumentsNearestFirstWithDialogAndNotification() throws Exception {
		startAtEiffelTower();
		// Once started, the button's label turns to the stop string.
		assertEquals(walk.getString(R.string.button_stop), ((Button) walk.findViewById(R.id.geolocation_button)).getText());
		ArrayList<String> names = detectedNames();
		// Nearest first: the Eiffel Tower, right beside the fix, comes first, and Musée d'Orsay is
		// third of the six found.
		assertEquals("Eiffel Tower", names.get(0));
		assertEquals("Musée d'Orsay", names.get(2));
		assertEquals(6, names.size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog text carries the same count as the list, six here.
		assertEquals("You have 6 monuments near you", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		NotificationManager notifications = (NotificationManager) walk.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// Its tap brings back this running walk, as a new one only when none is open.
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(TrackerControlActivity.class.getName(), tap.getComponent().getClassName());
		// Masking with both flags checks that both are set, while ignoring any other flag the
		// intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				tap.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals(View.VISIBLE, walk.findViewById(R.id.list_button).getVisibility());

		// The dialog's button opens the list of those monuments.
		dialog.findViewById(R.id.consult_button).performClick();
		// The dialog's consult button starts MonumentListActivity from the walk screen.
		assertEquals(MonumentListActivity.class.getName(), AppHost.started(walk).getComponent().getClassName());
	}

	@Test
	public void gaugeSetsTheRadiusAndAllDistancesTakesEveryMonument() throws Exception {
		startAtEiffelTower();
		SeekBar gauge = (SeekBar) walk.findViewById(R.id.seek_bar);
		gauge.setProgress(50);
		// setProgress fires no touch events, so the release is sent by hand; the found list
		// follows the radius only on release, and at progress 50 the label reads 1 km with one
		// monument inside it.
		walk.onStopTrackingTouch(gauge);
		assertEquals("1 km", ((TextView) walk.findViewById(R.id.distance)).getText().toString());
		assertEquals(1, detectedNames().size());
		// The label follows each progress change without a release: 35 reads 300 m and 100 reads 5
		// km.
		gauge.setProgress(35);
		assertEquals("300 m", ((TextView) walk.findViewById(R.id.distance)).getText().toString());
		gauge.setProgress(100);
		assertEquals("5 km", ((TextView) walk.findViewById(R.id.distance)).getText().toString());

		((CheckBox) walk.findViewById(R.id.check_box)).setChecked(true);
		// The all-distances box takes all six monuments whatever the radius and disables the gauge
		// while checked.
		assertEquals(6, detectedNames().size());
		assertTrue(!gauge.isEnabled());
	}

	@Test
	public void noMonumentInRangeToasts() throws Exception {
		// A fix away from the monuments finds none, and the screen only shows the no_monument
		// toast.
		AppHost.fix(48.80, 2.20);
		AppHost.click(walk, R.id.geolocation_button);
		assertEquals(walk.getString(R.string.no_monument), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSingleProviderAsksToActivateTheLocation() throws Exception {
		// Network and passive providers are switched off so a single provider remains, and
		// pressing start then shows the must_activate_your_position dialog.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		AppHost.click(walk, R.id.geolocation_button);
		assertEquals(walk.getString(R.string.must_activate_your_position),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void stopHidesTheButtons() throws Exception {
		startAtEiffelTower();
		// A second press stops the walk: the label goes back to start, the list and pin buttons
		// turn INVISIBLE and the found list is emptied.
		AppHost.click(walk, R.id.geolocation_button);
		assertEquals(walk.getString(R.string.button_start), ((Button) walk.findViewById(R.id.geolocation_button)).getText());
		assertEquals(View.INVISIBLE, walk.findViewById(R.id.list_button).getVisibility());
		assertEquals(View.INVISIBLE, walk.findViewById(R.id.pin_button).getVisibility());
		assertEquals(0, detectedNames().size());
	}

	@Test
	public void listShowsRowsThatOpenTheDetail() throws Exception {
		startAtEiffelTower();
		AppHost.click(walk, R.id.list_button);
		MonumentListActivity list = AppHost.next(walk);
		ListView rows = list.getListView();
		// Rows are built straight from the adapter with no view to reuse, so position 1 gives a
		// fresh row.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Arc de Triomphe", ((TextView) row.findViewById(R.id.monument_name)).getText().toString());
		assertEquals("Napoleon's triumphal arch...", ((TextView) row.findViewById(R.id.monument_description)).getText().toString());
		View first = rows.getAdapter().getView(0, null, rows);
		// With no excerpt in the data, the opening words of the description stand in.
		assertEquals("Iron lattice tower built by Gustave Eiffel for the 1889 World's Fair,...",
				((TextView) first.findViewById(R.id.monument_description)).getText().toString());
		// The distance shows as whole metres followed by m, without a fixed value, since it
		// depends on the fix.
		assertTrue(((TextView) first.findViewById(R.id.monument_distance)).getText().toString().matches("\\d+ m"));
		AppHost.waitFor(() -> first.findViewById(R.id.monument_image).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) first.findViewById(R.id.monument_image)).getDrawable());

		// A row reused before the pictures are in shows the spinner, then its own monument's picture.
		Field cache = AsyncImageLoaderWithCache.class.getDeclaredField("imageCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Passing first as the view to reuse rebinds it to position 2; with nothing cached, its
		// progress spinner shows.
		rows.getAdapter().getView(2, first, rows);
		assertEquals(View.VISIBLE, first.findViewById(R.id.progress).getVisibility());
		// The same view is rebound to position 3 before position 2's picture has arrived, and it
		// must end up with position 3's picture.
		rows.getAdapter().getView(3, first, rows);
		AppHost.waitFor(() -> first.findViewById(R.id.monument_image).getVisibility() == View.VISIBLE);
		String fourth = ((Monument) rows.getAdapter().getItem(3)).getPhoto();
		// The expected bitmap comes from the same loader, asked for the fourth monument's mini
		// photo with a callback that does nothing.
		assertEquals(AsyncImageLoaderWithCache.getInstance(list).loadMiniPhoto(true, fourth, (bitmap, url, image, progress) -> {}),
				((BitmapDrawable) ((ImageView) first.findViewById(R.id.monument_image)).getDrawable()).getBitmap());

		// Clicking row 1 opens the detail of that row's monument, the Arc de Triomphe.
		rows.performItemClick(row, 1, 0);
		DetailMonumentActivity detail = AppHost.next(list);
		assertEquals("Arc de Triomphe", ((TextView) detail.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aClosedWalkLeavesTheLocationService() throws Exception {
		// Counts the service's private listeners by reflection while walk is already open;
		// building and destroying a second walk screen must leave the count unchanged.
		LocationService service = ((GalnoNexApplication) walk.getApplication()).getLocationService();
		Field listeners = LocationService.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		int open = ((List<?>) listeners.get(service)).size();
		Robolectric.buildActivity(TrackerControlActivity.class).setup().destroy();
		assertEquals(open, ((List<?>) listeners.get(service)).size());
	}

	@Test
	public void helpAndOptionsMenuOpenTheirScreens() throws Exception {
		AppHost.click(walk, R.id.help_button);
		HelpActivity help = AppHost.next(walk);
		assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
		// The options menu is driven with a fake item, and the research entry starts
		// ResearchActivity.
		walk.onOptionsItemSelected(new RoboMenuItem(R.id.menu_research));
		assertEquals(ResearchActivity.class.getName(), AppHost.started(walk).getComponent().getClassName());
	}
}
