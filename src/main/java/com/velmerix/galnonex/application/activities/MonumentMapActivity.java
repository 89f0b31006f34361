/*
 * Shows one monument as a pin on a Google map alongside the user's position, and offers directions
 * to it or its details. onCreate reads the monument from the intent or from saved state, adds it
 * as the bubble overlay's only item and centres the map on it. Tapping its bubble opens a dialog:
 * one choice builds a directions URI from the last known location, the other opens
 * DetailMonumentActivity. The left and right pad keys move the map between monument and user, with
 * isMonumentFocused tracking which one is shown. Location updates run only between onResume and
 * onPause.
 */
package com.velmerix.galnonex.application.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.Monument;
import com.velmerix.galnonex.ui.BubbleItemizedOverlay;
import com.velmerix.galnonex.ui.BubbleOverlayView;
import com.velmerix.galnonex.ui.MyBubbleItemizedOverlay;
import com.velmerix.galnonex.ui.MyLayoutInflater;

import java.util.List;

public class MonumentMapActivity extends MapActivity implements BubbleItemizedOverlay.OnBubbleClickListener {
	/**
	 * Extra and saved-state key under which the Monument is passed in and kept.
	 */
	public static final String MONUMENT = "monument";
	/**
	 * ACTIVATE_LOCATION_DIALOG and BUBBLE_DIALOG are dialog ids for showDialog and onCreateDialog.
	 */
	private static final int ACTIVATE_LOCATION_DIALOG = 1;
	/**
	 * ITINERARY and DESCRIPTION are positions in the bubble_clic_actions array, so sharing value 0
	 * with BUBBLE_DIALOG does not clash.
	 */
	private static final int ITINERARY = 0;
	private static final int DESCRIPTION = 1;
	private static final int BUBBLE_DIALOG = 0;

