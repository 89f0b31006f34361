/*
 * Places one pin for the tourism office on a zoomable map. The office address is geocoded to a
 * single match, and the map zooms and animates to that point. If geocoding finds nothing or
 * throws, the map keeps its default view with an empty overlay.
 */
package com.velmerix.galnonex.application.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.velmerix.galnonex.R;
import com.velmerix.galnonex.data.objects.TourismOffice;
import com.velmerix.galnonex.ui.MyBubbleItemizedOverlay;

import java.util.List;

/**
 * Shows the tourism office given as "tourism_office" on the map, at the place its address
 * geocodes to.
 */
public class TourismOfficeMapActivity extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_map_view);
		TourismOffice office = (TourismOffice) getIntent().getSerializableExtra("tourism_office");

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MyBubbleItemizedOverlay itemizedOverlay = new MyBubbleItemizedOverlay(
				getResources().getDrawable(R.drawable.red_pin), mapView);
		mapView.getOverlays().add(itemizedOverlay);
		try {
			// Asking for at most one result keeps just the geocoder's first match.
			List<Address> addresses = new Geocoder(this).getFromLocationName(office.getOfficeAddress(), 1);
			if (!addresses.isEmpty()) {
				// GeoPoint takes microdegrees, so a latitude of 2.5 becomes 2500000 after the
				// multiply and the int cast.
				GeoPoint point = new GeoPoint((int) (addresses.get(0).getLatitude() * 1E6),
						(int) (addresses.get(0).getLongitude() * 1E6));
				itemizedOverlay.addOverlayItem(new OverlayItem(point, office.getName(), office.getOfficeAddress()));
				mapView.getController().setZoom(16);
				mapView.getController().animateTo(point);
			}
		} catch (Exception e) {
			// Geocoder I/O failures, and any other exception in this block, are only logged, so
			// the screen still opens.
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
