/* Stand-in for the Baidu location SDK's position fix (the SDK is not served by any registry). */
package com.baidu.location;

import java.util.Locale;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final int mLocType;

	BDLocation(double latitude, double longitude, int locType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mLocType = locType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 61 is a GPS fix, 161 a network fix (coarser). */
	public int getLocType() {
		return mLocType;
	}

	public float getRadius() {
		// Fixed by fix type, unlike the SDK's estimate.
		return mLocType == 161 ? 100f : 10f;
	}

	/** The stand-in knows no cities. */
	public String getCity() {
		return "";
	}

	public String getAddrStr() {
		// A coordinate pair, not the SDK's street address.
		return String.format(Locale.US, "%.6f,%.6f", mLatitude, mLongitude);
	}

	public float getDerect() {
		return 0f;
	}
}
