/*
 * Checks a user in at a place by location. The target's coordinates, radius and sign id come from
 * the launching intent, and the target is drawn as a marker on a Baidu map while location updates
 * start. The first fix is compared against the target using a flat distance approximation, and if
 * it is close enough a check-in GET request is sent, with a dialog built from its JSON reply. A
 * one-shot 10-second timer posts to the handler, so a failure dialog appears if no fix arrived in
 * time. The result code set on back press reports success only after the server confirms it.
 */
package universal.meeting.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.nav.NavLocationPoint;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.view.CustomerDialog;

public class SignActivityAddress extends AnayzerActivity{
	private static final MyLogger sLog = MyLogger.getLogger("SignActivityAddress");

	private int					mSignId = 0;
	/**
	 * Overwritten in onCreate from the intent; a missing extra gives 0, as do the coordinate
	 * extras.
	 */
	private int					mRadius = 50;
	private double				mAimLatitude = 39.902417;
	private double				mAimLongitude = 116.357368;
	/**
	 * Cleared by whichever runs first, the first fix or the timeout, so only one of them ever
	 * acts.
	 */
	private boolean				isFirstTimeLocationUpdated = true;
	/**
	 * True while a check-in request is in flight; cleared in the task's onCancelled or
	 * onPostExecute, so a second request cannot start meanwhile.
	 */
	private boolean				mIsLocked = false;
	
	private AddressGetTask		mAddressGetTask;
	
	private View				mLoadingView;
	private View 				mLoadFailView;
	/**
	 * Extra metres of tolerance added to mRadius: 0, or LOACTION_EXTENDL_RADIUS when the first fix
	 * has location type 161.
	 */
	private int				mExtendRadius = 0;
	private int 				LOACTION_EXTENDL_RADIUS= 200;

	/**
	 * Result codes handed to setResult in onBackPressed; LocationSignResult moves to
	 * LocationSignSucc only when the server reply has succ true.
	 */
	public static int LocationSignfail = 0;
	public static	int LocationSignSucc = 1;
	private int				LocationSignResult = LocationSignfail;

	// 定位图层
	BaiduMap				mBaiduMap;
	MapView					mMapView;
	private NavLocationPoint mMylocation;
	LocationClient 			mLocClient;
	public MyLocationListenner mLocationListener;
	
	/**
	 * True between onResume and onPause; the handler drops timeout messages while it is false.
	 */
	private boolean				mIsRunning = false;
	private Timer				LocateTimer = new Timer();
	private Timer				ToastLoopTimer = new Timer();
	
	/*
	 * When map cannot update, show error message, 10s
	 */
	Handler handler = new Handler() {
		// Runs on the main thread, where dialogs can be shown; what 1 is the timeout posted by
		// LocateTask.
		public void handleMessage(Message msg) {
	    	if (mIsRunning) {
		        switch (msg.what) {
		        case 1: 
		        	
		        	cantLocateMe();
		            break;
		        }
		        super.handleMessage(msg);
	    	}
		}
	};
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message instead of touching views.
	 */
	TimerTask LocateTask = new TimerTask() {
	public void run() {
		  Message message = new Message();
		  message.what = 1;
		  handler.sendMessage(message);
		  }
	 };
	
