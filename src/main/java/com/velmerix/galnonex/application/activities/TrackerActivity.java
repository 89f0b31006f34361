/*
 * Starts the app by filling HomeActivity's static data, then opens the home screen and finishes
 * itself so Back does not return here. With the offline setting on and database.bin present, it
 * deserialises the file synchronously. Otherwise it shows a progress dialog that cannot be
 * cancelled and lets AsyncXmlLoader fetch the data, which reports back through the two listener
 * callbacks. onMonumentsNotLoaded shows an error dialog and leaves the user on this screen.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.management.AsyncXmlLoader;
import com.velmerix.galnonex.data.objects.Circuit;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.data.objects.QuizzQuestion;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Loads the city's data into HomeActivity, from database.bin in offline mode or from the web
 * service, then opens the home screen.
 */
public class TrackerActivity extends Activity implements AsyncXmlLoader.DatabaseMonumentsLoadingListener {

	public static boolean isOffline;
	private static final String DATABASE_FILE = "database.bin";

	private AlertDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_view);
		isOffline = getSharedPreferences(SettingsActivity.PREFS_NAME, MODE_PRIVATE).getBoolean("offline", false);

		File database = getFileStreamPath(DATABASE_FILE);
		// Offline mode without a saved file falls back to the download, the same as online mode.
		if (isOffline && database.exists()) {
			try {
				loadDataBaseFile();
				// The list is passed only to fit the callback's signature; onMonumentsLoaded does
				// not read it.
				onMonumentsLoaded(HomeActivity.allMonuments);
			} catch (Exception e) {
				onMonumentsNotLoaded(e);
			}
		} else {
			progressDialog = new AlertDialog.Builder(this)
					.setView(getLayoutInflater().inflate(R.layout.progress_dialog, null, false))
					.setCancelable(false)
					.create();
			progressDialog.show();
			new AsyncXmlLoader(this).loadMonuments(this);
		}
	}

	/** Reads database.bin in the order SyncDataBaseUpdater writes it. */
	@SuppressWarnings("unchecked")
	private void loadDataBaseFile() throws Exception {
		ObjectInputStream ois = new ObjectInputStream(openFileInput(DATABASE_FILE));
		try {
			// The read order is fixed: the five objects and the int must arrive in exactly this
			// sequence, or a cast or readInt fails and the error dialog is shown.
			HomeActivity.allMonuments = (ArrayList<Monument>) ois.readObject();
			HomeActivity.setCircuits((ArrayList<Circuit>) ois.readObject());
			HomeActivity.currentMonth = ois.readInt();
			HomeActivity.agenda = (ArrayList<Monument>) ois.readObject();
			HomeActivity.chasse = (ArrayList<QuizzQuestion>) ois.readObject();
			HomeActivity.quizz = (ArrayList<QuizzQuestion>) ois.readObject();
		} finally {
			ois.close();
		}
	}

	@Override
	public void onMonumentsLoaded(ArrayList<Monument> monuments) {
		// progressDialog is null on the offline path, where no dialog was created.
		if (progressDialog != null) progressDialog.dismiss();
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	public void onMonumentsNotLoaded(Exception e) {
		if (progressDialog != null) progressDialog.dismiss();
		new AlertDialog.Builder(this)
				.setTitle(R.string.error_message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.impossible_to_download_data)
				.show();
	}
}
