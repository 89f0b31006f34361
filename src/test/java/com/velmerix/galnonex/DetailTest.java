/*
 * Drives the monument detail screen through Robolectric, reaching it from the home screen by way
 * of the search screen's result rows, so a row index picks the monument. The open helper stores
 * the resulting activity in the detail field, and every test calls it before reading that field.
 * The tests cover the header and description, the photo pages and the photo viewer, the camera
 * overlay of the lost-monument screen, and the three choices of the share dialog.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.FacebookShareActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.LostMonumentActivity;
import com.velmerix.galnonex.application.activities.PhotoGalleryActivity;
import com.velmerix.galnonex.application.activities.ResearchActivity;
import com.velmerix.galnonex.application.activities.TwitterShareActivity;
import com.velmerix.galnonex.application.tools.Tools;
import com.velmerix.galnonex.ui.CameraPreview;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A monument's detail, opened from search: photos, lost monument and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Set only by open, so it stays null until a test has opened a row.
	 */
	private DetailMonumentActivity detail;

	/** Opens the detail of the search row at this position. */
	private void open(int row) throws Exception {
		// Each hop clicks a button and then takes the activity that click started, so the chain
		// from home to search to detail follows the app's own navigation.
		HomeActivity home = AppHost.home();
		AppHost.click(home, R.id.home_search);
		ResearchActivity search = AppHost.next(home);
		((LinearLayout) search.findViewById(R.id.results)).getChildAt(row).performClick();
		detail = AppHost.next(search);
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@Test
	public void showsTheMonumentWithOnePagePerPhotoAndOpensThePhoto() throws Exception {
		open(4); // Eiffel Tower: a photo and an old image
		assertEquals("Eiffel Tower", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals("1889", ((TextView) detail.findViewById(R.id.date)).getText().toString());
		// The expected text is read from the loaded data by monument id instead of being written
		// out, so the check holds whatever the description says; the page must hold it converted
		// by Tools.toHTML and followed directly by the closing body tag.
		String description = HomeActivity.findMonumentById("1").getDescription();
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data
				.contains(Tools.toHTML(description) + "</body>"));
		final Gallery pages = (Gallery) detail.findViewById(R.id.viewPager);
		// One page per image, here the photo and the old image; the Sacré-Cœur test below sees a
		// single page when there is no old image.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gallerie_help).getVisibility());
		// Pictures arrive asynchronously, so the page is built directly from the adapter and the
		// test waits for its photo view to turn visible before using it.
		final View page = pages.getAdapter().getView(1, null, pages);
		AppHost.waitFor(() -> page.findViewById(R.id.photo).getVisibility() == View.VISIBLE);

		// Clicking page 1 opens the photo viewer, whose current image must hold the same drawable
		// as the clicked page.
		pages.performItemClick(page, 1, 0);
		PhotoGalleryActivity photo = AppHost.next(detail);
		ImageSwitcher switcher = (ImageSwitcher) photo.findViewById(R.id.image_switcher);
		assertEquals(((ImageView) page.findViewById(R.id.photo)).getDrawable(),
				((ImageView) switcher.getCurrentView()).getDrawable());
	}

	@Test
	public void lostMonumentLaysTheOldImageOverTheCamera() throws Exception {
		open(1); // Notre-Dame: an old image
		AppHost.click(detail, R.id.lost_button);
		// The intent the lost button started is replayed through a controller rather than
		// AppHost.next, so the test can drive pause, stop and destroy itself further down.
		ActivityController<LostMonumentActivity> screen = Robolectric.buildActivity(LostMonumentActivity.class, AppHost.started(detail)).setup();
		final LostMonumentActivity lost = screen.get();
		CameraPreview preview = (CameraPreview) ((FrameLayout) lost.findViewById(R.id.camera_preview)).getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// The surface callback is invoked by hand so that the preview opens and starts its camera
		// during the test.
		preview.surfaceCreated(holder);
		// The camera is a private field of CameraPreview and is read by reflection; renaming that
		// field makes this throw NoSuchFieldException.
		Field field = CameraPreview.class.getDeclaredField("camera");
		field.setAccessible(true);
		assertTrue(shadowOf((Camera) field.get(preview)).isPreviewing());

		// The old image also loads asynchronously, hence the wait before its drawable is checked.
		AppHost.waitFor(() -> lost.findViewById(R.id.old_monument).getVisibility() == View.VISIBLE);
		ImageView old = (ImageView) lost.findViewById(R.id.old_monument);
		assertNotNull(old.getDrawable());
		((SeekBar) lost.findViewById(R.id.seek_bar)).setProgress(128);
		// The seek bar sets the overlay's alpha one to one: progress 128 gives image alpha 128,
		// about half of the 0 to 255 scale.
		assertEquals(128, old.getImageAlpha());
		// Closed, it gives the camera back.
		screen.pause().stop().destroy();
		assertTrue(shadowOf((Camera) field.get(preview)).isReleased());
	}

	@Test
	public void lostButtonHiddenWithoutAnOldImage() throws Exception {
		open(2); // Sacré-Cœur
		// Without an old image the button is GONE and takes no space, and the gallery keeps only
		// the photo page.
		assertEquals(View.GONE, detail.findViewById(R.id.lost_button).getVisibility());
		assertEquals(1, ((Gallery) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void shareOnTwitterFacebookAndByMail() throws Exception {
		open(2);
		// The sentence carries the monument's name; the mail body only has to start with it, so
		// more text may follow.
		String text = "With this city guide I found Sacré-Cœur !";
		AppHost.click(detail, R.id.share_button);
		// In the share dialog, item 1 is Twitter, item 2 is mail and item 0 is Facebook, the order
		// these clicks rely on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TwitterShareActivity twitter = AppHost.next(detail);
		// The page URL is the url_twitter resource followed by the text URL-encoded as UTF-8, so
		// each space becomes + and, for example, é becomes %C3%A9 and ! becomes %21.
		assertEquals(twitter.getString(R.string.url_twitter) + URLEncoder.encode(text, "UTF-8"),
				shadowOf((WebView) twitter.findViewById(R.id.webview)).getLastLoadedUrl());

		// Each choice reopens the share dialog and clicks an item on the newest one.
		AppHost.click(detail, R.id.share_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent mail = AppHost.started(detail);
		// Mail goes to the system as an ACTION_SEND intent with the message/rfc822 type rather
		// than to a screen of the app.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

		AppHost.click(detail, R.id.share_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FacebookShareActivity facebook = AppHost.next(detail);
		assertEquals(text, ((EditText) facebook.findViewById(R.id.txt)).getText().toString());
		// Posting before logging in only gives login_failed; the login button then toggles,
		// logging in on the first click and out on the second.
		AppHost.click(facebook, R.id.postButton);
		assertEquals(facebook.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		AppHost.click(facebook, R.id.login);
		assertEquals(facebook.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
		AppHost.click(facebook, R.id.postButton);
		assertEquals(facebook.getString(R.string.wall_post), ShadowToast.getTextOfLatestToast());
		AppHost.click(facebook, R.id.deletePostButton);
		assertEquals(facebook.getString(R.string.deleted_wall_post), ShadowToast.getTextOfLatestToast());
		AppHost.click(facebook, R.id.login);
		assertEquals(facebook.getString(R.string.logout_successful), ShadowToast.getTextOfLatestToast());
	}
}
