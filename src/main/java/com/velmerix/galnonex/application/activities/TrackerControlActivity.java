package com.velmerix.galnonex.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.galnonex.R;
import com.velmerix.galnonex.application.GalnoNexApplication;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.locationservices.ILocationServiceListener;
import com.velmerix.galnonex.locationservices.LocationService;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mixare.MixView;

public class TrackerControlActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, OnClickListener,
		OnCheckedChangeListener {

	public static ArrayList<Monument> allMonuments;
	protected AlertDialog monumentsAlertDialog;
	protected static ArrayList<Monument> monumentsDetected;
	protected static ArrayList<MonumentDetectedListener> monumentsDetectedListeners = new ArrayList<MonumentDetectedListener>();

	public static int currentMonth;
	protected LocationManager locationManager;
	protected View monumentsAlertDialogView;

	protected SeekBar seekBar;

	protected int radius;

	protected final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 0;
	protected final long MINIMUM_TIME_BETWEEN_UPDATE = 30000; // 30 seconds
	protected static boolean geolocationActivated; // true si la géolocalisation
													// est activée

	protected LocationService locationService;
	protected ILocationServiceListener locationServiceListener;
	protected Location lastknownLocation;

	protected TextView distanceTextView;
	protected Button pinButton;
	protected View geolocationButton;
	protected Button listButton;

	protected Button helpButton;

	protected CheckBox checkBox;

	protected Button arButton;

	public static ArrayList<Monument> getAllMonuments() {

		return allMonuments;
	}

	/**
	 * Creation de l'activity, initialisation par défaut, définition du
	 * listener, vers une liste ou une corte, liste de Monument de l'activity
	 * "Home" et déclaration d'un MyLayoutInflater
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_control_view);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Static flag, reset on every creation of the activity, so geolocation always starts off.
		geolocationActivated = false; // géolocalisation des monuments
										// désactivée par défaut à la création
										// de l'activité
		radius = 5000;
		// These lists are static and shared with other screens. Each new instance replaces them,
		// so listeners registered with an earlier instance are dropped.
		monumentsDetected = new ArrayList<Monument>();
		monumentsDetectedListeners = new ArrayList<MonumentDetectedListener>();

		// AFFICHAGE DE L'ACTIVITY + IHM

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setMax(SEEK_BAR_MAX);
		seekBar.setProgress(SEEK_BAR_MAX);
		// Attached after setProgress so that the initial value does not run changeProgress while
		// distanceTextView is still unset. Radius starts at 5000 m, which matches the full gauge.
		seekBar.setOnSeekBarChangeListener(this);
		distanceTextView = (TextView) findViewById(R.id.distance);

		pinButton = (Button) findViewById(R.id.pin_button);
		geolocationButton = findViewById(R.id.geolocation_button);
		listButton = (Button) findViewById(R.id.list_button);
		helpButton = (Button) findViewById(R.id.help_button);
		arButton = (Button) findViewById(R.id.ar_button);
		checkBox = (CheckBox) findViewById(R.id.check_box);

		pinButton.setOnClickListener(this);
		geolocationButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(this);

		arButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
Log.w("OnClik", "ar");
				Intent i = new Intent(TrackerControlActivity.this, MixView.class);
                i.putExtra("foundMonuments", true);
                TrackerControlActivity.this.startActivity(i);	
				
			}
		});
		
		
		// MONUMENTS

		if (allMonuments == null) { // si la liste de Monument n'a pas encore
									// été chargée
			try {
				// On failure the activity is finished and allMonuments stays null.
				allMonuments = HomeActivity.getAllMonuments(); // transmission
																// de
																// l'ensemble des
																// monuments
																// chargés en
																// mémoire dans
																// l'activité
																// précédente
			} catch (Exception e) {
				e.printStackTrace();
				finish(); // fermer l'activité si l'on n'arrive pas à
							// récupérer les monuments
			}
		}

		// POP-UP NOTIFICATION (création du layoutinflater personnalisé)
		LayoutInflater li = getLayoutInflater();
		// A factory can only be set once per inflater, so it is installed only when none is
		// present.
		if (li.getFactory() == null) {
			MyLayoutInflater factory = new MyLayoutInflater(getLayoutInflater());
			li.setFactory(factory);
		}

		// GEOLOCALISATION
		locationService = ((GalnoNexApplication) getApplication())
				.getLocationService();
		locationServiceListener = new ILocationServiceListener() {

			@Override
			public void onNoProvider() {
				TrackerControlActivity.this.onNoMoreProvider();

			}

			@Override
			public void onNewLocation(Location location) {

				Log.d("new Location", location.getProvider() + " "
						+ location.getAccuracy() + "  " + location.getLatitude()
						+ "." + location.getLongitude());
				// The listener stays registered with the service while geolocation is off, so
				// fixes that arrive then are ignored here.
				if (geolocationActivated) {
					TrackerControlActivity.this.onLocationChanged(location);
				}

			}
		};
		locationService.addListener(locationServiceListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service outlives this screen, so it must stop calling it.
		locationService.removeListener(locationServiceListener);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			// 50000000 m (shown as "50000 km") is more than any distance between two points on
			// Earth, so every monument falls inside the radius.
			changeProgress(MAX_RADIUS); // on passe toutes les
										// distances maximales
										// possibles
			if (geolocationActivated) { // rafraichissement dans le cas ou la
										// géolocalisation est activée
				updateMonumentsDetected(lastknownLocation, true);
			}

		} else {
			// The radius again follows the gauge: a full gauge (100) gives 5000 m.
			changeProgress(seekBar.getProgress()); // on revient à la
															// distance choisie
															// sur la jauge
			if (geolocationActivated) { // rafraichissement dans le cas ou la
										// géolocalisation est activée
				updateMonumentsDetected(lastknownLocation, true);
			}
		}
		// The gauge is locked while the maximum radius is forced, and unlocked when the checkbox
		// is cleared.
		seekBar.setEnabled(!isChecked);
		seekBar.setFocusable(isChecked != true);
	}

	private void onNoMoreProvider() {
		if (geolocationActivated == false) { // si la géoloc n'est pas encore
												// activée
			showDialog(ACTIVATE_LOCATION_DIALOG);
		}

	}

	/**
	 * Controle géoloc on/off activation/dés activation des boutons
	 */
	@Override
	public void onClick(View v) {

		Log.w("OnClik", v.getId() + "");
		if (v.getId() == R.id.geolocation_button) {
			if (!geolocationActivated) { // si la localisation n'est pas
											// activée
				// test si un seul fournisseur de localisation est actif
				List<String> providers = locationManager.getProviders(true);
				// Exactly one enabled provider is treated as not enough to locate, and opens the
				// dialog that leads to the location settings.
				if (providers.size() == 1) {
					showDialog(ACTIVATE_LOCATION_DIALOG);
				} else {
					setGeolocationOn();
				}
			} else {
				setGeolocationOff();
			}

		} else if (v.getId() == R.id.pin_button) {
			Intent intent = new Intent(this, TrackerMapActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.list_button) {
			Intent intent = new Intent(this, MonumentListActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.help_button) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		}

	}

	private void setGeolocationOn() {
		Log.i(getClass().getSimpleName(), "géolocalisation des monuments activée");

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.Progress);
		progressBar.setVisibility(View.VISIBLE);
		geolocationActivated = true;
		if (GalnoNexApplication.isOldTemplate(this)) {
			geolocationButton.setBackgroundResource(R.drawable.stop_button);
		} else {
			((Button) geolocationButton).setText(getString(R.string.button_stop));
		}

		// start() may return null when no fix is known yet. The update then only shows the waiting
		// toast, and the list fills on the next fix.
		Location lastlocation = locationService.start();
		updateMonumentsDetected(lastlocation, true);

	}

	private void setGeolocationOff() {
		Log.i(getClass().getSimpleName(), "géolocalisation des monuments désactivée");
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.Progress);
		progressBar.setVisibility(View.GONE);
		findViewById(R.id.geoLocTextView).setVisibility(View.GONE);
		geolocationActivated = false;
		if (GalnoNexApplication.isOldTemplate(this)) {
			geolocationButton.setBackgroundResource(R.drawable.go_button);
		} else {
			((Button) geolocationButton).setText(getString(R.string.button_start));
		}

		pinButton.setVisibility(View.INVISIBLE); // par defaut tout est
													// invisible

		arButton.setVisibility(View.INVISIBLE);
		listButton.setVisibility(View.INVISIBLE);
		locationService.stop();
		// Cleared in place; listeners are not called here, but the buttons are hidden above.
		monumentsDetected.clear();
	}

	/**
	 * Controle la jauge et retour en metre ou kilometre quand on bouge le curseur
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.w("SEEKBAR", progress + " " + progress / 10);
		changeProgress(progress);

	}


	private void changeProgress(int progress) {
		Log.w("changeProgress", progress + "");
		if (progress == MAX_RADIUS) {
			changeRadius(progress);
		}
		// Buckets are progress / 10, so 0..10 give 50 m up to 5000 m (47 → bucket 4 → 500 m), the
		// full gauge (100 → 10) sharing 5000 m with bucket 9. MAX_RADIUS (50000000) matches no case,
		// so only the call above sets the radius.
		switch (progress / 10) {
		case SEEK_BAR_MIN:
			changeRadius(50);
			break;
		case 1:
			changeRadius(100);
			break;
		case 2:
			changeRadius(200);
			break;
		case 3:
			changeRadius(300);
			break;
		case 4:
			changeRadius(1000 / 2);
			break;
		case 5:
			changeRadius(1000);
			break;
		case 6:
			changeRadius(1000 * 2);
			break;
		case 7:
			changeRadius(1000 * 3);
			break;
		case 8:
			changeRadius(1000 * 4);
			break;
		case 9:
		case SEEK_BAR_MAX / 10:
			changeRadius(5000);
			break;
		}

	}

	private void changeRadius(int progress) {
		if (progress < 1000) {
			distanceTextView.setText(progress + " m");
		} else {
			// Integer division: 2500 m would show as "2 km", though the gauge only produces whole
			// kilometres.
			distanceTextView.setText((progress / 1000) + " km");

		}
		// radiusConvert returns its argument unchanged, so the radius is the displayed value in
		// metres.
		radius = radiusConvert(progress);
	}

	private int radiusConvert(int radius) {		

		return radius;
	}

	/**
	 * Quand on commence à toucher le curseur
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Quand on enléve son doigt du Seekbar
	 */
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (geolocationActivated) {
			Log.w("onStopTracking", radius + "");
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			// Reads the last fix straight from the LocationManager rather than the service, using
			// the best enabled fine-accuracy provider.
			String bestProvider = locationManager.getBestProvider(crit, true);
			updateMonumentsDetected(locationManager
					.getLastKnownLocation(bestProvider), true);
		}

	}

	/**
	 * Nouvelle position
	 */
	public void onLocationChanged(Location location) {

		updateMonumentsDetected(location, false);
	}

	/**
	 * MAJ de la liste des monuments détectés
	 * 
	 * @param currentPosition position actuelle du téléphone
	 */
	private void updateMonumentsDetected(Location currentPosition, boolean seek) {

		// With no fix the list and buttons are left as they were.
		if (currentPosition != null) { // si la position est connue

			double lat = currentPosition.getLatitude(); // récupération latitude
														// de la position
														// actuelle du
														// téléphone
			double lon = currentPosition.getLongitude(); // récupération
															// longitude de la
															// position actuelle
															// du téléphone
			lastknownLocation = currentPosition;

			// ---------calcul de la distance ente chaque monument et la
			// position du telephone
			// sauvegarde de la distance et ajout dans une liste complemtaire si
			// besoin
			ArrayList<Monument> detectedObjects = new ArrayList<Monument>(); // nouvel Arraylist pour la nouvelle liste des monuments détectés
			for (Monument objet : allMonuments) { // objet change dans chaque
													// boucle
				// calcul de la distance
				int distance = calculateDistance(lat, lon,
						Double.valueOf(objet.getLatitude()),
						Double.valueOf(objet.getLongitude()));

				if (distance <= radius) { // si le monument est dans le rayon
											// choisi
					// on a besoin de sauvegarder cette distance dans l'objet
					// pour l'afficher dans la liste des monuments
					objet.setDistance(distance); // sauvegarder la distance
					detectedObjects.add(objet);
				}
			}

			// The "no monument" toast is only shown while this screen has focus.
			if (detectedObjects.size() == 0 && hasWindowFocus()) {
				Toast.makeText(this, getString(R.string.no_monument),
						Toast.LENGTH_LONG).show();

			}
			Log.i(getClass().getSimpleName(), "Mise à jour de la liste des monuments détectés");

			// ------------classer la liste par ordre croissant de distance
			Collections.sort(detectedObjects, new Comparator<Monument>() {

				@Override
				public int compare(Monument m1, Monument m2) {
					// Ascending distance, nearest first; equal distances compare as 0 and keep
					// their order.
					return m1.getDistance() < m2.getDistance() ? -1 : m1
							.getDistance() > m2.getDistance() ? 1 : 0;
				}
			});

			// si la liste a changé ou si la mise à jour vient de la jauge
			if (!monumentsDetected.containsAll(detectedObjects)
					|| !detectedObjects.containsAll(monumentsDetected)
					|| (detectedObjects.size() == 0 && monumentsDetected.size() != 0)
					|| seek) {
				monumentsDetected = detectedObjects;
				if (detectedObjects.size() != 0) {
					sendNotification();
				}

				for (MonumentDetectedListener listener : monumentsDetectedListeners) {
					listener.onMonumentsDetected(monumentsDetected, radius);
				}

				if (monumentsDetected.size() == 0) { // c'est pour avoir un
														// affichage clair et nette
														// (ne pas
														// afficher
														// geoloc
														// tourne en plus)
					pinButton.setVisibility(View.INVISIBLE);
					arButton.setVisibility(View.INVISIBLE);
					listButton.setVisibility(View.INVISIBLE);
				} else {
					pinButton.setVisibility(View.VISIBLE);
					arButton.setVisibility(View.VISIBLE);

					listButton.setVisibility(View.VISIBLE);
				}
			}
			// Stored on every path, including when nothing was considered changed, so the next
			// comparison is made against the latest result.
			monumentsDetected = detectedObjects;

		} else {
			Toast.makeText(this, "En attente d'informations de géolocalisation", Toast.LENGTH_SHORT).show();
		}

	}

	private int calculateDistance(double latitude, double longitude,
			double latitude2, double longitude2) {

		float[] results = new float[1]; // calcul entre 2 positions
		Location.distanceBetween(latitude, longitude, latitude2, longitude2,
				results); // méthode statique de Location

		// Metres as computed by distanceBetween, truncated toward zero to a whole number.
		return ((int) results[0]); // distance en mètres dans l'indice 0

	}

	private void sendNotification() {
		Log.i(getClass().getSimpleName(), "Envoi de la notification...");

		Intent intent = new Intent(this, TrackerControlActivity.class);
		// Brings back the running walk rather than a new, empty one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_UPDATE_CURRENT reuses the same pending intent with request code 0 and refreshes its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = getString(R.string.warning_monuments);
		String message = getString(R.string.you_have) + " "
				+ monumentsDetected.size() + " "
				+ getString(R.string.monuments_near_you);
		// The dialog view is inflated once and reused. Its message is refreshed in onPrepareDialog
		// because showDialog builds each dialog id only once.
		if (monumentsAlertDialogView == null) {
			initMonumentsAlertDialogView(title, message);
		}

		// afficher une pop quand on peut etre derangé ou alors un toast si on
		// travaille
		if (hasWindowFocus()) {
			showDialog(ALERT_MONUMENTS_DIALOG);
		} else {
			showToast(getString(R.string.app_name), message);
		}

		Notification notification = new Notification(R.drawable.icon, message,
				System.currentTimeMillis());

		// Plain assignment, so FLAG_AUTO_CANCEL is the only flag set and tapping the notification
		// dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, title, message, pendingIntent);
		notification.defaults = Notification.DEFAULT_SOUND;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Envoi la notification avec un unique id

		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	// utiliser un inflater
	private void initMonumentsAlertDialogView(String title, String message) {
		System.out.println("initView");

		LayoutInflater inflater = getLayoutInflater();
		monumentsAlertDialogView = inflater.inflate(
				R.layout.alert_monuments_dialog,
				(ViewGroup) findViewById(R.id.dialog_layout_root));

		((TextView) monumentsAlertDialogView.findViewById(R.id.title))
				.setText(title);
		((TextView) monumentsAlertDialogView.findViewById(R.id.message))
				.setText(message);
		Button buttonOk = (Button) monumentsAlertDialogView
				.findViewById(R.id.consult_button);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				monumentsAlertDialog.dismiss();
				startActivity(new Intent(TrackerControlActivity.this,
						MonumentListActivity.class));
			}
		});
	}

	private void showToast(String title, String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.alert_monuments_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		((TextView) layout.findViewById(R.id.title)).setText(title);
		((TextView) layout.findViewById(R.id.message)).setText(message);

		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/** Id des dialogs **/
	protected static final int ACTIVATE_LOCATION_DIALOG = 0;
	protected static final int ALERT_MONUMENTS_DIALOG = 1;	
	protected static final int EXIT_APP = 2;
	protected static final int MAX_RADIUS = 50000000;
	protected static final int NOTIFICATION_ID = 0; // Id unique pour notre notification
	protected static final int SEEK_BAR_MAX = 100;
	protected static final int SEEK_BAR_MIN = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(getClass().getSimpleName(), "onCreateDialog");
		Dialog dialog;

		switch (id) {
		case ACTIVATE_LOCATION_DIALOG:
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_info).setTitle(
					R.string.information).setMessage(
					R.string.must_activate_your_position).setPositiveButton(

					R.string.alert_dialog_yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.alert_dialog_no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* nothing */
						}
					}).create();
			break;

		case ALERT_MONUMENTS_DIALOG:
			// Kept in a field so the consult button in the shared view can dismiss it.
			monumentsAlertDialog = new AlertDialog.Builder(this).setView(
					monumentsAlertDialogView).create();
			dialog = monumentsAlertDialog;

			break;

