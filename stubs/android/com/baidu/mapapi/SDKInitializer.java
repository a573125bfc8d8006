/* Stand-in for the Baidu map SDK's initializer (the SDK is not served by any registry): nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing, while the SDK's version must run before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
