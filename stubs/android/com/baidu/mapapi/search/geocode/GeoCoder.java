/*
 * Stand-in for the Baidu search SDK's geocoder (the SDK is not served by any registry): it has no map data, so the address of
 * a point is made from its coordinates ("39.915000,116.404000", which the route search reads back as a place) and its city
 * is unknown (""). The result comes to the listener later on the main thread, as the SDK's does.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
		mListener = l;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult(option.location,
				String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude), "");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(r);
				}
			}
		});
		return true;
	}
}