	 /**
	  * Acts only if no fix has been handled yet: it shows the failure dialog, stops location
	  * updates and clears the flag, so a later fix only moves the map dot and never sends a
	  * check-in.
	  */
	 void cantLocateMe()
	 {
	 	sLog.d("-----------------cantLocateMe");	 	
		    
		if(isFirstTimeLocationUpdated)
		{			
			dialogTitleMessage(R.string.sign_fail_btn_str,R.string.sign_local_address_not_update_str);
			if(mLocClient!=null)
				mLocClient.stop();		
			
			isFirstTimeLocationUpdated = false;
			if(LocateTimer != null){
				LocateTimer.cancel();
				LocateTimer = null;
			}
		}
	
	 }	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		sLog.d("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_address);
		setBackButton((View)findViewById(R.id.nav_back_btn));

		mMapView = (MapView) findViewById(R.id.sign_map_view);
		mLoadingView = findViewById(R.id.sign_layout_loading);
		mLoadFailView = findViewById(R.id.sign_layout_loading_failed);

		
		// Assumes the intent carries extras; getExtras returning null would fail here.
		Bundle tBundle = getIntent().getExtras();
		mSignId = tBundle.getInt("signId");
		mRadius = tBundle.getInt("signAddressRadius");
		mAimLatitude = tBundle.getDouble("signAddressLat");
		mAimLongitude = tBundle.getDouble("signAddressLon");
			
		// The 10-second timeout starts before the map and location client exist.
		LocateTimer.schedule(LocateTask, 10000);
		
		InitMapView();
	}
	private void InitMapView() {
		if(mMapView != null) {	
			mMapView.showZoomControls(true);
			// Assumes the zoom controls are the map view's third child; any other child type makes
			// this cast throw.
			ZoomControls zoom = (ZoomControls) mMapView.getChildAt(2);
			zoom.setPadding(0, 0, 18, 0);
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setTrafficEnabled(false);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));
			MyLocationConfiguration tData = 
					new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING,true,null);
			mBaiduMap.setMyLocationConfigeration(tData);
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 定位初始化
			mLocationListener = new MyLocationListenner();	
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(mLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// Fixes come back in bd09ll and are compared directly with the intent's target, so the
			// target must use the same coordinate system.
			option.setCoorType("bd09ll");
			// Requests a new fix every 6000 ms; only the first one drives the check-in.
			option.setScanSpan(6000);			
			mLocClient.setLocOption(option);
			mLocClient.start();
			LatLng tAimPoint = new LatLng(mAimLatitude, mAimLongitude);
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.destination);
			MarkerOptions ooA = new MarkerOptions().position(tAimPoint).icon(bdA);
			mBaiduMap.addOverlay(ooA);
		}
	}
	/**
	 * Called once, from the first fix, after mMylocation.locData is set. Double.MIN_VALUE in
	 * either coordinate is treated here as no usable fix. The distance is truncated before
	 * comparing: for example, 249.9 m with radius 50 plus an extension of 200 gives 249 <= 250, so
	 * the request is sent.
	 */
	void AfterLocationUpdateFirstTime() {
		sLog.d("Coordinates are " + mAimLongitude + " " + mAimLatitude + " " + mMylocation.locData.longitude +" " + mMylocation.locData.latitude);
		if((mMylocation.locData.longitude != Double.MIN_VALUE)
				&& (mMylocation.locData.latitude != Double.MIN_VALUE)) {
			double tDistance = GetShortDistance(mAimLongitude, mAimLatitude,
					mMylocation.locData.longitude, mMylocation.locData.latitude);
			sLog.d("Distance is " + tDistance + " Radius is " + (mRadius + mExtendRadius));
			if ((int)tDistance <= mRadius + mExtendRadius) {
				String targetURL = URLHandler.getReqeust("locationcheckin2", "checkinid", String.valueOf(mSignId));
				ActionAddressGetTask(targetURL);
			}
			else{
				dialogTitleMessage(R.string.sign_fail_btn_str,R.string.sign_address_fail_btn_str);
			}
		} else {
			dialogTitleMessage(R.string.sign_fail_btn_str,R.string.sign_local_address_not_update_str);
		}
	}
	
	private void ShowLoadingView() {	
		if(mLoadFailView != null)
			mLoadFailView.setVisibility(View.GONE);
		if(mLoadingView != null)
			mLoadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Flat-earth approximation: the east-west span uses the cosine of the first point's latitude,
	 * and the north-south span uses the latitude difference, joined by Pythagoras. A longitude
	 * difference beyond ±π is wrapped; the sign does not matter because it is squared. Example: a
	 * latitude difference of 0.001° gives 6370693.5 × 0.01745329252 × 0.001 ≈ 111.19 m.
	 */
	public double GetShortDistance (double lon1, double lat1, double lon2, double lat2){
		double DEF_PI = 3.14159265359; // PI
        double DEF_2PI= 6.28318530712; // 2*PI
         double DEF_PI180= 0.01745329252; // PI/180.0
        double  DEF_R =6370693.5; // radius of earth
		
      double ew1, ns1, ew2, ns2;
      double dx, dy, dew;
      double distance;
      // 角度转换为弧度
      ew1 = lon1 * DEF_PI180;
      ns1 = lat1 * DEF_PI180;
      ew2 = lon2 * DEF_PI180;
      ns2 = lat2 * DEF_PI180;
      // 经度差
      dew = ew1 - ew2;
      // 若跨东经和西经180 度，进行调整
      if (dew > DEF_PI)
           dew = DEF_2PI - dew;
      else if (dew < -DEF_PI)
           dew = DEF_2PI + dew;
      dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
      dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
      // 勾股定理求斜边长
      distance = Math.sqrt(dx * dx + dy * dy);
      return distance;
		}
	/**
	 * Ignored while a request is already running; shows the loading view before the task starts.
	 */
	private void ActionAddressGetTask(String getString) {
		if(!mIsLocked){
			ShowLoadingView();
			mAddressGetTask = new AddressGetTask();
			mAddressGetTask.setTaskName("ActionAddressGetTask");
		    mAddressGetTask.execute(getString);
			sLog.d("REQ: " + getString);
			mIsLocked = true;
		}
	}
	
	/**
	 * Cancelling the task makes its onPostExecute skip all UI work.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sLog.d("onDestroy");
		if(mAddressGetTask != null) {
			mAddressGetTask.cancel(true);
			mAddressGetTask = null;
		}
		 if (mLocClient != null){
			 mLocClient.stop();
		 }
		 if(mMapView != null) {
			 mMapView.onDestroy();
		 }
	}
	
	/**
	 * The timeout timer is cancelled and nulled here and is not rescheduled on resume. The
	 * location client and the map's location layer are stopped to match the restart in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(LocateTimer != null) {	
			LocateTimer.cancel();
			LocateTimer = null;
		}
		
		if(ToastLoopTimer != null) {	
			ToastLoopTimer.cancel();
			ToastLoopTimer = null;
		}
		
		if(mMapView != null) {	
			mMapView.onPause();
		}
		
		if (mLocClient != null){
			mLocClient.stop();
		}
		
		mBaiduMap.setMyLocationEnabled(false);		
		mIsRunning = false;	
		sLog.d("onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		if(mMapView != null) {	
			mMapView.onResume();
		}
		
		if (mLocClient != null){
			mLocClient.start();
		}	
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(true);
		}
		mIsRunning = true;
		sLog.d("onResume");
	}
	
	/**
	 * Carries LocationSignResult back to the caller; no payload goes in the Intent.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();		
		setResult(LocationSignResult,data);
		super.onBackPressed();
		finish();		
	}
	/**
	 * Title-only variant, used for the success dialog; OK just dismisses it.
	 */
	protected void dialogTitle(int values){
		final View dialogView=LayoutInflater.from(SignActivityAddress.this).inflate(R.layout.sign_address_dialog, null);
		((TextView)dialogView.findViewById(R.id.dialog_title)).setText(values);
		final CustomerDialog updatedialog=new CustomerDialog(SignActivityAddress.this,R.style.Theme_CustomDialog);
		updatedialog.setContentView(dialogView);
		dialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updatedialog.dismiss();
			}
		});
		updatedialog.show();
	}
	/**
	 * Takes the message as a string resource id; used for local failures (too far away, or no
	 * fix).
	 */
	protected void dialogTitleMessage(int values,int Message)
	{
		final View dialogView=LayoutInflater.from(SignActivityAddress.this).inflate(R.layout.sign_address_dialog, null);
		((TextView)dialogView.findViewById(R.id.dialog_title)).setText(values);
		((TextView)dialogView.findViewById(R.id.dialog_message)).setText(Message);
		((TextView)dialogView.findViewById(R.id.dialog_message)).setVisibility(View.VISIBLE);
		final CustomerDialog updatedialog=new CustomerDialog(SignActivityAddress.this,R.style.Theme_CustomDialog);
		updatedialog.setContentView(dialogView);
		dialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updatedialog.dismiss();
			}
		});
		updatedialog.show();
	}
	/**
	 * Takes the message as text; used to show the server's reason on a failed check-in.
	 */
	protected void dialogTitleMessage(int values,String Message)
	{
		final View dialogView=LayoutInflater.from(SignActivityAddress.this).inflate(R.layout.sign_address_dialog, null);
		((TextView)dialogView.findViewById(R.id.dialog_title)).setText(values);
		((TextView)dialogView.findViewById(R.id.dialog_message)).setText(Message);
		((TextView)dialogView.findViewById(R.id.dialog_message)).setVisibility(View.VISIBLE);
		final CustomerDialog updatedialog=new CustomerDialog(SignActivityAddress.this,R.style.Theme_CustomDialog);
		updatedialog.setContentView(dialogView);
		dialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updatedialog.dismiss();
			}
		});
		updatedialog.show();
	}
	private class AddressGetTask extends HttpGetTask {
		@Override
		protected void onCancelled() {
			mIsLocked = false;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			// A cancelled task leaves the views untouched.
			if (!isCancelled()) {
				mIsLocked = false;
				super.onPostExecute(result);
				sLog.d("RESP: " + result);		
				mLoadingView.setVisibility(View.GONE);
				// A non-empty code means the request failed, and the JSON is not parsed.
				String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "08", "locationcheckin2", null,
						getResponseCode());
				if(!TextUtils.isEmpty(errorCode)) {				
					sLog.d("Error Happened:" + errorCode);
				} else {
					try {
						// The reply must hold both "succ" and "reason"; reason is read even on
						// success, so a success reply without it lands in the catch branch and is
						// reported with code "002".
						JSONObject tJSONObject = new JSONObject(result);
						boolean tSucc = tJSONObject.getBoolean("succ");
						String tReason = tJSONObject.getString("reason");
						if(tSucc){
							dialogTitle(R.string.sign_success_btn_str);
							LocationSignResult = LocationSignSucc;
						}
						else
						dialogTitleMessage(R.string.sign_fail_btn_str,tReason);
					} catch (Exception e) {
						e.printStackTrace();
						 errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailView, "08", "locationcheckin2", "002",
								getResponseCode());
						sLog.d("Error Happened:" + errorCode);
					}
				}
			}
		}
	}
	
	 public class MyLocationListenner implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            // map view 销毁后不在处理新接收的位置
	            if (location == null || mMapView == null)
	                return;

	            // The map dot uses a fixed direction of 100; only the stored locData keeps the
	            // SDK's real direction.
	            MyLocationData locData = new MyLocationData.Builder()
	                    .accuracy(location.getRadius())
	                            // 此处设置开发者获取到的方向信息，顺时针0-360
	                    .direction(100).latitude(location.getLatitude())
	                    .longitude(location.getLongitude()).build();
	            mBaiduMap.setMyLocationData(locData);
	            // Later fixes only move the map dot; this block, and so the check-in, runs once.
	            if (isFirstTimeLocationUpdated) {
	                isFirstTimeLocationUpdated = false;
	                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
	                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	                mBaiduMap.animateMapStatus(u);
	                mExtendRadius = 0;
	                if(location.getLocType() == 161) {
	                	mExtendRadius = LOACTION_EXTENDL_RADIUS;
	                }
	                if(mMylocation == null) mMylocation = new NavLocationPoint();
		    		// Stored as integer micro-degrees, e.g. 39.902417 becomes 39902417; the
		    		// distance check uses the double values in locData instead.
		    		mMylocation.mLatitute = (int)(location.getLatitude() * 1e6);
		    		mMylocation.mLongtitute = (int)(location.getLongitude() * 1e6);
		    		mMylocation.mLocationType = location.getLocType();
		    		mMylocation.mCityname = location.getCity();
		    		mMylocation.mAddress = location.getAddrStr();
		    		MyLocationData.Builder b = new MyLocationData.Builder();
		    		b.latitude(location.getLatitude());
		    		b.longitude(location.getLongitude());
		    		b.accuracy(location.getRadius());
		    		b.direction(location.getDerect());
		    		mMylocation.locData = b.build();
	                AfterLocationUpdateFirstTime();
	            }
	        }

	        /**
	         * Not used; POI results are ignored.
	         */
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
}
