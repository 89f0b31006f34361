/*
 * Tests the settings screen opened from home, with a temporary folder standing as mounted external
 * storage. goOffline clicks the offline button and waits for its progress dialog to close. The
 * tests then check that the pictures were written under the city's folder, that the database
 * update writes database.bin and that an offline start reads it, that the update dialog closes
 * when the server is down, and that the other-cities button opens a market link.
 * AppHost.stopServer is called before a later read, so that read can only come from local files.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.SettingsActivity;
import com.velmerix.galnonex.application.activities.TrackerActivity;
import com.velmerix.galnonex.application.tools.Tools;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings from home: offline mode, database update and other cities. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * A new empty folder for each test, removed after it; it is used as the external storage root.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private HomeActivity home;
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		// The storage state and folder are set before any activity starts, so the downloads write
		// into this test's folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		home = AppHost.home();
		AppHost.click(home, R.id.home_setup);
		settings = AppHost.next(home);
	}

	/** Downloads every picture for offline use and waits for the end. */
	private void goOffline() {
		AppHost.click(settings, R.id.offline);
		final Dialog progress = ShadowDialog.getLatestDialog();
		// Checking that the dialog is showing first keeps the wait below from passing for a dialog
		// that never opened.
		assertTrue(progress.isShowing());
		AppHost.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void goOfflineDownloadsEveryPictureThenPicturesComeFromStorage() throws Exception {
		// The settings text is shown in the WebView as HTML converted by Tools.toHTML.
		assertTrue(shadowOf((WebView) settings.findViewById(R.id.settingsWebView)).getLastLoadDataWithBaseURL().data
				.contains(Tools.toHTML(settings.getString(R.string.settings_wv))));
		goOffline();
		File city = new File(storage.getRoot(), "MT/Paris");
		// Pictures are saved under MT/Paris with ".big.png" or ".mini.png" added to their name;
		// the logo is saved only in the big size.
		assertTrue(new File(city, "logo.png.big.png").exists());
		for (String photo : new String[] { "eiffel.png", "orsay.png" }) {
			assertTrue(new File(city, photo + ".big.png").exists());
			assertTrue(new File(city, photo + ".mini.png").exists());
		}
		// Going offline sets both the static flag and the "offline" preference.
		assertTrue(TrackerActivity.isOffline);
		assertTrue(settings.getSharedPreferences(SettingsActivity.PREFS_NAME, 0).getBoolean("offline", false));
		// A second download ends too.
		goOffline();

		// With the server stopped, the photo of monument "6" can only come from storage.
		AppHost.stopServer();
		Intent intent = new Intent().putExtra("monument", HomeActivity.findMonumentById("6"));
		DetailMonumentActivity detail = AppHost.start(DetailMonumentActivity.class, intent);
		ImageView photo = (ImageView) detail.findViewById(R.id.photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void updateDatabaseWritesItAndTheNextOfflineStartReadsIt() throws Exception {
		AppHost.click(settings, R.id.db);
		final Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !progress.isShowing());
		// The update saves the database in the app's private files as database.bin.
		assertTrue(settings.getFileStreamPath("database.bin").exists());

		AppHost.stopServer();
		settings.getSharedPreferences(SettingsActivity.PREFS_NAME, 0).edit().putBoolean("offline", true).commit();
		HomeActivity.allMonuments = null;
		// With the offline preference set, the shared list cleared and the server down,
		// TrackerActivity must load from database.bin before it starts home.
		TrackerActivity loader = AppHost.start(TrackerActivity.class);
		assertEquals(HomeActivity.class.getName(), AppHost.started(loader).getComponent().getClassName());
		assertEquals(6, HomeActivity.getAllMonuments().size());
		assertEquals(2, HomeActivity.getCircuits().size());
		// The saved file gives back six monuments, two circuits and three quiz entries.
		assertEquals(3, HomeActivity.quizz.size());
	}

	@Test
	public void updateDatabaseClosesItsDialogWhenTheServerIsDown() throws Exception {
		AppHost.stopServer();
		AppHost.click(settings, R.id.db);
		final Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !progress.isShowing());
		// When the server is down the dialog still closes, and no file is written.
		assertFalse(settings.getFileStreamPath("database.bin").exists());
	}

	@Test
	public void otherCitiesOpensTheStore() {
		AppHost.click(settings, R.id.autre_ville);
		// Only the scheme of the started intent is checked.
		assertEquals("market", AppHost.started(settings).getData().getScheme());
	}
}
