/* Stand-in for the Baidu map SDK's marker (the SDK is not served by any registry): an icon (or a dot) and a title at a point. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	String title;

	public void setPosition(LatLng position) {
		this.position = position;
		map.changed();
	}

	public void setTitle(String title) {
		this.title = title;
		map.changed();
	}
}
