/* Stand-in for the Baidu location SDK's client settings (the SDK is not served by any registry): only the report interval matters here. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** The stand-in has no GPS to open. */
	public void setOpenGps(boolean open) {
	}

	/** Positions are reported in the coordinates of the setting, whatever type is asked for. */
	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}
}
