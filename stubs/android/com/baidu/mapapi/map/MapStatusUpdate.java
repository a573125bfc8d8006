/* Stand-in for the Baidu map SDK's camera change (the SDK is not served by any registry): a new centre, zoom level or box to fit. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	LatLng target;
	Float zoom;
	LatLngBounds bounds;
}
