/*
 * Stand-in for the route overlays of the Baidu map SDK's sample code (com.baidu.mapapi.overlayutil, not served by any
 * registry): draws a route line as a line through its ends with a marker at each end, and fits the map to it.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private List<LatLng> mPoints;

	OverlayManager(BaiduMap map) {
		mBaiduMap = map;
	}

	void setLine(RouteLine<?> line) {
		mPoints = line == null ? null : Arrays.asList(line.getStarting().getLocation(), line.getTerminal().getLocation());
	}

	/**
	 * Calling addToMap twice in this stub draws the route a second time and keeps both sets of
	 * overlays, while the SDK sample's addToMap first removes the overlays it added before.
	 */
	public final void addToMap() {
		if (mPoints == null) {
			return;
		}
		mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(mPoints)));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(0)).title("Start")));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(mPoints.size() - 1)).title("End")));
	}

	public void zoomToSpan() {
		if (mPoints == null) {
			return;
		}
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng p : mPoints) {
			b.include(p);
		}
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
	}

	/** A tap on one of this route's end markers is taken (the stand-in has no step pop-ups to show). */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlays.contains(marker);
	}
}
