/*
 * Drives whole user paths under Robolectric, starting each test from a home screen whose data
 * AppHost loads from the test city server. Each step clicks a view and then builds the activity
 * that the click started with AppHost.next, so the assertions follow the same chain of intents the
 * app uses. List contents are read straight from adapters. The expected names and answers come
 * from that server's data: two circuits, a left-bank circuit of three monuments, a two-question
 * chase and a three-question quiz.
 */
package com.velmerix.galnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.activities.CircuitDetailActivity;
import com.velmerix.galnonex.application.activities.CircuitsActivity;
import com.velmerix.galnonex.application.activities.DetailMonumentActivity;
import com.velmerix.galnonex.application.activities.FacebookShareActivity;
import com.velmerix.galnonex.application.activities.HomeActivity;
import com.velmerix.galnonex.application.activities.KidzActivity;
import com.velmerix.galnonex.application.activities.QuizzActivity;
import com.velmerix.galnonex.application.activities.QuizzDetailedResultActivity;
import com.velmerix.galnonex.application.activities.QuizzResultActivity;
import com.velmerix.galnonex.application.activities.TwitterShareActivity;
import com.velmerix.galnonex.data.objects.QuizzQuestion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mixare.MixView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Circuits, the AR view, the kids' chase and the quiz, from home. */
@RunWith(RobolectricTestRunner.class)
public class CircuitsKidsQuizTest {

	private HomeActivity home;

