/*
 * Map screen that fetches the meeting location from the server, marks it, tracks the device
 * position, and plans driving, transit or walking routes to the meeting. onCreate wires the views,
 * starts the location client and the HTTP fetch, and registers this activity for map taps, reverse
 * geocoding and route results. A map tap reverse-geocodes into a start point; a route button
 * builds start and end nodes and sends one route search, whose result is stored in the RouteResult
 * singleton before the route list screen opens. One busy flag, mSearching, serialises these
 * requests; the fetch, reverse-geocode and route callbacks clear it, as does onPause.
 */
package universal.meeting.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class NavMainActivity extends AnayzerActivity implements
		BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener,
		OnGetRoutePlanResultListener {

	private static final MyLogger sLogger = MyLogger
			.getLogger("NavMainActivity");

	// 点击坐标位置在当前位置弹出信息popview
	private static View mPointPopView = null;
	/**
	 * Route planner created in onCreate; its driving, transit and walking results arrive in the
	 * three route-result callbacks of this activity.
	 */
	RoutePlanSearch mSearch = null;

	// mLocClient为定位服务的客户端，mMyLocationListener为位置监听器
	private LocationClient mLocClient;
	private MyLocationListenner mMyLocationListener;

	// 上次请求当前位置地址的时间，每分钟最多请求一次
	private long mylocationAddressRequestTime;
	// 当前位置
	private NavLocationPoint mMylocation;
	// 目的地
	private NavLocationPoint mMeetingLocation;
	// 起点
	private NavLocationPoint mStartLocation;

	// 百度自带
	BaiduMap mBaiduMap;
	private MapView mMapView;
	private TextView mMeetingLocationBtn;

	/**
	 * Busy flag shared by the meeting fetch, map-tap reverse geocoding, the periodic address
	 * lookup and route searches; while it is true, map taps and route buttons are ignored.
	 */
	private boolean mSearching = false;

	// 是否第一次定位成功
	private boolean firstLocationOver = false;

	/**
	 * Tells onGetReverseGeoCodeResult how to use an answer: 1 for a start point picked by a map
	 * tap, 0 for refreshing the device address.
	 */
	private int mSearchType = 0;
	/**
	 * Options and markers are created on the first call of setStartMaker or setMeetMaker and later
	 * moved in place, so these methods add at most one start marker and one meeting marker.
	 */
	private MarkerOptions mMarkerOptionsStart;
	private MarkerOptions mMarkerOptionsMeet;
	private Marker markerStart;
	private Marker markerMeet;

	/**
	 * Reverse geocoder whose answers come back through onGetReverseGeoCodeResult.
	 */
	GeoCoder mGeoCoder = null;

	private EditText mAddressInputTv;

	private View mLoadingView;
	private TextView mLoadingTextView;
	/**
	 * Shown when the meeting fetch fails; tapping it retries getMeetingLocation.
	 */
	private View mLoadFailedView;

	private View mDrivingSearchBtn;
	private View mBusSearchBtn;
	private View mWalkingSearchBtn;

	/**
	 * Bottom address bar holding the route buttons, hidden until the meeting location has loaded.
	 */
	private View navcontroller;
	/**
	 * Set to this in onCreate and used by the route callbacks to show toasts and start the route
	 * list screen.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nav_main_layout);

		resetModuleTitle();

		// Views are looked up before getMeetingLocation runs, since it toggles the loading,
		// failure, controller and map views.
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingTextView = (TextView) findViewById(R.id.hint_text);
		mAddressInputTv = (EditText) findViewById(R.id.tv_address);

		mDrivingSearchBtn = findViewById(R.id.btn_drive);
		mBusSearchBtn = findViewById(R.id.btn_transit);
		mWalkingSearchBtn = findViewById(R.id.btn_walk);

		mLoadFailedView = findViewById(R.id.include_layout_loading_failed);
		navcontroller = findViewById(R.id.rl_bottom_address);

		if (mLoadFailedView != null) {
			mLoadFailedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NavMainActivity.this.getMeetingLocation();

				}
			});
		}

		View.OnClickListener searchbuttonclicklistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSearchBtn(v);
			}
		};

		// initMyLocation must come first: it assigns mMapView and mBaiduMap, which
		// initPointPopView and the map click registration below dereference.
		initMyLocation();
		initControllViews();
		initPointPopView();

		getMeetingLocation();

		// 初始化搜索模块，注册事件监听
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);

		context = this;
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		mBaiduMap.setOnMapClickListener(this);

		Button navbackbtn = (Button) findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);

		mDrivingSearchBtn.setOnClickListener(searchbuttonclicklistener);
		mBusSearchBtn.setOnClickListener(searchbuttonclicklistener);
		mWalkingSearchBtn.setOnClickListener(searchbuttonclicklistener);

	}

	/**
	 * 初始化我的位置,地图显示模式
	 * 
	 */
	private void initMyLocation() {
		mMapView = (MapView) findViewById(R.id.navmapView);
		if (mMapView != null) {
			// 显示地图的放大和缩小按钮
			mMapView.showZoomControls(true);
			// The third child of the map view is cast to ZoomControls and given 18 px of right
			// padding to move the zoom buttons in from the edge.
			ZoomControls zoomControls = (ZoomControls) mMapView.getChildAt(2);
			zoomControls.setPadding(0, 0, 18, 0);

			mBaiduMap = mMapView.getMap(); // BaiduMap getMap(); 百度地图类
			mBaiduMap.setTrafficEnabled(false); // 设置路况

			// 将地图显示切换到一个图的缩放率上
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15f));

			// 开启定位图层
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
			mBaiduMap.setMyLocationEnabled(true);

			// 定位初始化
			mMyLocationListener = new MyLocationListenner();
			// 获取LocationClient实例
			mLocClient = new LocationClient(NavMainActivity.this);
			// 注册定位监听
			mLocClient.registerLocationListener(mMyLocationListener);

			// Fixes are requested in bd09ll, the Baidu latitude/longitude system, so they can go
			// straight into LatLng markers and route nodes without conversion.
			LocationClientOption option = new LocationClientOption(); // #定位SDK参数

			// 打开gps
			option.setOpenGps(true);
			// 设置坐标类型
			option.setCoorType("bd09ll");
			// 每6s自动定位一次
			option.setScanSpan(6000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * Builds the start and end route nodes and sends one search chosen by which button was tapped;
	 * the answer arrives in the matching route callback, which clears mSearching and hides the
	 * loading view. Nothing happens while another request is in flight or before the meeting
	 * location has loaded.
	 */
	private void clickSearchBtn(View v) {
		if (mSearching) {
			return;
		}

		if (mMeetingLocation == null) {
			return;
		}

		mSearching = true;
		PlanNode stNode = null;
		// 终点为会议地点，城市为会议所在城市
		String address = mAddressInputTv.getText().toString();
		// The end is always the meeting coordinates; the meeting city is also passed to transit
		// search, which needs a city.
		PlanNode enNode = PlanNode.withLocation(new LatLng(
				mMeetingLocation.mLatitute, mMeetingLocation.mLongtitute));
		String endcity = mMeetingLocation.mCityname;
		// Start node rules: text equal, ignoring case, to the last map-tapped start address uses
		// that point's coordinates; other text is looked up as a place name in the meeting city;
		// empty text falls back to the device position. Example: tapping the map fills the box
		// with the tapped address, so searching without editing routes from the exact tapped
		// point, while typing a new name routes from a name search in the meeting's city.
		if (address != null && address.length() > 0) {
			if (mStartLocation != null) {
				if (mStartLocation.mAddress.equalsIgnoreCase(address)) {
					stNode = PlanNode.withLocation(new LatLng(
							mStartLocation.mLatitute,
							mStartLocation.mLongtitute));
				} else {
					String mCityname = mMeetingLocation.mCityname;
					stNode = PlanNode.withCityNameAndPlaceName(
							mMeetingLocation.mCityname, address);
				}
			} else {
				String mCityname = mMeetingLocation.mCityname;
				stNode = PlanNode.withCityNameAndPlaceName(
						mMeetingLocation.mCityname, address);
			}
		} else {
			// 起始地址为空，所以设置为当前位置
			if (mMylocation != null) {
				stNode = PlanNode.withLocation(new LatLng(
						mMylocation.mLatitute, mMylocation.mLongtitute));
			}
		}

		// 进入路径搜寻界面之前进行判断，设置loadingView的提示语
		mLoadingTextView.setText(R.string.nav_route_search_loading);
		mLoadingView.setVisibility(View.VISIBLE);

		// With no start node (empty input and no device fix yet), no search is sent, so the busy
		// flag is released and the loading view hidden here to allow another tap.
		if (stNode != null && enNode != null) {
			if (v == mDrivingSearchBtn) {
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
						.to(enNode));
			} else if (v == mBusSearchBtn) {
				mSearch.transitSearch((new TransitRoutePlanOption()).from(
						stNode).city(endcity).to(enNode));
			} else if (v == mWalkingSearchBtn) {
				mSearch.walkingSearch((new WalkingRoutePlanOption())
						.from(stNode).to(enNode));
			}
		} else {
			mSearching = false;
			mLoadingView.setVisibility(View.GONE);
			System.out.println("stNode : " + stNode + ",enNode:" + enNode);
		}
	}

	/**
	 * Adds the red meeting marker on first use and afterwards moves and renames it, so repeated
	 * loads keep a single marker.
	 */
	public void setMeetMaker(LatLng latLng, String title) {
		if (markerMeet == null) {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.da_marker_red);
			mMarkerOptionsMeet = new MarkerOptions().position(latLng).icon(
					bitmapDescriptor);
			mMarkerOptionsMeet.title(title);
			markerMeet = (Marker) mBaiduMap.addOverlay(mMarkerOptionsMeet);// 添加覆盖物
		} else {
			// 更新
			markerMeet.setPosition(latLng);
			markerMeet.setTitle(title);
		}
	}

	/**
	 * Same create-once-then-move pattern as setMeetMaker, for the start-point marker.
	 */
	public void setStartMaker(LatLng latLng, String title) {
		if (markerStart == null) {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.start_marker);
			mMarkerOptionsStart = new MarkerOptions().position(latLng).icon(
					bitmapDescriptor);
			mMarkerOptionsStart.title(title);
			markerStart = (Marker) mBaiduMap.addOverlay(mMarkerOptionsStart);
		} else {
			// 更新
			markerStart.setPosition(latLng);
			markerStart.setTitle(title);
		}
	}

	/**
	 * Wires the two jump controls: one recentres the map on the device, the other on the meeting
	 * place.
	 */
	private void initControllViews() {
		ImageButton mylocationbtn = (ImageButton) findViewById(R.id.current_select_btn);
		mylocationbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToMylocation();

			}
		});
		mMeetingLocationBtn = (TextView) findViewById(R.id.meeting_location_btn);
		mMeetingLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToMeetingLocation();
			}
		});

	}

	/**
	 * 点击坐标点弹出信息界面
	 */
	private void initPointPopView() {
		// Inflated without a parent, then added to the map view at wrap-content size and kept
		// hidden.
		mPointPopView = super.getLayoutInflater().inflate(R.layout.nav_popview_layout, null);
		mMapView.addView(mPointPopView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPointPopView.setVisibility(View.GONE);
	}

	/**
	 * Recentres on the last known fix if there is one, and in any case asks the location client
	 * for a fresh fix, which arrives through MyLocationListenner.
	 */
	private void jumpToMylocation() {
		if (mMylocation != null) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(mMylocation.mLatitute,
							mMylocation.mLongtitute)));
		}

		mLocClient.requestLocation();
	}

	/**
	 * Does nothing until the meeting location has been loaded.
	 */
	private void jumpToMeetingLocation() {
		if (mMeetingLocation != null) {
			mBaiduMap
					.animateMapStatus(MapStatusUpdateFactory
							.newLatLng(new LatLng(mMeetingLocation.mLatitute,
									mMeetingLocation.mLongtitute)));
		}
	}

	/**
	 * Current meeting fetch, kept so a retry or onDestroy can cancel it.
	 */
	private GetMeetingLocationTask mGetMeetingLocationTask;

	/**
	 * 发送请求获得Meeting Location的方法
	 */
	private void getMeetingLocation() {
		// Cancelling the earlier task first means only the newest fetch reports a result, because
		// onPostExecute skips cancelled tasks.
		if (null != mGetMeetingLocationTask) {
			mGetMeetingLocationTask.cancel(true);
		}

		// Marks busy so map taps and route buttons wait; GetMeetingLocationTask clears the flag on
		// completion or cancellation.
		mSearching = true;
		mGetMeetingLocationTask = new GetMeetingLocationTask();

		String targetURL = URLHandler.getReqeust("meetingmap");
		mGetMeetingLocationTask.execute(targetURL);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadFailedView.setVisibility(View.GONE);
		// The map and route controls stay hidden until onGetMeetingLocation receives a non-empty
		// body.
		navcontroller.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
	}

	/**
	 * Handles the fetch result in three cases: null (request failed, so ErrorCodec shows the error
	 * state on the failure view using the response code), empty string (nothing to show), or a
	 * JSON body that becomes mMeetingLocation, its marker and the centred map. Any other exception
	 * is printed and swallowed so the screen stays up.
	 */
	private void onGetMeetingLocation(int responsecode, String result) {
		try {
			if (result == null) {
				mLoadingView.setVisibility(View.GONE);
				navcontroller.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);

				String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "04", "meetingmap", null,
						responsecode);

				// Only a non-empty error code is logged.
				if (!TextUtils.isEmpty(errorCode)) {
					sLogger.i("Error Happened:" + errorCode);
				}
			} else if (result.length() == 0) {
				mLoadingView.setVisibility(View.GONE);
				navcontroller.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				ErrorCodec.handleNothingError(mLoadFailedView);
			} else {
				mLoadingView.setVisibility(View.GONE);
				navcontroller.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.VISIBLE);

				try {
					JSONObject object = new JSONObject(result);
					String city = object.optString("city", "");
					String street = object.optString("street", "");

					// lat and lon arrive as integers scaled by one million; for example 31230000 /
					// 1e6 gives 31.23 degrees. A missing key reads as 0.
					double lat = object.optInt("lat") / 1e6;
					double lon = object.optInt("lon") / 1e6;

					mMeetingLocation = new NavLocationPoint(
							getString(R.string.destinaiton), city, street,
							lat, lon);
					mMeetingLocationBtn.setText(mMeetingLocation.mAddress);

					// 设置MeetingPoint的点
					setMeetMaker(new LatLng(mMeetingLocation.mLatitute,
							mMeetingLocation.mLongtitute),
							mMeetingLocation.mTitle);
					// 跳转到MeetingPoint的位置
					jumpToMeetingLocation();
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON is reported through the same error handler, with an added sub-code.
					String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "04", "meetingmap", "002", responsecode);
					sLogger.i("Error Happened:" + errorCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击地图时通过反向地理编码更新起点
	 * 
	 * @param latLng
	 */
	private void updateStartLocation(LatLng latLng) {
		// A tap during any in-flight request is dropped, not queued.
		if (mSearching) {
			sLogger.d("it is searching start location now, wait for a moment for another start search");
			return;
		}

		mLoadingTextView.setText(R.string.startpoint_search_loading);
		mLoadingView.setVisibility(View.VISIBLE);
		mSearching = true;
		// Type 1 makes onGetReverseGeoCodeResult treat the answer as the new start point.
		mSearchType = 1;
		sLogger.d("search start search");
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

	}

	// 每当底图被点击时，其回调函数就会被执行。
	@Override
	public void onMapClick(LatLng latLng) {
		updateStartLocation(latLng);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Busy flag and loading view are cleared before the error check, so a failed lookup does
		// not block later taps or searches.
		mSearching = false;
		mLoadingView.setVisibility(View.GONE);

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		// A type 1 answer becomes the start point: created on first use, filled from the geocoded
		// location, marked, and its address copied into the input box, which is what lets
		// clickSearchBtn reuse these coordinates. A type 0 answer only refreshes the device
		// point's coordinates and address.
		if (mSearchType == 1) {
			if (mStartLocation == null) {
				mStartLocation = new NavLocationPoint(
						getString(R.string.startpoint));
			}

			mStartLocation.mLatitute = result.getLocation().latitude;
			mStartLocation.mLongtitute = result.getLocation().longitude;
			mStartLocation.mAddress = result.getAddress();
			mStartLocation.mCityname = result.getAddressDetail().city;
			sLogger.d("-------mStartLocation: " + mStartLocation.mAddress + ", "
					+ mStartLocation.mCityname);
			setStartMaker(result.getLocation(), getString(R.string.startpoint));
			mAddressInputTv.setText(mStartLocation.mAddress);
		} else if (mSearchType == 0 && mMylocation != null) {
			mMylocation.mLatitute = result.getLocation().latitude;
			mMylocation.mLongtitute = result.getLocation().longitude;
			mMylocation.mAddress = result.getAddress();
			mMylocation.mCityname = result.getAddressDetail().city;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Clears the busy state first; on a null or failed result it shows a toast naming the
		// error code, empty for null. On success the result is parked in the RouteResult singleton
		// and NavRouteListActivity starts with result_type 0 for driving.
		mSearching = false;
		mLoadingView.setVisibility(View.GONE);

		if (null == result
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			String errorname = result == null ? "" : result.error.name();
			Toast.makeText(
					context,
					context.getString(R.string.no_result) + "("
							+ errorname + ")", Toast.LENGTH_LONG)
					.show();
			return;
		}
		RouteResult.getInstance().mDrivingRouteResult = result;
		Intent intent = new Intent(context, NavRouteListActivity.class);
		intent.putExtra("result_type", 0);
		context.startActivity(intent);
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		mSearching = false;
		mLoadingView.setVisibility(View.GONE);

		if (null == result
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			String errorname = result == null ? "" : result.error.name();
			// The too-near error is replaced by a readable message saying the start and end are
			// too close.
			if (result != null && SearchResult.ERRORNO.ST_EN_TOO_NEAR.name().equals(result.error.name())) {
				errorname = "距离过近!";
			}
			Toast.makeText(context,
					context.getString(R.string.no_result) + "(" + errorname + ")",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Transit results use result_type 1.
		RouteResult.getInstance().mTransitRouteResult = result;
		Intent intent = new Intent(context, NavRouteListActivity.class);
		intent.putExtra("result_type", 1);
		context.startActivity(intent);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		mSearching = false;
		mLoadingView.setVisibility(View.GONE);

		if (null == result
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			String errorname = result == null ? "" : result.error.name();
			Toast.makeText(
					context,
					context.getString(R.string.no_result) + "("
							+ errorname + ")", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Walking results use result_type 2.
		RouteResult.getInstance().mWalkingRouteResult = result;
		Intent intent = new Intent(context, NavRouteListActivity.class);
		intent.putExtra("result_type", 2);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client, map, route planner and any pending meeting fetch.
		if (mLocClient != null) {
			mLocClient.stop();
		}

		if (mMapView != null) {
			// 在activity执行onDestroy时执行mMapView.onDestroy()，释放地图资源。
			mMapView.onDestroy();
		}
		mSearch.destroy();
		if (mGetMeetingLocationTask != null) {
			mGetMeetingLocationTask.cancel(true);
			mGetMeetingLocationTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mMapView != null) {
			mMapView.onPause();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// mSearching is cleared and the loading view hidden on pause, so the screen comes back
		// unblocked after resume even if a request was still pending.
		mBaiduMap.setMyLocationEnabled(false);

		mSearching = false;
		mLoadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		if (mLocClient != null) {
			// Restarts the location updates stopped in onPause.
			mLocClient.start();
		}
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Runs for each fix, about every 6 s or after requestLocation. The first fix feeds the
		 * map's location layer with a fixed direction of 100 and centres the map; later fixes only
		 * update mMylocation, which is created on first use.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (!NavMainActivity.this.firstLocationOver) {
					// 第一次定位时，地图移动到定位位置
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					LatLng latLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate statusUpdate = MapStatusUpdateFactory
							.newLatLng(latLng);
					/**
					 * 以动画方式将地图中心移动到定位位置
					 */
					mBaiduMap.animateMapStatus(statusUpdate);
					// Setting the flag keeps later fixes from pulling the map back to the device.
					NavMainActivity.this.firstLocationOver = true;
				}

				if (mMylocation == null) {
					mMylocation = new NavLocationPoint();
				}
				mMylocation.mLatitute = location.getLatitude();
				mMylocation.mLongtitute = location.getLongitude();
				mMylocation.mLocationType = location.getLocType();
				mMylocation.mCityname = location.getCity();
				mMylocation.mAddress = location.getAddrStr();

				MyLocationData.Builder builder = new MyLocationData.Builder();
				builder.latitude(location.getLatitude());
				builder.longitude(location.getLongitude());
				builder.accuracy(location.getRadius());
				builder.direction(location.getDerect());// 方向有效
				// This copy uses the fix's own direction and is kept on mMylocation; it is not
				// passed to the map here.
				mMylocation.locData = builder.build();

				// 需要求一次地址
				if ((System.currentTimeMillis() - mylocationAddressRequestTime) > 60 * 1000) {
					mylocationAddressRequestTime = System.currentTimeMillis();
					if (!mSearching) {
						mSearching = true;
						// Type 0 routes the reverse-geocode answer to the device point.
						mSearchType = 0;
						mGeoCoder
								.reverseGeoCode(new ReverseGeoCodeOption()
										.location(new LatLng(
												mMylocation.mLatitute,
												mMylocation.mLongtitute)));
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * HTTP fetch for the meeting location whose callbacks keep mSearching in step, clearing it on
	 * cancel or completion.
	 */
	class GetMeetingLocationTask extends HttpGetTask {

		@Override
		protected void onCancelled() {
			mSearching = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task drops its result, so a superseded fetch cannot overwrite state.
			if (!isCancelled()) {
				mSearching = false;

				onGetMeetingLocation(getResponseCode(), result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the meeting-loading text and hides the failure view before the request runs,
			// which also covers retries started from the failure view.
			mLoadingTextView.setText(R.string.nav_meeting_location_loading);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadFailedView.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer[]... values) {
			super.onProgressUpdate(values);
		}
	}
}
