/*
 * Tests the search screen opened from home's search button. results reads back the rows of the
 * results list, where each category heading stands just before its monuments, so positions and
 * texts can be checked. The tests cover the category list and a click on a row, a suggestion
 * picked from the text field, Enter narrowing the list and the map built from it, and a restore
 * from saved state once the shared monument list has been cleared.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.ResearchActivity;
import com.velmerix.galnonex.application.activities.TrackerMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from home: categories, suggestions, Enter and the results map. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Opened anew in setUp for each test.
	 */
	private ResearchActivity search;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		HomeActivity home = AppHost.home();
		AppHost.click(home, R.id.home_search);
		search = AppHost.next(home);
	}

	/**
	 * Expects every child of the results layout to be a TextView; heading rows and monument rows
	 * come out in screen order.
	 */
	private List<String> results() {
		LinearLayout results = (LinearLayout) search.findViewById(R.id.results);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < results.getChildCount(); i++) texts.add(((TextView) results.getChildAt(i)).getText().toString());
		return texts;
	}

	@Test
	public void categoriesInOrderAndARowOpensTheDetail() throws Exception {
		// Three categories with two monuments each, the six monuments of the test data.
		assertEquals("[Churches, Notre-Dame, Sacré-Cœur, Monuments, Eiffel Tower, Arc de Triomphe, Museums, Louvre, Musée d'Orsay]",
				results().toString());
		((LinearLayout) search.findViewById(R.id.results)).getChildAt(2).performClick();
		DetailMonumentActivity detail = AppHost.next(search);
		assertEquals("Sacré-Cœur", ((TextView) detail.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void suggestionOpensTheDetailAndEnterKeepsTheMatchesForTheMap() throws Exception {
		final AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.search);
		field.setText("Lou");
		// The suggestions are filtered asynchronously, so the test waits until "Lou" leaves a
		// single match before picking it.
		AppHost.waitFor(() -> field.getAdapter().getCount() == 1);
		// The item listener is called directly with position 0; the view arguments are null, so it
		// must not rely on them.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		DetailMonumentActivity detail = AppHost.next(search);
		assertEquals("Louvre", ((TextView) detail.findViewById(R.id.name)).getText().toString());

		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Runs the work posted by the key events before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Enter leaves only the Louvre, under its Museums heading.
		assertEquals("[Museums, Louvre]", results().toString());
		// The other screens still see every monument.
		assertEquals(6, HomeActivity.getAllMonuments().size());

		AppHost.click(search, R.id.geo_button);
		TrackerMapActivity map = AppHost.next(search);
		// The map opened from search pins only the matches kept by Enter, here the Louvre alone.
		assertEquals(1, MapsTest.pins(map).size());
		assertEquals("Louvre", MapsTest.pins(map).getItem(0).getTitle());
	}

	@Test
	public void restoredWithoutTheCityListKeepsTheSavedOne() {
		Bundle saved = new Bundle();
		search.onSaveInstanceState(saved);
		// Clearing the shared list means the restored screen can get its monuments only from the
		// saved bundle.
		HomeActivity.allMonuments = null;
		ResearchActivity restored = Robolectric.buildActivity(ResearchActivity.class).setup(saved).get();
		Bundle again = new Bundle();
		restored.onSaveInstanceState(again);
		// The bundle saved by the restored screen still holds all six monuments under "monuments".
		assertEquals(6, ((ArrayList<?>) again.getSerializable("monuments")).size());
	}
}
