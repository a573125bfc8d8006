/* Stand-in for the Baidu search SDK's driving route result (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private List<DrivingRouteLine> mLines;

	DrivingRouteResult(List<DrivingRouteLine> lines) {
		mLines = lines;
		if (lines == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
