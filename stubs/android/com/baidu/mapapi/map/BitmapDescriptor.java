/* Stand-in for the Baidu map SDK's marker image (the SDK is not served by any registry): the drawable resource it was made from. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
