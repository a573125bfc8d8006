/* Stand-in for the Baidu search SDK's transit route result (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
	private List<TransitRouteLine> mLines;

	TransitRouteResult(List<TransitRouteLine> lines) {
		mLines = lines;
		if (lines == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public List<TransitRouteLine> getRouteLines() {
		return mLines;
	}
}
