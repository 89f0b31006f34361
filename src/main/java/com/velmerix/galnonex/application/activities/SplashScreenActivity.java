/*
 * Splash screen that waits for two events before leaving: a fixed 3-second timer, and a background
 * stats request whose reply may describe an interstitial. Both events reach splashHandler on the
 * main thread and set flags. Whichever arrives second triggers navigation to the interstitial, the
 * intro video or TrackerActivity, depending on the reply and the template. With no network, it
 * shows a blocking alert that closes the screen.
 */
package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.application.tools.Tools;
import com.velmerix.galnonex.data.management.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashScreenActivity extends Activity {

	/**
	 * Set when the request returned an interstitial object.
	 */
	private boolean inter;
	/**
	 * Set when the splash timer has run out.
	 */
	private boolean stop;
	/**
	 * Set when the request threw an exception.
	 */
	private boolean inter_ko;
	private final static int STOPSPLASH = 0;
	private final static int INTER = 1;
	private final static int INTER_KO = 2;
	private final static long SPLASHTIME = 3000;
	EditText input;

	/**
	 * Serializable, so it can be passed to InterstitielActivity as an Intent extra.
	 */
	public class InterObject implements Serializable {
		public String url;
		public String image;
	}

	/**
	 * Written on the worker thread and read on the main thread only after the INTER message.
	 */
	protected InterObject interstitiel;

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The timer's branch: it navigates only if the request already finished. With a reply
			// after 1 s, the 3 s timer navigates here; with a reply after 5 s, the reply's branch
			// navigates instead.
			case STOPSPLASH:
				stop = true;

				if (inter) {
					// An interstitial is shown only when the reply has a non-empty image;
					// otherwise the flow continues to the video.
					if (interstitiel.image != null && interstitiel.image.length() != 0) nextInter();
					else nextVideo();
				}

				if(inter_ko)
				{
					nextVideo();
				}
				break;
			case INTER:
				inter = true;
				if (stop) {
					if (interstitiel.image != null && interstitiel.image.length() != 0) nextInter();
					else nextVideo();
				}
				break;
				
			case INTER_KO:
				inter_ko =true;
				if(stop)
				{
					nextVideo();
				}
				break;	
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	protected void nextVideo() {
		// The old template goes straight to TrackerActivity; the new one plays the intro video and
		// passes the name of the activity to open afterwards.
		if(GalnoNexApplication.isOldTemplate(this))
		{
			startActivity(new Intent(this, TrackerActivity.class));
		}
		else
		{
			Intent next = new Intent(this, VideoPlayerActivity.class);
			next.putExtra("videoId", R.raw.intro);
			next.putExtra("next", TrackerActivity.class.getName());
			startActivity(next);
		}
	}
	protected void nextInter() {
		if(GalnoNexApplication.isOldTemplate(this))
		{
			startActivity(new Intent(this, TrackerActivity.class));
		}
		else
		{
			Intent next = new Intent(this, InterstitielActivity.class);
			next.putExtra("inter", interstitiel);
			startActivity(next);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);

		// Offline devices never start the timer or the request, so nothing here navigates; the
		// alert's button only finishes the screen.
		if (Tools.isOnline(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						TelephonyManager tm = (TelephonyManager) getBaseContext()
								.getSystemService(Context.TELEPHONY_SERVICE);

						// Recupere les informations de l'utilisateur
						String udidUser = tm.getDeviceId();
						String osVersionUser = Build.VERSION.RELEASE;
						String modelUser = Build.MANUFACTURER + "|"
								+ Build.MODEL;
						String languageUser = Locale.getDefault()
								.getLanguage();
						String idCity = getString(R.string.id_ville);
						String bundleIdUser = getPackageName();
						String deviceFamily = "Android";

						// Cree la liste de paramètres avec les informations
						// utilisateurs
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("udid", udidUser));
						params.add(new BasicNameValuePair("osVersion",
								osVersionUser));
						params.add(new BasicNameValuePair("model", modelUser));
						params.add(new BasicNameValuePair("language",
								languageUser));
						params.add(new BasicNameValuePair("idCity", idCity));
						params.add(new BasicNameValuePair("bundleId",
								bundleIdUser));
						params.add(new BasicNameValuePair("deviceFamily",
								deviceFamily));

						// Posts the device and app details as form parameters and maps the JSON
						// reply onto InterObject; any exception on the way sends INTER_KO, so the
						// timer branch still leads somewhere.
						interstitiel = JsonAdapter.jsonPostLoader(
								InterObject.class,
								getString(R.string.url_stats), params);
						splashHandler
								.sendMessage(splashHandler.obtainMessage(INTER));
					} catch (Exception e) {
						splashHandler
						.sendMessage(splashHandler.obtainMessage(INTER_KO));
					}
				}
			}).start();
			// Posted after the thread starts, so the request and the splash time run in parallel.
			final Message msg = new Message();
			msg.what = STOPSPLASH;

			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setTitle(R.string.internet_required);

			alertDialogBuilder
					.setMessage(R.string.internet_required)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									finish();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("shouldExit", String.valueOf(HomeActivity.shouldExit));
		// Ends the whole process when another screen set the shared exit flag and the user comes
		// back to the splash.
		if (HomeActivity.shouldExit)
			System.exit(0);
	}
}
