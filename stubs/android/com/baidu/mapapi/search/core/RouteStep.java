/* Stand-in for the Baidu search SDK's route step (the SDK is not served by any registry): the step's instruction text. */
package com.baidu.mapapi.search.core;

public class RouteStep {
	protected final String instructions;

	protected RouteStep(String instructions) {
		this.instructions = instructions;
	}
}