	private Monument monument;
	private MyBubbleItemizedOverlay itemizedOverlay;
	private MapController mapController;
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private List<Overlay> overlays;
	/**
	 * True while the map is centred on the monument, false after it moved to the user; changeFocus
	 * reads it to pick the next target.
	 */
	private boolean isMonumentFocused;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra(MonumentMapActivity.MONUMENT)){
			// An intent extra takes precedence over saved state.
			monument = (Monument) getIntent().getExtras().getSerializable(MONUMENT);
		} else {
			monument = (Monument) savedInstanceState.getSerializable(MONUMENT);
		}
		setContentView(R.layout.tracker_map_view);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(14);

		Drawable defaultMarker = getResources().getDrawable(R.drawable.red_pin);
		itemizedOverlay = new MyBubbleItemizedOverlay(defaultMarker, mapView);
		itemizedOverlay.setOnBubbleClickListener(this);
		// The monument must be added before getItem(0) below, which needs that item to exist.
		addGeoPoint(monument);

		// Create a new MylocationOverlay
		myLocationOverlay = new MyLocationOverlay(this, mapView);

		overlays = mapView.getOverlays();
		// Overlays draw in list order, so the user's location marker is painted over the pin.
		overlays.add(itemizedOverlay);
		overlays.add(myLocationOverlay);

		// direct focus to the itemized overlay
		isMonumentFocused = true;
		mapController.animateTo(itemizedOverlay.getItem(0).getPoint());

		LayoutInflater inflater = getLayoutInflater();
		// LayoutInflater.setFactory throws if a factory is already installed, hence the check.
		if (inflater.getFactory() == null) {
			LayoutInflater.Factory factory = new MyLayoutInflater(getLayoutInflater());
			inflater.setFactory(factory);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location fixes are requested only while the activity is visible; onPause turns them off.
		myLocationOverlay.enableMyLocation();
	}

 	@Override
	public void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	private void addGeoPoint(Monument m){
		// GeoPoint takes microdegrees: 48.8584 becomes 48858400, and the cast drops any remaining
		// fraction.
		int lat = (int) (m.getLatitude() * 1E6);
		int lon = (int) (m.getLongitude() * 1E6);
		GeoPoint point = new GeoPoint(lat,lon);
		String name = m.getName();
		OverlayItem overlayItem = new OverlayItem(point, name, m.getAddress());
		itemizedOverlay.addOverlayItem(overlayItem);
	}

	@Override
	public void onBubbleClick(BubbleOverlayView v, final int item) {
		// The bubble is hidden before the dialog opens; the dialog always concerns this.monument,
		// whatever item is passed.
		v.setVisibility(View.GONE);
		showDialog(BUBBLE_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and reused, so the title built here stays fixed
		// for the activity's life.
		Dialog dialog;
		String title;
		switch(id){
		case BUBBLE_DIALOG :
			title = getString(R.string.monument) + " " + monument.getName();
			dialog = new AlertDialog.Builder(MonumentMapActivity.this)
			.setTitle(title)
			.setItems(R.array.bubble_clic_actions, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int option) {
					switch(option){
					case ITINERARY :	
						final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						// check if at least one location provider is enabled
						List<String> providers = locationManager.getProviders(true);
						// getProviders(true) lists only enabled providers; with none, the user is
						// asked to turn location on instead of routing.
						if(providers.size() == 0){
							showDialog(ACTIVATE_LOCATION_DIALOG);
						}else{
							// until now, take the best best effort by default !
							final Criteria criteria = new Criteria();
							criteria.setAccuracy(Criteria.ACCURACY_FINE);

							// Best enabled provider for fine accuracy; its cached fix may be old,
							// or absent if it has none yet.
							String bestProvider = locationManager.getBestProvider(criteria, true);
							Location bestLocation = locationManager.getLastKnownLocation(bestProvider);
							// No fix yet: the user is asked to retry, as on the monuments map.
							if (bestLocation == null) {
								Toast.makeText(getApplicationContext(), "Waiting for your location. Try again in a few seconds", Toast.LENGTH_LONG).show();
								// This break leaves the option switch, so no directions open until
								// a fix exists.
								break;
							}

							double latStart = bestLocation.getLatitude();
							double longStart = bestLocation.getLongitude();
							// Start and destination are each written as latitude, an encoded
							// space, then longitude.
							String uri = "http://maps.google.com/maps?f=d&saddr="+latStart+"%20"+longStart+"&daddr="+monument.getLatitude()+"%20"+monument.getLongitude()+"&hl=fr";
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(intent);
						}
						break;
					case DESCRIPTION :
						Intent intent = new Intent(MonumentMapActivity.this, DetailMonumentActivity.class);
						intent.putExtra(MONUMENT, monument);
						startActivity(intent);
						break;
					default :
						break;
					}
				}
			})
			.create();
			break;
		case ACTIVATE_LOCATION_DIALOG :
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(MonumentMapActivity.this);
			dialog=
					builder.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.information)
					.setMessage(R.string.must_activate_your_position)
					.setPositiveButton(R.string.alert_dialog_yes , new DialogInterface.OnClickListener() {
						// when YES is clicked : open the location settings
						public void onClick(DialogInterface dialog, int whichButton) {
							// Opens the system location-source settings; afterwards the user must
							// pick the itinerary again.
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
						// when NO is clicked : do nothing
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
			break;
		// Unknown ids yield no dialog.
		default : dialog=null;
		}
		return dialog;
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean res = true;
		// Left and right both toggle focus and report the key as handled; other keys go to the
		// default handling.
		switch(keycode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			changeFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			changeFocus();
			break;
		default:
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}
	
	private void changeFocus(){
		System.out.println("focus?"+itemizedOverlay.getFocus());
		// The map moves to the user only when a fix is known; otherwise it re-centres on the pin
		// and focuses it. E.g. with no fix and isMonumentFocused true, it stays on the monument.
		if(isMonumentFocused && myLocationOverlay.getMyLocation() != null){
			mapController.animateTo(myLocationOverlay.getMyLocation());
			isMonumentFocused=false;
		}else{
			OverlayItem oI = itemizedOverlay.getItem(0);
			mapController.animateTo(oI.getPoint());
			itemizedOverlay.setFocus(oI);
			isMonumentFocused = true;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Stores the monument so onCreate can read it back when the intent carries none.
		outState.putSerializable(MONUMENT, monument);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
}
