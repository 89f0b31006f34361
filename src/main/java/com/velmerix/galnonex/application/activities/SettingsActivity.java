/*
 * Settings screen that can download all city data for offline use, refresh the database and open a
 * store search for other cities. The offline download runs in a DataLoader thread. That thread and
 * loadTourismOfficeDataFile post messages to progressHandler, which advances a dialog and counts
 * them in current. When current reaches max, dlOver saves the offline state. A database refresh
 * runs DataLoader's SyncDataBaseUpdater, which signals dataBaseHandler to close the spinner. The
 * offline flag is kept in private shared preferences.
 */
package com.velmerix.galnonex.application.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.tools.Tools;
import com.velmerix.galnonex.data.management.DataLoader;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.data.objects.TourismOffice;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class SettingsActivity extends Activity {

	boolean isOffLine;
	/**
	 * Number of progress messages received in the current download; reset to zero by dlAll.
	 */
	int current;
	/**
	 * Expected number of progress messages, taken from the loader's size.
	 */
	int max;
	ProgressDialog dialog;
	ProgressDialog dbDialog;
	DataLoader dl;
	WebView description;
	ArrayList<Monument> monuments;
	TourismOffice tourismOffice;
	SharedPreferences settings;
	public static final String PREFS_NAME = "MT_Venise";

	private static final String TOURISM_OFFICE_FILE = "tourism_office_data.bin";

	/**
	 * Runs on the main thread, so worker threads can safely advance the dialog through it.
	 * Finishing depends on an exact match: with max 10, only the tenth message calls dlOver.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.incrementProgressBy(1);
			current++;
			if (current == max)
				dlOver();
		}
	};

	/**
	 * Any message, whatever its content, ends the refresh by closing the spinner.
	 */
	Handler dataBaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			dbDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		monuments = HomeActivity.allMonuments;
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to false when no download has finished yet.
		isOffLine = settings.getBoolean("offline", false);
		tourismOffice = new TourismOffice();

		setContentView(R.layout.settings);
		dl = new DataLoader(progressHandler, getString(R.string.url_photos),
				getString(R.string.city), monuments, this);

		description = (WebView) findViewById(R.id.settingsWebView);
		description.setVerticalScrollbarOverlay(true);
		// Transparent, letting the layout background show through the page.
		description.setBackgroundColor(Color.TRANSPARENT);
		description.loadDataWithBaseURL(null, webViewStringBuilder(getString(R.string.settings_wv)), "text/html", "utf-8", null);
		description.getSettings().setDefaultTextEncodingName("UTF-8");

		Button goOffline = (Button) findViewById(R.id.offline);
		Button updateDB = (Button) findViewById(R.id.db);
		Button otherCities = (Button) findViewById(R.id.autre_ville);

		goOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DataLoader is a Thread, and a Thread can be started only once, so a new loader
				// replaces one that has already run.
				if (dl.getState() != Thread.State.NEW)
					dl = new DataLoader(progressHandler,
							getString(R.string.url_photos),
							getString(R.string.city), monuments,
							SettingsActivity.this);
				dlAll();

			}
		});

		updateDB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDataBase();
			}
		});

		otherCities.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent otherCities = new Intent(
						android.content.Intent.ACTION_VIEW, Uri
								.parse("market://search?q=monument tracker"));
				startActivity(otherCities);
			}
		});

		LayoutInflater inflater = getLayoutInflater();

		if (inflater.getFactory() == null) {
			LayoutInflater.Factory factory = new MyLayoutInflater(
					getLayoutInflater());
			inflater.setFactory(factory);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		getMenuInflater().inflate(R.menu.menu, m);
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

	/**
	 * Persists both the flag and the message count, and also sets the static flag in
	 * TrackerActivity for screens already loaded.
	 */
	private void dlOver() {
		isOffLine = true;
		TrackerActivity.isOffline = true;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("offline", true);
		ed.putInt("max", max);
		ed.commit();
		dialog.dismiss();

	}

	private void dlAll() {
		current = 0;
		max = dl.getSize();
		dialog = new ProgressDialog(this);
		// Cancelling does not stop the thread directly; it sets a flag for the loader to check.
		dialog.setCancelable(true);
		dialog.setMessage(getString(R.string.dialog_msg));
		dialog.setTitle(getString(R.string.dialog_title));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dl.setShouldCancel(true);

			}
		});
		max = dl.getSize();
		dialog.setMax(max);
		dialog.show();
		Log.w("IsAlive", String.valueOf(dl.isAlive()));
		Log.e("State", dl.getState().toString());
		try {
			// Any failure, such as the file not existing yet, is ignored, and the empty
			// TourismOffice built in onCreate is handed to the loader instead.
			loadTourismOfficeDataFile();
		} catch (Exception e) {
		}
		dl.setTourismOffice(tourismOffice);
		// Started last, so the dialog, max and tourism office are set before the thread runs.
		dl.start();

	}

	/**
	 * Reads a Java-serialized TourismOffice from app-private storage, replacing the field. It
	 * posts one progress message only when the read succeeds, and that message counts toward
	 * current like the loader's own.
	 */
	private void loadTourismOfficeDataFile() throws StreamCorruptedException,
			IOException, ClassNotFoundException {
		Log.i(getClass().getSimpleName(),
				"Chargement des donn\u00e9es locales sur l'Office de Tourisme...");
		FileInputStream fis = openFileInput(TOURISM_OFFICE_FILE);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			this.tourismOffice = (TourismOffice) ois.readObject();
			ois.close();
		} finally {
			fis.close();
		}
		progressHandler.sendMessage(progressHandler.obtainMessage());
	}

	/**
	 * Writes the same file format that loadTourismOfficeDataFile reads; errors are only logged.
	 */
	private void saveTourismOfficeDataFile() {
		try {
			Log.i(getClass().getSimpleName(),
					"Sauvegarde des donn\u00e9es de l'Office de Tourisme...");
			FileOutputStream fos = openFileOutput(TOURISM_OFFICE_FILE,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(tourismOffice);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	private void refreshDataBase() {
		dbDialog = new ProgressDialog(this);
		dbDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable, so the spinner stays until dataBaseHandler receives the updater's
		// message.
		dbDialog.setCancelable(false);
		dbDialog.setTitle(getResources().getString(R.string.updating_database));
		dbDialog.setMessage(getResources().getString(
				R.string.downloading_database));
		dbDialog.show();
		// The updater is an inner class of DataLoader, so it is created through the current dl
		// instance.
		DataLoader.SyncDataBaseUpdater dbUpdater = dl.new SyncDataBaseUpdater(
				SettingsActivity.this, dataBaseHandler);
		dbUpdater.start();
	}

	protected String webViewStringBuilder(String desc)
	{
		String html;
		// Text color depends on the template: white for the old one, an amber tone otherwise.
		// Tools.toHTML converts the text placed in the body.
		html = "<html> <head></head> <body style=\"text-align:justify;color:"+(GalnoNexApplication.isOldTemplate(this) ? "#FFFFFF" : "#fbc560")+";font-family:Arial, sans-serif;\">";
		html+=Tools.toHTML(desc);
		html+="</body></html>";
		return html;
	}
}
