/* Stand-in for the Baidu map SDK's line overlay (the SDK is not served by any registry): a route drawn through its points. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	List<LatLng> points;
}
