/*
 * Stand-in for the Baidu location SDK's client (the SDK is not served by any registry): there is no GPS or cell data, so the
 * device's position is a setting, "lat,lng" or "lat,lng,locType" (61 GPS, the default; 161 network), read from the system
 * property location.fix or else the application's <meta-data android:name="location.fix">. Once started, it reports that
 * position on the main thread at once and then every scan span (when 1000 ms or more), as the SDK does; with no setting it
 * reports nothing, like a device without a fix.
 */
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			report();
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		mListeners.add(l);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	/** 0 when a report was asked for, 1 when the client is not started (the SDK's codes). */
	public int requestLocation() {
		// Only 0 and 1 come back here; the SDK also returns 2 when no listener is registered and 6
		// when requests come too close together.
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		String fix = System.getProperty("location.fix");
		if (fix == null) {
			try {
				Bundle meta = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				fix = meta == null ? null : meta.getString("location.fix");
			} catch (PackageManager.NameNotFoundException e) {
				fix = null;
			}
		}
		if (!mStarted || fix == null) {
			return;
		}
		String[] p = fix.split(",");
		BDLocation loc = new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
				p.length > 2 ? Integer.parseInt(p[2].trim()) : 61);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			l.onReceiveLocation(loc);
		}
	}
}
