/* Stand-in for the Baidu map SDK's engine manager (the SDK is not served by any registry): holds nothing. */
package com.baidu.mapapi;

public class BMapManager {
	public static void destroy() {
	}
}
