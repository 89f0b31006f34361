/*
 * Shows a list of monuments as pin markers on a map, next to a marker for the device's own
 * position, and lets the user act on a tapped marker. onCreate picks the list from one of several
 * sources and registers with TrackerControlActivity for updates. onResume and onMonumentsDetected
 * then rebuild the markers from that list in list order, so a marker's index is the monument's
 * index in the list. Tapping a bubble stores the monument in selectedMonument and opens a dialog
 * offering directions or a description page.
 */
package com.velmerix.galnonex.application.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity in which monuments are displayed on a map
 */
public class TrackerMapActivity extends MapActivity implements TrackerControlActivity.MonumentDetectedListener, 
															   BubbleItemizedOverlay.OnBubbleClickListener
{
	/**
	 * Positions of the entries in R.array.bubble_clic_actions, matched against the "which"
	 * argument of the bubble dialog's item listener.
	 */
	private static final int ITINERARY = 0;
	private static final int DESCRIPTION = 1;
    /**
     * Dialog id given to showDialog; it must differ from BUBBLE_DIALOG (0), since onCreateDialog
     * and onPrepareDialog switch on these ids.
     */
    private static final int ACTIVATE_LOCATION_DIALOG = 1;
	private static final String MONUMENTS = "monuments";
	private static final int BUBBLE_DIALOG = 0;
	
	/** List of available monuments */
	private ArrayList<Monument> monuments;
	
	/* Maximum number of monuments shown on the map */
	private static int maxMonuments = 250;
	
	/* For bubble dialog */
	private Monument selectedMonument;
	
	/* Map parameters */
	private MapView mapView;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Holds one marker per shown monument; it is emptied and refilled on every redraw, and its
	 * item order follows the monuments list.
	 */
	private MyBubbleItemizedOverlay itemizedOverlay;
	private List<Overlay> overlays;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("MAP", "AcitivyStart");
		// With the RESEARCH extra the list is either the search results serialized under
		// "MONUMENTS" (fromSearch true) or every monument from HomeActivity. Without it, the list
		// last detected by TrackerControlActivity is used, falling back to the intent extra under
		// MONUMENTS. onResume reads its size, so the chosen list must not be null.
		if(getIntent().hasExtra("RESEARCH")){
			Log.w("MAP", "RESEARCH");

			if ( getIntent().getBooleanExtra("fromSearch",false) )
			{
				monuments= (ArrayList<Monument>) getIntent().getSerializableExtra("MONUMENTS");
				Log.w("MAP", "fromSearch "+ monuments.size());
			}
			else
			{
				System.gc();
				Log.w("monuments","banque");
				monuments = HomeActivity.getAllMonuments();
				Log.w("monuments",monuments.size()+"");
			}
			
		}
		else
		{
			if (TrackerControlActivity.getMonumentsdetected()!=null)
			{
				Log.w("MAP", "mon != nul");
				monuments = TrackerControlActivity.getMonumentsdetected();
			}
			else
			{
				monuments  = (ArrayList<Monument>) getIntent().getSerializableExtra(MONUMENTS);			
				Log.w("MAP", "MON == null");
			}
		}
		
		
		setContentView(R.layout.tracker_map_view);

		
		// initialize map controller parameters
		mapView = (MapView)findViewById(R.id.mapview);    
        mapView.setSatellite(false);
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
         
        // initialize overlays
        Drawable defaultMarker = getResources().getDrawable(R.drawable.red_pin);
        // Markers use the red pin drawable, and bubble taps come back to this activity through
        // onBubbleClick.
        itemizedOverlay = new MyBubbleItemizedOverlay(defaultMarker, mapView);
        itemizedOverlay.setOnBubbleClickListener(this);
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		overlays = mapView.getOverlays();
		overlays.add(myLocationOverlay);
		overlays.add(itemizedOverlay);


		// ask to the TrackerControl Activity for monuments updates
		TrackerControlActivity.requestMonumentsDetectedUpdates(this);
		
		// Set the layout factory to the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        // setFactory may be called only once per inflater, so a factory is installed only when
        // none is set yet.
        if (inflater.getFactory() == null)
        {
            LayoutInflater.Factory factory =  new MyLayoutInflater(getLayoutInflater());
            inflater.setFactory(factory);
        }
	}
	
	@Override
	public void onResume()
	{
		Log.e("MAP", "OnResume");
		super.onResume();
		
		// The own-position marker is updated only between here and onPause, which calls
		// disableMyLocation.
		myLocationOverlay.enableMyLocation();
		// Clearing first keeps a return to the activity from duplicating markers; at most
		// maxMonuments are added, e.g. a list of 400 shows its first 250.
		itemizedOverlay.clear();
		
		Log.i("MonumentRESUME", monuments.size()+"");
		
		//adding monuments as overlays
		for (int i=0; i<monuments.size() && i<maxMonuments;i++)
		{
			addGeoPoint(monuments.get(i));
		}
		

		// Zoom is reset to 14 on each resume. The size check keeps getItem(0) from running on an
		// empty overlay; otherwise the first marker gets focus and the map moves to the average
		// marker position.
		mapController.setZoom(14);
		if (monuments.size()!=0)
		{
			itemizedOverlay.setFocus(itemizedOverlay.getItem(0));
			mapController.animateTo(getCenter());
		}
	}
	
	
	/**
	 * @return the average position of all markers, to center the map
	 */
	private GeoPoint getCenter()
	{
		Log.e("MAP", "getCenter");
		// Each coordinate is divided by the marker count before it is added, in integer
		// microdegrees, so the sum stays within int. For example, latitudes 48,000,000 and
		// 48,100,000 with 2 markers give 24,000,000 + 24,050,000 = 48,050,000. With no markers the
		// loop is skipped and (0, 0) is returned.
		int lat=0, lon=0;
		
		for (int i=0; i<itemizedOverlay.size(); i++)
		{
			lat += itemizedOverlay.getItem(i).getPoint().getLatitudeE6() / (itemizedOverlay.size()); 
			lon += itemizedOverlay.getItem(i).getPoint().getLongitudeE6() / (itemizedOverlay.size()) ;
		}
		return new GeoPoint(lat, lon);
	}
	
	
	@Override
	public void onPause()
	{
		Log.e("MAP", "onPause");
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the registration made in onCreate.
		TrackerControlActivity.removeMonumentsDetectedUpdates(this);
	}
	
	
	/**
	 * Transform a monument's location to a GeoPoint, create the corresponding OverlayItem and add it to the mapoverlays list
	 * @param monument to add
	 */
	private void addGeoPoint(Monument monument)
	{
        // Degrees are scaled to integer microdegrees for GeoPoint, and the cast truncates toward
        // zero, e.g. 48.5 becomes 48500000 and -1.25 becomes -1250000.
        int lat = (int)(monument.getLatitude() * 1E6);
        int lon = (int)(monument.getLongitude() * 1E6); 
          
        GeoPoint gp = new GeoPoint(lat,lon);
        String title = monument.getName();
        OverlayItem point = new OverlayItem(gp, title , monument.getAddress());
		itemizedOverlay.addOverlayItem(point);
	}
	
	
	/**
	 * Called when TrackerControl Activity has created a new list of detected monument
	 */
	public void onMonumentsDetected(ArrayList<Monument> monuments, int radius)
	{
		Log.e("MAP", "OnMonumentDetected");
		this.monuments = monuments;
		// Markers follow the list even under a dialog, so a bubble always indexes this list.
		updateMap();
		
	}


	/**
	 * Update map at each change of monuments list
	 */
	private void updateMap()
	{
		Log.e("MAP", "UpdateMap");
		// Same rebuild as onResume, but zoom, focus and map position are left alone, so a new
		// detection does not move the current view.
		itemizedOverlay.clear();
		
		
		Log.i("MonumentUPDATE", monuments.size()+"");
		//adding monuments as overlays
		for (int i=0; i<monuments.size() && i<maxMonuments;i++)
		{
			addGeoPoint(monuments.get(i));
		}
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.e("MAP", "OnKeyDown");
		boolean ret = true;
		// Left and right cycle the marker focus with wrap-around; any other key, or any key while
		// the list is empty, goes to the default handling.
		if (monuments.size() != 0)
		{
			switch (keyCode){
			
			case KeyEvent.KEYCODE_DPAD_LEFT :
				
				// A last focused index of -1 gives -2 and selects the first marker, while index 0
				// gives -1 and wraps to the last, e.g. index 4 when there are 5 markers.
				int backIndex = itemizedOverlay.getLastFocusedIndex() -1;
				if (backIndex == -2)
				{
					backIndex = 0;
				}
				else if (backIndex  == -1)
				{
					backIndex = itemizedOverlay.size()-1;
				}
				itemizedOverlay.setFocus(itemizedOverlay.getItem(backIndex) );
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				// Stepping past the last marker wraps to the first: with 5 markers, a last index
				// of 4 gives 5, which becomes 0.
				int nextIndex = itemizedOverlay.getLastFocusedIndex() +1;
				if (nextIndex == itemizedOverlay.size() )
				{
					nextIndex = 0;
				}
				itemizedOverlay.setFocus(itemizedOverlay.getItem(nextIndex) );
				break;
				
			default:
				ret = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	
	public void onBubbleClick(BubbleOverlayView v, int index)
	{
		// The tapped bubble is hidden before the dialog opens. index equals the monument's
		// position in monuments because markers are added in list order from 0.
		v.setVisibility(View.GONE);
		selectedMonument = monuments.get(index);
		showDialog(BUBBLE_DIALOG);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Log.i(this.getClass().getSimpleName(),"onCreateDialog("+id+")");
	    AlertDialog dialog = null;
		switch (id)
	    {
	        case BUBBLE_DIALOG:
		        
	        	// onCreateDialog runs only the first time an id is shown; later showDialog calls
	        	// reuse this dialog, so onPrepareDialog resets the title.
	        	String mTitle = getString(R.string.monument)+" "+selectedMonument.getName();
	        	AlertDialog.Builder builder = new AlertDialog
	        									.Builder(this)
	        									.setTitle(mTitle)
	        									.setItems(R.array.bubble_clic_actions,
								        					  new 
								        							DialogInterface
								        								.OnClickListener() {
								        					

																		/**
																		 * Open Itinerary or Monument information
															 			 * according to the user choice. 
															 			 */
																		public void onClick(
																				DialogInterface dialog,
																				int which) 
																		{
																			switch (which) {
																			case ITINERARY:

																				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
																				
																				// With no enabled provider the user is asked to turn
																				// location on; otherwise the last known fix of the
																				// best enabled fine-accuracy provider is the route's
																				// start.
																				List<String> list = locationManager.getProviders(true);
																				
																				if (list.size() == 0)
																					showDialog(ACTIVATE_LOCATION_DIALOG);
																				else {
																					Criteria c = new Criteria();
																					c.setAccuracy(Criteria.ACCURACY_FINE);
																					String provider = locationManager.getBestProvider(c,true);
																					Location loc = locationManager.getLastKnownLocation(provider);
																					if (loc != null) {
																						double departureLatitude = loc.getLatitude();
																						double departureLongitude = loc.getLongitude();

																						// Start and destination are each written as
																						// "latitude%20longitude", and the URL is opened by
																						// whatever app handles ACTION_VIEW.
																						String url = "http://maps.google.com/maps?f=d&saddr="
																								+ departureLatitude
																								+ "%20"
																								+ departureLongitude
																								+ "&daddr="
																								+ selectedMonument
																										.getLatitude()
																								+ "%20"
																								+ selectedMonument.getLongitude()
																								+ "&hl=fr";

																						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
																						startActivity(intent);
																					} else {
																						// A null fix means no location is known yet, so the
																						// user is told to retry instead of being given a
																						// route.
																						Toast
																								.makeText(
																										getApplicationContext(),
																										"Waiting for your location. Try again in a few seconds",
																										Toast.LENGTH_LONG)
																								.show();
																						Log
																								.w("Loc",
																										"null");
																					}
																				}
																				break;

																			case DESCRIPTION:
																				Intent intent = new Intent(TrackerMapActivity.this,DetailMonumentActivity.class);
																				intent.putExtra("monument",selectedMonument);

																				startActivity(intent);
																				break;

																			default:
																				break;
																			}
																		}
																		
																	});
				dialog =  builder.create();
				break;
			case ACTIVATE_LOCATION_DIALOG:
				// Yes opens the system location settings; No only closes the dialog.
				dialog = new AlertDialog.Builder(this)
												.setIcon(android.R.drawable.ic_dialog_info)
												.setTitle(R.string.information)
												.setMessage(R.string.must_activate_your_position)
												.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() 
												{
													public void onClick(DialogInterface dialog, int whichButton)
													{

														Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
														startActivity(intent);
													}
												})
												.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() 
												{
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// User clicked Cancel
													}
												})
												.create();
				break;
				
			default:
				break;				
	    }
	        return dialog;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
	        case BUBBLE_DIALOG:
	        	// Renames the reused dialog after the monument from the latest bubble tap.
	        	String mTitle = getString(R.string.monument)+" "+selectedMonument.getName();
	        	((AlertDialog) dialog).setTitle(mTitle);
	            break;
	        default:
	            break;
        }
    }
	
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The current list, including any update from onMonumentsDetected, is stored as a
		// Serializable under MONUMENTS.
		outState.putSerializable(MONUMENTS, monuments);
	}
	

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
}
