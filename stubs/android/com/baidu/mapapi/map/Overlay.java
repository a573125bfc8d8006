/* Stand-in for the Baidu map SDK's overlay (the SDK is not served by any registry): something drawn on the map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;
}
