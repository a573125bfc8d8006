/*
 * Draws the first route line of a stored route search result on a map view. onCreate sets an
 * initial zoom level and then posts the "result_type" extra as a message delayed by 500 ms. The
 * handler uses that value to choose the driving (0), transit (1) or walking (2) overlay. The
 * activity's pause, resume and destroy calls are forwarded to the map view.
 */
package universal.meeting.nav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

/**
 * Lifecycle calls are passed on to the MapView so it can pause, resume and release along with the
 * activity.
 */
public class NavRouteMapActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("NavRouteMapActivity");
	MapView mMapView=null;
	BaiduMap map=null;
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_route_layout);
		Button navbackbtn=(Button) findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);
		mMapView=(MapView) findViewById(R.id.mapView);
		map=mMapView.getMap();
		mMapView.showZoomControls(true);
		// Starting zoom; zoomToSpan in the handler later fits the view to the route.
		MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(10);
		map.animateMapStatus(msu);
		
		int type=getIntent().getIntExtra("result_type",0);
		// The message code is the result type itself, so an unknown type matches no case and draws
		// nothing.
		h.sendEmptyMessageDelayed(type, 500);
	}


	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Built by a field initializer, so it already exists when onCreate posts to it; it is bound to
	 * the main thread's looper.
	 */
	Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Each case draws only when that result exists; it still expects at least one
				// route line in it.
				if(RouteResult.getInstance().mDrivingRouteResult!=null){
					DrivingRouteOverlay overlay=new DrivingRouteOverlay(map);
					// The overlay also handles marker clicks on the map.
					map.setOnMarkerClickListener(overlay);
					overlay.setData(RouteResult.getInstance().mDrivingRouteResult.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
				break;
			case 1:
				if(RouteResult.getInstance().mTransitRouteResult!=null){
					TransitRouteOverlay overlay=new TransitRouteOverlay(map);
					map.setOnMarkerClickListener(overlay);
					overlay.setData(RouteResult.getInstance().mTransitRouteResult.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
				break;
			case 2:
				if(RouteResult.getInstance().mWalkingRouteResult!=null){
					WalkingRouteOverlay overlay=new WalkingRouteOverlay(map);			
					map.setOnMarkerClickListener(overlay);
					overlay.setData(RouteResult.getInstance().mWalkingRouteResult.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
				break;
			}	
		}
	};
}
