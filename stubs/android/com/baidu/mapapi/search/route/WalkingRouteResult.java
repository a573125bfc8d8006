/* Stand-in for the Baidu search SDK's walking route result (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private List<WalkingRouteLine> mLines;

	WalkingRouteResult(List<WalkingRouteLine> lines) {
		mLines = lines;
		if (lines == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mLines;
	}
}
