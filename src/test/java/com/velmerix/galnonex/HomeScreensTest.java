/*
 * Checks the home buttons other than search and the free walk, with each test starting from the
 * home activity that setUp opens. The agenda tests read the list only once its progress view is
 * gone, since the items are loaded from the local server, and one of them stops that server first
 * to reach the error path. The AR test compares the rows shown from home with those shown from a
 * free walk whose radius has been narrowed.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.MonumentListActivity;
import com.velmerix.galnonex.application.activities.OtherCitiesActivity;
import com.velmerix.galnonex.application.activities.PostCardActivity;
import com.velmerix.galnonex.application.activities.TrackerControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mixare.MixView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's other buttons: agenda, other cities, postcard, contact and the AR view. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		home = AppHost.home();
	}

	@Test
	public void agendaListsTheItemsAndARowOpensItsPage() throws Exception {
		AppHost.click(home, R.id.home_agenda);
		final MonumentListActivity agenda = AppHost.next(home);
		// The agenda loads asynchronously, and its progress view turning GONE marks the end of the
		// load, whether it succeeded or failed.
		AppHost.waitFor(() -> agenda.findViewById(R.id.agenda_progress).getVisibility() == View.GONE);
		ListView list = agenda.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Music festival", ((TextView) row.findViewById(R.id.monument_name)).getText().toString());
		assertEquals("Concerts in every street...", ((TextView) row.findViewById(R.id.monument_description)).getText().toString());
		// A row opens its page as ACTION_VIEW on the item's URL on the local server, agenda/a2 for
		// the second row.
		list.performItemClick(row, 1, 0);
		Intent page = AppHost.started(agenda);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://localhost:8765/agenda/a2", page.getDataString());
	}

	@Test
	public void agendaWithTheServerDownSaysSo() throws Exception {
		// The server is stopped before the click, so the load fails and the list shows the
		// connection toast instead of rows.
		AppHost.stopServer();
		AppHost.click(home, R.id.home_agenda);
		final MonumentListActivity agenda = AppHost.next(home);
		AppHost.waitFor(() -> agenda.findViewById(R.id.agenda_progress).getVisibility() == View.GONE);
		assertEquals("Connexion error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherCitiesPostcardAndContact() throws Exception {
		AppHost.click(home, R.id.home_cities);
		OtherCitiesActivity cities = AppHost.next(home);
		// The other-cities screen loads the othercities string as a URL in its web view.
		assertEquals(cities.getString(R.string.othercities),
				shadowOf((WebView) cities.findViewById(R.id.MoreCitiesWB)).getLastLoadedUrl());
		AppHost.click(home, R.id.home_postcard);
		PostCardActivity postcard = AppHost.next(home);
		assertTrue(AppHost.texts(postcard).contains(postcard.getString(R.string.postcard_title)));
		AppHost.click(home, R.id.home_contact);
		// Contact starts no screen of the app; it starts an intent whose data is the website URL
		// resource.
		assertEquals(home.getString(R.string.url_monument_traker_website), AppHost.started(home).getDataString());
		AppHost.click(home, R.id.home_home);
		// The home button on the home screen starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void arViewFromHomeShowsEveryMonumentAndFromTheFreeWalkThoseFound() throws Exception {
		AppHost.click(home, R.id.home_ar);
		// From home the AR view gets all six monuments.
		assertEquals(6, CircuitsKidsQuizTest.rows(AppHost.next(home)).size());

		TrackerControlActivity walk = AppHost.freeWalk(home, 48.8580, 2.2950);
		((SeekBar) walk.findViewById(R.id.seek_bar)).setProgress(50);
		// Progress 50 released gives the 1 km radius, as in FreeWalkTest, so only the Eiffel Tower
		// reaches the AR view.
		walk.onStopTrackingTouch((SeekBar) walk.findViewById(R.id.seek_bar));
		AppHost.click(walk, R.id.ar_button);
		MixView ar = AppHost.next(walk);
		assertEquals("[Eiffel Tower]", CircuitsKidsQuizTest.rows(ar).toString());
	}
}
