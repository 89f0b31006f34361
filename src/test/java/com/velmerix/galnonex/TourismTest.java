/*
 * Tests the tourism office screen opened from home. First it reads the office from the web
 * service, then it reads it again from the file the first visit saved. open clicks the home button
 * and waits until the photo is shown, which these tests take as the end of loading. The second
 * test checks the intents of the phone, mail and more-cities buttons. It also checks the office
 * map, with the office address resolved through HostGeocoder.places.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.TourismActivity;
import com.velmerix.galnonex.application.activities.TourismOfficeMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tourism office from home: its data from the web service, then from the saved file. */
@RunWith(RobolectricTestRunner.class)
public class TourismTest {

	/**
	 * Set in setUp; both tourism screens are opened from it.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		home = AppHost.home();
		// The data load saves the office too; the screen's own download is tested from scratch.
		home.deleteFile("tourism_office_data.bin");
	}

	private TourismActivity open() throws Exception {
		AppHost.click(home, R.id.home_tourist);
		final TourismActivity office = AppHost.next(home);
		// The office is loaded in the background; the photo becoming visible marks the end of
		// loading.
		AppHost.waitFor(() -> office.findViewById(R.id.photo).getVisibility() == View.VISIBLE);
		return office;
	}

	@Test
	public void officeComesFromTheXmlThenFromTheSavedFile() throws Exception {
		TourismActivity office = open();
		assertEquals("Office du Tourisme de Paris", ((TextView) office.findViewById(R.id.name)).getText().toString());
		assertEquals("29 rue de Rivoli, 75004 Paris", ((TextView) office.findViewById(R.id.address)).getText().toString());
		assertTrue(shadowOf((WebView) office.findViewById(R.id.tourismWebView)).getLastLoadDataWithBaseURL().data
				.contains("welcomes visitors every day"));
		// The first visit saves what it downloaded to tourism_office_data.bin.
		assertTrue(home.getFileStreamPath("tourism_office_data.bin").exists());

		AppHost.stopServer();
		AppHost.click(home, R.id.home_tourist);
		// With the server stopped, the name can only come from the saved file, and it is read with
		// no wait, unlike open.
		TourismActivity saved = AppHost.next(home);
		assertEquals("Office du Tourisme de Paris", ((TextView) saved.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void buttonsCallMailMapAndMoreCities() throws Exception {
		TourismActivity office = open();
		AppHost.click(office, R.id.phone_button);
		// The phone button starts a tel: intent built from the office's contact number.
		assertEquals("tel:+33149524263", AppHost.started(office).getDataString());
		AppHost.click(office, R.id.mail_button);
		Intent mail = AppHost.started(office);
		// The mail button uses ACTION_SENDTO with a mailto: address.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@paris-office.example", mail.getDataString());
		AppHost.click(office, R.id.more_cities_button);
		assertEquals(Intent.ACTION_VIEW, AppHost.started(office).getAction());

		// Gives the office address a point for the test geocoder; without it the map would have
		// nothing to pin.
		HostGeocoder.places.put("29 rue de Rivoli, 75004 Paris", new double[] { 48.8556, 2.3585 });
		AppHost.click(office, R.id.geolocate_button);
		TourismOfficeMapActivity map = AppHost.next(office);
		// Coordinates are pinned in microdegrees: 48.8556 × 1,000,000 = 48855600.
		assertEquals(48855600, MapsTest.pins(map).getItem(0).getPoint().getLatitudeE6());
		assertEquals("Office du Tourisme de Paris", MapsTest.pins(map).getItem(0).getTitle());
	}
}
