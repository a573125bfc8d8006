/* Stand-in for the Baidu map SDK's device position on the map (the SDK is not served by any registry). */
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float accuracy;

	MyLocationData(Builder b) {
		latitude = b.mLatitude;
		longitude = b.mLongitude;
		accuracy = b.mAccuracy;
	}

	public static class Builder {
		private double mLatitude, mLongitude;
		private float mAccuracy;

		public Builder latitude(double v) {
			mLatitude = v;
			return this;
		}

		public Builder longitude(double v) {
			mLongitude = v;
			return this;
		}

		public Builder accuracy(float v) {
			mAccuracy = v;
			return this;
		}

		/** The stand-in draws no heading. */
		public Builder direction(float v) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
