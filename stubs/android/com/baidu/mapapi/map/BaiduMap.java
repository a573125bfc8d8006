/*
 * Stand-in for the Baidu map SDK's map controller (the SDK is not served by any registry): keeps the centre, zoom level,
 * overlays and device position that its MapView draws, and passes taps on the map to the listeners.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	private final MapView mView;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MyLocationData location;
	boolean locationEnabled;
	private MyLocationConfiguration mLocationConfig;
	OnMapClickListener clickListener;
	OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	/** The stand-in has no traffic data to show. */
	public void setTrafficEnabled(boolean enabled) {
	}

	/**
	 * Jumps to the new state at once, whereas the SDK animates the camera.
	 */
	public void animateMapStatus(MapStatusUpdate u) {
		if (u.bounds != null) {
			center = new LatLng((u.bounds.northeast.latitude + u.bounds.southwest.latitude) / 2,
					(u.bounds.northeast.longitude + u.bounds.southwest.longitude) / 2);
			zoom = mView.zoomToFit(u.bounds);
		}
		if (u.target != null) {
			center = u.target;
		}
		if (u.zoom != null) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, u.zoom));
		}
		changed();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	public void setMyLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
		changed();
	}

	public void setMyLocationData(MyLocationData data) {
		location = data;
		// Only FOLLOWING recentres here; the SDK's COMPASS mode also keeps the device in the
		// centre.
		if (mLocationConfig != null && mLocationConfig.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			center = new LatLng(data.latitude, data.longitude);
		}
		changed();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.map = this;
		overlays.add(o);
		changed();
		return o;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		clickListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	void changed() {
		mView.changed();
	}
}
