package com.velmerix.galnonex;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding service as the host gives it: Robolectric answers no synchronous name
 * lookup, so addresses are found in the places a test puts here.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

	public static final Map<String, double[]> places = new HashMap<String, double[]>();

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		double[] place = places.get(name);
		if (place != null && maxResults > 0) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(place[0]);
			address.setLongitude(place[1]);
			addresses.add(address);
		}
		return addresses;
	}
}
