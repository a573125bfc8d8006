/*
 * Lazily created process-wide holder for the latest driving, transit and walking route results.
 * The list and map screens read the first route line from it, and clearResult empties all three.
 */
package universal.meeting.nav;

import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class RouteResult {
	private static RouteResult instance=null;
	
	DrivingRouteResult mDrivingRouteResult;
	TransitRouteResult mTransitRouteResult;
	WalkingRouteResult mWalkingRouteResult;
	
	public static RouteResult getInstance(){
		if(instance==null){
			instance=new RouteResult();
		}
		return instance;
	}
	
	public void clearResult(){
		mDrivingRouteResult=null;
		mTransitRouteResult=null;
		mWalkingRouteResult=null;
	}
}
