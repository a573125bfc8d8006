/*
 * Shows the first route line of a stored route search result as a list of step instructions, with
 * a button that opens the same route on a map. The result type arrives as the "result_type" intent
 * extra: 0 reads the driving result, 1 the transit result and 2 the walking result, all from the
 * shared RouteResult holder. onCreate picks that route line, writes its total distance into a text
 * view, then attaches an adapter that lists one row per step. The route must be chosen before the
 * adapter is set, because the adapter reads mMyRoute for both its count and its rows.
 */
package universal.meeting.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

public class NavRouteListActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("NavRouteListActivity");
	ArrayList<Object> mMyTransitList = new ArrayList<Object>();
	/**
	 * First route line of the selected result; it stays null when resultType is not 0, 1 or 2.
	 */
	RouteLine mMyRoute;
	Button mMapBtn;
	ListView mListView;
	RouteListAdapter mListAdapter;
	/**
	 * 0 = driving, 1 = transit, 2 = walking; the same value is passed on to the map screen.
	 */
	int resultType;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_route_list);
		
		mListView=(ListView) findViewById(R.id.route_list);
		mMapBtn=(Button) findViewById(R.id.route_map_btn);
		TextView destv=(TextView) findViewById(R.id.distance_tv);
		// A missing extra defaults to 0, so the driving result is used.
		resultType=getIntent().getIntExtra("result_type", 0);
		mMapBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				clickViewMap();			
			}
			});
		int distance=0;
		if(resultType==0){
			// Expects RouteResult to already hold a driving result with at least one route line.
			mMyRoute=RouteResult.getInstance().mDrivingRouteResult.getRouteLines().get(0);
			distance=mMyRoute.getDistance();
			// Under 1000 m the whole metre count goes into the format string and " m" is appended
			// after it. From 1000 m up, kilometres get two truncated decimals: 12345 gives 12,
			// then 345/100 = 3 and 45/10 = 4, so "12.34 km".
			if(distance<1000){
				destv.setText(getString(R.string.nav_route_distance_str, distance)+" m");
			}else{
				StringBuffer sb=new StringBuffer();
				sb.append(""+distance/1000);
				sb.append(".");
				sb.append((distance%1000)/100);
				sb.append(((distance%1000)%100)/10);
				sb.append(" km");
				destv.setText(getString(R.string.nav_route_distance_str, sb.toString()));
			}
		}else if(resultType==1){
			mMyRoute=RouteResult.getInstance().mTransitRouteResult.getRouteLines().get(0);
			distance=mMyRoute.getDistance();
			if(distance<1000){
				destv.setText(getString(R.string.nav_route_distance_str, distance)+" m");
			}else{
				StringBuffer sb=new StringBuffer();
				sb.append(""+distance/1000);
				sb.append(".");
				sb.append((distance%1000)/100);
				sb.append(((distance%1000)%100)/10);
				sb.append(" km");
				destv.setText(getString(R.string.nav_route_distance_str, sb.toString()));
			}
			mMyRoute.getAllStep().size();
		}else if(resultType==2){
			mMyRoute=RouteResult.getInstance().mWalkingRouteResult.getRouteLines().get(0);
			distance=mMyRoute.getDistance();
			if(distance<1000){
				destv.setText(getString(R.string.nav_route_distance_str, distance)+" m");
			}else{
				StringBuffer sb=new StringBuffer();
				sb.append(""+distance/1000);
				sb.append(".");
				sb.append((distance%1000)/100);
				sb.append(((distance%1000)%100)/10);
				sb.append(" km");
				destv.setText(getString(R.string.nav_route_distance_str, sb.toString()));
			}
		}
		Button navbackbtn=(Button) findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);
		
		// Created only after mMyRoute is set, because getCount and getView read it.
		mListAdapter = new RouteListAdapter(this);
		mListView.setAdapter(mListAdapter);	
	}
	/**
	 * Passes the same result type so the map draws the same route that is listed here.
	 */
	private void clickViewMap(){
		Intent intent=new Intent(NavRouteListActivity.this,NavRouteMapActivity.class);
		intent.putExtra("result_type", resultType);
		startActivity(intent);
	}
	
	class RouteListAdapter extends BaseAdapter{
		private Context mContext;
		
		public RouteListAdapter(Context context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			// For an unknown type mMyRoute was never set, so this returns 0 and the list shows no
			// rows instead of reading a null route.
			if(resultType==0||resultType==2||resultType==1)
				return mMyRoute.getAllStep().size();
			else
				return 0;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@SuppressLint("ParserError")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				// A recycled row is reused; a new row is inflated only when none is offered.
				convertView= LayoutInflater.from(mContext).inflate(R.layout.nav_route_list_item, null);
			}
			TextView steptext=(TextView) convertView.findViewById(R.id.detail_text);
			
			if(resultType==0||resultType==2||resultType==1){
				// The step list is typed loosely here, so each step is cast by its runtime class
				// to read its instruction text.
				Object st=mMyRoute.getAllStep().get(position);
				if(st instanceof DrivingRouteLine.DrivingStep)
					steptext.setText(((DrivingRouteLine.DrivingStep)st).getInstructions());
				else if(st instanceof WalkingRouteLine.WalkingStep)
					steptext.setText(((WalkingRouteLine.WalkingStep)st).getInstructions());
				else if(st instanceof TransitRouteLine.TransitStep)
					steptext.setText(((TransitRouteLine.TransitStep)st).getInstructions());				
			}		
			return convertView;
		}
		
	}

}
