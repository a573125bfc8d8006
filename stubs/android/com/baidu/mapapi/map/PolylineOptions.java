/* Stand-in for the Baidu map SDK's line description (the SDK is not served by any registry). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay newOverlay() {
		Polyline p = new Polyline();
		p.points = mPoints;
		return p;
	}
}