	/**
	 * Runs before every test, so each test starts from reset static state and a fresh home screen,
	 * while the server starts only once per run.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		home = AppHost.home();
	}

	/** The rows of the screen's list. */
	static List<String> rows(Activity activity) {
		// Takes the first ListView in depth-first order and reads its items from the adapter, so
		// rows that have not been laid out are still counted.
		ListView view = findList(activity.getWindow().getDecorView());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) names.add(String.valueOf(view.getAdapter().getItem(i)));
		return names;
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void clickRow(Activity activity, int position) {
		ListView list = findList(activity.getWindow().getDecorView());
		// Builds the row view through the adapter and fires the list's item click directly, which
		// reaches the OnItemClickListener without any scrolling or layout.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void circuitFromTheNearestMonumentOpensTheArView() throws Exception {
		// The location service's last fix, beside the Musée d'Orsay, from the free walk.
		AppHost.freeWalk(home, 48.8601, 2.3265);
		// The service is bound again, and connects only after the circuit's screen has opened.
		GalnoNexApplication app = (GalnoNexApplication) RuntimeEnvironment.getApplication();
		// Stops the shadow from connecting during bindService, so the rebound location service
		// stays pending while the circuit screens open.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
		app.setLocationService(null);

		AppHost.click(home, R.id.home_circuits);
		CircuitsActivity circuits = AppHost.next(home);
		assertEquals("[Left bank, Right bank]", rows(circuits).toString());
		clickRow(circuits, 0);
		CircuitDetailActivity detail = AppHost.next(circuits);
		ListView list = (ListView) detail.findViewById(R.id.list);
		assertEquals("Musée d'Orsay", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.monument_name)).getText().toString());

		AppHost.click(detail, R.id.nearest_button);
		MixView ar = AppHost.next(detail);
		// The fix lies beside the circuit's second monument, so starting from the nearest one
		// skips the first monument and the AR view lists two.
		assertEquals("[Musée d'Orsay, Notre-Dame]", rows(ar).toString());
		clickRow(ar, 1);
		Intent intent = AppHost.started(ar);
		// A tap on an AR row is expected to open the monument's detail, flagged as part of a
		// circuit.
		assertTrue(intent.getBooleanExtra("circuit", false));
		assertEquals(DetailMonumentActivity.class.getName(), intent.getComponent().getClassName());

		AppHost.click(detail, R.id.beginning_button);
		// From the beginning, the AR view lists all three monuments of the circuit in order.
		assertEquals("[Eiffel Tower, Musée d'Orsay, Notre-Dame]", rows(AppHost.next(detail)).toString());
	}

	@Test
	public void noCircuitSaysSo() throws Exception {
		// An empty but non-null list takes the same not-available path in CircuitsActivity as a
		// null one.
		HomeActivity.setCircuits(new ArrayList<>());
		AppHost.click(home, R.id.home_circuits);
		CircuitsActivity circuits = AppHost.next(home);
		assertEquals(View.VISIBLE, circuits.findViewById(R.id.circuits_notavailable).getVisibility());
	}

	@Test
	public void kidsChaseGoesStepByStepThenToTheQuizAndResumes() throws Exception {
		AppHost.click(home, R.id.home_kids);
		KidzActivity kids = AppHost.next(home);
		// setUp reset nextChasePosition to 0, so no chase is in progress and nothing can be
		// resumed.
		assertEquals(View.GONE, kids.findViewById(R.id.kidz_resume_button).getVisibility());
		AppHost.click(kids, R.id.kidz_start_button);
		MixView ar = AppHost.next(kids);
		assertEquals("[How high is the Eiffel Tower?]", rows(ar).toString());
		clickRow(ar, 0);
		QuizzActivity question = AppHost.next(ar);
		AppHost.click(question, R.id.quizz_r1);
		// The first answer is refused with a toast, and the same question screen stays in use for
		// the next click.
		assertEquals("R\ufffdponse invalide", ShadowToast.getTextOfLatestToast());
		AppHost.click(question, R.id.quizz_r2);
		// The AR view that follows shows the second question, matching nextChasePosition moving
		// from 0 to 1.
		assertEquals("[Who ordered the Arc de Triomphe?]", rows(AppHost.next(question)).toString());

		// Left mid-chase: the kids' screen offers to resume at the second step.
		KidzActivity again = AppHost.start(KidzActivity.class);
		// A fresh kids screen is expected to offer resuming, because nextChasePosition is still 1
		// in HomeActivity's static state.
		assertEquals(View.VISIBLE, again.findViewById(R.id.kidz_resume_button).getVisibility());
		AppHost.click(again, R.id.kidz_resume_button);
		MixView resumed = AppHost.next(again);
		assertEquals("[Who ordered the Arc de Triomphe?]", rows(resumed).toString());
		clickRow(resumed, 0);
		QuizzActivity last = AppHost.next(resumed);
		AppHost.click(last, R.id.quizz_r1);
		Intent quiz = AppHost.started(last);
		assertEquals(QuizzActivity.class.getName(), quiz.getComponent().getClassName());
		assertTrue(quiz.getBooleanExtra("regular", false));
		// With two chase questions, the last answer takes the position to 2, which equals the
		// size, so nextChaseMonument resets it to 0, clears chase and opens the regular quiz.
		assertEquals(0, HomeActivity.nextChasePosition);
		assertFalse(HomeActivity.chase);
	}

	@Test
	public void emptyChaseIsUnavailable() throws Exception {
		HomeActivity.chasse = new ArrayList<QuizzQuestion>();
		KidzActivity kids = AppHost.start(KidzActivity.class);
		AppHost.click(kids, R.id.kidz_start_button);
		// With an empty chase, the start button shows the unavailable toast instead of opening the
		// AR view.
		assertEquals(kids.getString(R.string.postcard_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quizScoresAndDetailsTheAnswers() throws Exception {
		QuizzActivity quiz = AppHost.start(QuizzActivity.class, new Intent().putExtra("regular", true));
		assertEquals("In which year was the Eiffel Tower built?", ((TextView) quiz.findViewById(R.id.quizz_question)).getText().toString());
		AppHost.click(quiz, R.id.quizz_r2);
		assertEquals("What stands in front of the Louvre?", ((TextView) quiz.findViewById(R.id.quizz_question)).getText().toString());
		AppHost.click(quiz, R.id.quizz_r1);
		AppHost.click(quiz, R.id.quizz_r1);
		QuizzResultActivity result = AppHost.next(quiz);
		// Done: the quiz is not left behind the results to be answered again.
		assertTrue(quiz.isFinishing());
		// The answers 2, 1, 1 score two of three: the second question's right answer is 3, as
		// fullMarksOfferSharing confirms with 2, 3, 1.
		assertEquals("2 / 3", ((TextView) result.findViewById(R.id.quizz_score)).getText().toString());
		// 2 / 3 × 100 = 66.666…, shown rounded to two decimals.
		assertEquals("66.67 %", ((TextView) result.findViewById(R.id.quizz_percent)).getText().toString());
		// Below full marks, the share button stays hidden.
		assertEquals(View.GONE, result.findViewById(R.id.share_button).getVisibility());

		AppHost.click(result, R.id.detailed_results_button);
		QuizzDetailedResultActivity details = AppHost.next(result);
		ListView list = (ListView) details.findViewById(R.id.list_quizz_result);
		View second = list.getAdapter().getView(1, null, list);
		// In the second question's detail row, the chosen wrong answer 1 is opaque red, the right
		// answer 3 is opaque green, and the untouched answer 2 has no background.
		assertEquals(0xFFFF0000, ((ColorDrawable) second.findViewById(R.id.quizz_r_answer1).getBackground()).getColor());
		assertEquals(0xFF00FF00, ((ColorDrawable) second.findViewById(R.id.quizz_r_answer3).getBackground()).getColor());
		assertEquals(null, second.findViewById(R.id.quizz_r_answer2).getBackground());
	}

	@Test
	public void fullMarksOfferSharing() throws Exception {
		QuizzActivity quiz = AppHost.start(QuizzActivity.class, new Intent().putExtra("regular", true));
		AppHost.click(quiz, R.id.quizz_r2);
		AppHost.click(quiz, R.id.quizz_r3);
		AppHost.click(quiz, R.id.quizz_r1);
		QuizzResultActivity result = AppHost.next(quiz);
		assertEquals(View.VISIBLE, result.findViewById(R.id.share_button).getVisibility());
		AppHost.click(result, R.id.share_button);
		// The share dialog offers three items, tried here in order: the social-network post
		// screen, the web-view share screen, and an email intent of type message/rfc822.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(FacebookShareActivity.class.getName(), AppHost.started(result).getComponent().getClassName());
		AppHost.click(result, R.id.share_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TwitterShareActivity twitter = AppHost.next(result);
		assertEquals(twitter.getString(R.string.url_twitter), shadowOf((WebView) twitter.findViewById(R.id.webview)).getLastLoadedUrl());
		AppHost.click(result, R.id.share_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("message/rfc822", AppHost.started(result).getType());
	}

	@Test
	public void emptyQuizSaysSo() {
		HomeActivity.quizz = new ArrayList<QuizzQuestion>();
		QuizzActivity quiz = AppHost.start(QuizzActivity.class, new Intent().putExtra("regular", true));
		// With an empty quiz list, the empty message replaces the question list.
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.quizz_empty).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.quizz_list).getVisibility());
	}
}
