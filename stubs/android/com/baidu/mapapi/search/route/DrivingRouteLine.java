/* Stand-in for the Baidu search SDK's driving route line (the SDK is not served by any registry). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions) {
			super(instructions);
		}

		public String getInstructions() {
			return instructions;
		}
	}

	DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, List<DrivingStep> steps) {
		super(starting, terminal, distance, steps);
	}
}
