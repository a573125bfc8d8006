/* Stand-in for the Baidu search SDK's reverse geocoding result (the SDK is not served by any registry): a point and its address. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final LatLng mLocation;
	private final String mAddress;
	private final AddressComponent mDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location, String address, String city) {
		mLocation = location;
		mAddress = address;
		mDetail.city = city;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mDetail;
	}
}
