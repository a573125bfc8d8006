/* Stand-in for the Baidu map SDK's location layer settings (the SDK is not served by any registry): FOLLOWING keeps the map on the device. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode locationMode;

	/** The stand-in draws the device as a plain dot: no heading, no custom marker. */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
	}
}
