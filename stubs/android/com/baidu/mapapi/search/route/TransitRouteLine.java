/* Stand-in for the Baidu search SDK's transit route line (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep extends RouteStep {
		TransitStep(String instructions) {
			super(instructions);
		}

		public String getInstructions() {
			return instructions;
		}
	}

	TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, List<TransitStep> steps) {
		super(starting, terminal, distance, steps);
	}
}
