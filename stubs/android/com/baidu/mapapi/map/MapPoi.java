/* Stand-in for the Baidu map SDK's point of interest (the SDK is not served by any registry): the stand-in map has none to tap. */
package com.baidu.mapapi.map;

public class MapPoi {
}