case EXIT_APP:
			
			dialog = new AlertDialog.Builder(this).setMessage(
					getString(R.string.exit_application))
					.setTitle(getString(R.string.app_name))
					.setNegativeButton(getString(R.string.alert_dialog_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(getString(R.string.alert_dialog_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Set before going to the home screen so HomeActivity can see
									// the exit request when it is shown again.
									HomeActivity.shouldExit = true;

									Intent i = new Intent(Intent.ACTION_MAIN);

									i.addCategory(Intent.CATEGORY_HOME);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);

								}

							}).create();
			break;

		default:
			dialog = null;
		}

		return dialog;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isProcess = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the old template, Back asks for confirmation and the event is consumed.
			// Otherwise the default handling applies.
			if (GalnoNexApplication.isOldTemplate(this)) {
				showDialog(EXIT_APP);
				isProcess = true;
			} else {
				isProcess = super.onKeyUp(keyCode, event);
			}
			break;

		default:
			isProcess = super.onKeyUp(keyCode, event);

		}

		return isProcess;
	}


	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static ArrayList<Monument> getMonumentsdetected() {
		return monumentsDetected;
	}

	// notifiée du changement de la liste des monuments détectés
	public static void requestMonumentsDetectedUpdates(
			MonumentDetectedListener listener) {
		// Static registry; each new instance's onCreate replaces the list.
		monumentsDetectedListeners.add(listener);
	}

	public static void removeMonumentsDetectedUpdates(
			MonumentDetectedListener listener) {
		monumentsDetectedListeners.remove(listener);
	}

	public interface MonumentDetectedListener {
		public void onMonumentsDetected(
				ArrayList<Monument> monumentsDetected, int radius);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ALERT_MONUMENTS_DIALOG:
			System.out.println("onPrepareDialog");

			// Rebuilt on each display because the count changes between calls.
			// monumentsAlertDialogView is set in sendNotification before this dialog is ever
			// shown.
			String message = getString(R.string.you_have) + " "
					+ monumentsDetected.size() + " "
					+ getString(R.string.monuments_near_you);
			((TextView) monumentsAlertDialogView.findViewById(R.id.message))
					.setText(message);
			break;

		default:

			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcess = true;
		if (item.getItemId() == R.id.menu_home) {
			// déjà sur l'écran d'accueil : rien à faire
		} else if (item.getItemId() == R.id.menu_tourism) {
			startActivity(new Intent(this, TourismActivity.class));
		} else if (item.getItemId() == R.id.menu_photo) {
		
			 startActivity(new Intent(this, SettingsActivity.class));
		} else if (item.getItemId() == R.id.menu_research) {
			startActivity(new Intent(this, ResearchActivity.class));
		} else if (item.getItemId() == R.id.menu_circuit) {
			startActivity(new Intent(this, CircuitsActivity.class));
		} else {
			isProcess = false;
		}
		return isProcess;
	}
}
