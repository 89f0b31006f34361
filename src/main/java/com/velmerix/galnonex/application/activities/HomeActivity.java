/*
 * Acts as the hub of the app: its static fields hold the city data that TrackerActivity loads and
 * the progress of a circuit and of the kids' chase, and other screens read and set them directly.
 * The screen maps every button except home_home to one intent, and the agenda reuses the monument
 * list screen through an extra. nextChaseMonument drives the chase: each call advances
 * nextChasePosition, and past the last question it resets the chase and hands over to the regular
 * quiz.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.data.objects.QuizzQuestion;

import java.util.ArrayList;

import org.mixare.MixView;

/**
 * Home screen: one button per screen. It also holds the city's data loaded by TrackerActivity and
 * the state of the circuit and of the kids' chase, which the other screens read.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	/**
	 * These static lists live as long as the process and are shared by every screen; they start
	 * out null, and TrackerActivity's offline path fills them all from one file.
	 */
	public static ArrayList<Monument> allMonuments;
	private static ArrayList<Circuit> circuits;
	public static ArrayList<Monument> agenda;
	public static ArrayList<QuizzQuestion> chasse;
	public static ArrayList<QuizzQuestion> quizz;
	public static int currentMonth;

	public static Circuit currentCircuit;
	public static int nextCircuitMonumentPosition;
	/**
	 * Index into chasse of the question the chase is on; getCurrentChaseQuestion reads it, so it
	 * must stay below chasse.size() while a chase runs.
	 */
	public static int nextChasePosition;
	public static boolean chase;
	public static boolean fromOtherActivity;
	public static boolean shouldExit;

	private static final int[] BUTTONS = { R.id.home_home, R.id.home_search, R.id.home_tourist,
			R.id.home_setup, R.id.home_cities, R.id.home_contact, R.id.home_freewalk,
			R.id.home_circuits, R.id.home_postcard, R.id.home_kids, R.id.home_agenda, R.id.home_ar };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		if (id == R.id.home_freewalk) {
			intent = new Intent(this, TrackerControlActivity.class);
		} else if (id == R.id.home_circuits) {
			intent = new Intent(this, CircuitsActivity.class);
		} else if (id == R.id.home_kids) {
			intent = new Intent(this, KidzActivity.class);
		} else if (id == R.id.home_postcard) {
			intent = new Intent(this, PostCardActivity.class);
		} else if (id == R.id.home_agenda) {
			intent = new Intent(this, MonumentListActivity.class);
			intent.putExtra("agenda", true);
		} else if (id == R.id.home_ar) {
			intent = new Intent(this, MixView.class);
		} else if (id == R.id.home_search) {
			intent = new Intent(this, ResearchActivity.class);
		} else if (id == R.id.home_tourist) {
			intent = new Intent(this, TourismActivity.class);
		} else if (id == R.id.home_setup) {
			intent = new Intent(this, SettingsActivity.class);
		} else if (id == R.id.home_cities) {
			intent = new Intent(this, OtherCitiesActivity.class);
		} else if (id == R.id.home_contact) {
			// Contact has no screen of its own: it opens the website URL from resources in
			// whichever app handles ACTION_VIEW.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_monument_traker_website)));
		}
		// home_home: already on the home screen.
		if (intent != null) {
			startActivity(intent);
		}
	}

	public static ArrayList<Monument> getAllMonuments() {
		return allMonuments;
	}

	/** The monument with this id, or null when there is none. */
	public static Monument findMonumentById(String id) {
		// A linear scan that calls equals on each stored id, so a null argument finds nothing and
		// the first match wins if ids repeat.
		for (Monument monument : allMonuments) {
			if (monument.getId().equals(id)) {
				return monument;
			}
		}
		return null;
	}

	public static ArrayList<Circuit> getCircuits() {
		return circuits;
	}

	public static void setCircuits(ArrayList<Circuit> newCircuits) {
		circuits = newCircuits;
	}

	public static QuizzQuestion getCurrentChaseQuestion() {
		return chasse.get(nextChasePosition);
	}

	/**
	 * Moves the chase to its next question and shows it in the AR view. After the last one the
	 * chase ends and the quiz starts.
	 */
	public static void nextChaseMonument(Context context) {
		// The position is incremented before the bounds check. With two questions, the first call
		// moves it from 0 to 1 and reopens the AR view in kids mode. The second call moves it from
		// 1 to 2, which equals the size, so the position resets to 0, chase is cleared and the
		// quiz opens in regular mode.
		nextChasePosition++;
		Intent intent;
		if (nextChasePosition < chasse.size()) {
			intent = new Intent(context, MixView.class);
			intent.putExtra("kids", true);
		} else {
			nextChasePosition = 0;
			chase = false;
			intent = new Intent(context, QuizzActivity.class);
			intent.putExtra("regular", true);
		}
		context.startActivity(intent);
	}
}
