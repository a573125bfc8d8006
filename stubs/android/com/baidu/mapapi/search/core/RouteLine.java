/* Stand-in for the Baidu search SDK's route line (the SDK is not served by any registry): its ends, length in metres and steps. */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final RouteNode mStarting;
	private final RouteNode mTerminal;
	private final int mDistance;
	private final List<T> mSteps;

	protected RouteLine(RouteNode starting, RouteNode terminal, int distance, List<T> steps) {
		mStarting = starting;
		mTerminal = terminal;
		mDistance = distance;
		mSteps = steps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public int getDistance() {
		return mDistance;
	}

	public List<T> getAllStep() {
		return mSteps;
	}
}
