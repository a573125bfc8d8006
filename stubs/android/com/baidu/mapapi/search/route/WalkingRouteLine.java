/* Stand-in for the Baidu search SDK's walking route line (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions) {
			super(instructions);
		}

		public String getInstructions() {
			return instructions;
		}
	}

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, List<WalkingStep> steps) {
		super(starting, terminal, distance, steps);
	}
}
