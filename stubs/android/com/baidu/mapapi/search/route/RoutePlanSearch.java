/*
 * Stand-in for the Baidu search SDK's route planner (the SDK is not served by any registry): it has no road data, so a route
 * is one straight step between the two ends with its great-circle length. An end given as a point is used as it is; an end
 * given as a place name is found only when the name is a point "lat,lng" (as the stand-in geocoder writes addresses),
 * otherwise the search answers RESULT_NOT_FOUND. Results come to the listener later on the main thread, as the SDK's do.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;
import java.util.Locale;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) {
		mListener = l;
	}

	public void destroy() {
		mListener = null;
	}

	public boolean drivingSearch(DrivingRoutePlanOption o) {
		LatLng a = find(o.from), b = find(o.to);
		final DrivingRouteResult r = new DrivingRouteResult(a == null || b == null ? null : Collections.singletonList(
				new DrivingRouteLine(RouteNode.location(a), RouteNode.location(b), metres(a, b),
						Collections.singletonList(new DrivingRouteLine.DrivingStep(text("Drive", a, b))))));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(r);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption o) {
		LatLng a = find(o.from), b = find(o.to);
		final TransitRouteResult r = new TransitRouteResult(a == null || b == null ? null : Collections.singletonList(
				new TransitRouteLine(RouteNode.location(a), RouteNode.location(b), metres(a, b),
						Collections.singletonList(new TransitRouteLine.TransitStep(text("Take transit in " + o.city, a, b))))));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetTransitRouteResult(r);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption o) {
		LatLng a = find(o.from), b = find(o.to);
		final WalkingRouteResult r = new WalkingRouteResult(a == null || b == null ? null : Collections.singletonList(
				new WalkingRouteLine(RouteNode.location(a), RouteNode.location(b), metres(a, b),
						Collections.singletonList(new WalkingRouteLine.WalkingStep(text("Walk", a, b))))));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetWalkingRouteResult(r);
				}
			}
		});
		return true;
	}

	private static LatLng find(PlanNode n) {
		if (n.location != null) {
			return n.location;
		}
		String[] p = n.name.split(",");
		try {
			return p.length == 2 ? new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int metres(LatLng a, LatLng b) {
		double f1 = Math.toRadians(a.latitude), f2 = Math.toRadians(b.latitude);
		double df = f2 - f1, dl = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static String text(String how, LatLng a, LatLng b) {
		return String.format(Locale.US, "%s %d m from %.6f,%.6f to %.6f,%.6f", how, metres(a, b), a.latitude, a.longitude,
				b.latitude, b.longitude);
	}
}
