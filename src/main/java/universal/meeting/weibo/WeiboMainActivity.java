/*
 * Shows a paged feed of weibo posts fetched over HTTP as a JSON array, with pull-to-refresh and
 * load-more on scroll. The adapter's refresh and load callbacks set mWeiboRefreshing or
 * mWeiboLoading, then call loadWeibo, which builds the request URL from those flags and
 * mWeiboStartIndex and starts LoadWeiboTask. Its onPostExecute parses the result into
 * mWeiboItemArray, replacing the list on refresh and appending on load, and then tells the adapter
 * how things ended. Thumbnails come from PicPool, whose load callback redraws the list. A title
 * dropdown switches to MyWeiboActivity, and an OK result from the publish or detail screen starts
 * a new refresh.
 */
package universal.meeting.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.PicPool;
import universal.meeting.util.ToastManager;
import universal.meeting.util.Utility;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class WeiboMainActivity extends AnayzerActivity {
	/**
	 * Page size, used twice: as the length parameter of each request, and as the cutoff where a
	 * response with fewer items means there are no more pages.
	 */
	private static final int WEIBO_PAGE_COUNT = 10; //每页最多微博数
	
	/**
	 * Request codes that onActivityResult checks to decide whether the list must be reloaded.
	 */
	private final int PUBLISH_WEIBO_CODE = 100; //发布微博代码
	private final int DELETE_WEIBO_CODE = 101;
	private MyLogger sLogger = MyLogger.getLogger("WeiboMainActivity");
	/**
	 * Backing data for WeiboListAdapter; a refresh clears and refills it, a load-more appends to
	 * it.
	 */
	private ArrayList<WeiboItem> mWeiboItemArray = new ArrayList<WeiboItem>(10);
	private boolean mWeiboRefreshing;
	private boolean mWeiboLoading;
	/**
	 * Item count of the latest response; onLoadRequested and the load branch compare it with
	 * WEIBO_PAGE_COUNT.
	 */
	private int mWeiboGotNumber;
	/**
	 * The wid of the last shown item, sent as the wid parameter to fetch the page after it.
	 */
	private int mWeiboStartIndex;
	private AutoListAdapter mAdapter;
	private PicPool mPicPool;
	private View mLoadingFailedView;
	private AutoListView mList;
	private ListView mTypeList;
	private View mTypeListArea;
	private ArrayList<String> mTypeArray = new ArrayList<String>(2); //全部微博，我的微博
	/**
	 * Once any refresh has succeeded, a later failed refresh keeps the current list and shows a
	 * toast instead of the failure view.
	 */
	private boolean mLastRefreshSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_main);
		initTitle();
		mAdapter = new WeiboListAdapter();
		mList = (AutoListView)findViewById(R.id.weibo_list);
		mList.setAdapter(mAdapter);
		mPicPool = new PicPool(this,false);
		// Each finished picture download redraws the whole list, so getItemView asks the pool
		// again and now gets the cached bitmap.
		mPicPool.setPicLoadListener(new PicPool.PicLoadListener() {
			@Override
			public void onPicLoaded(String btURL,final String btLocalDir) {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPicLoadFailed(String btURL) {
				
			}
		});
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		View vRetry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
		if (vRetry != null) {
			vRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry counts as a full refresh, not a load-more.
					mWeiboRefreshing = true;
					loadWeibo();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the picture pool created in onCreate.
		mPicPool.release();
	}

	private void initTitle() {
		setBackButton(findViewById(R.id.nav_back_btn));
		findViewById(R.id.publish_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiboMainActivity.this,WeiboPublishActivity.class);
				startActivityForResult(intent, PUBLISH_WEIBO_CODE);
			}
		});
		
		findViewById(R.id.title_type_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title area toggles the type dropdown open and closed.
				if (mTypeListArea.getVisibility()==View.GONE){
					mTypeListArea.setVisibility(View.VISIBLE);
				}else{
					mTypeListArea.setVisibility(View.GONE);
				}
			}
		});
		mTypeList = (ListView)findViewById(R.id.weibo_type_list);
		mTypeListArea = findViewById(R.id.weibo_type_list_area);
		// Index 0 is this screen's "all weibo" entry and index 1 is "my weibo"; the click handler
		// below depends on this order.
		mTypeArray.add(0, getString(R.string.weibo_main_activity_title));
		mTypeArray.add(1, getString(R.string.weibo_main_activity_title_myweibo));
		mTypeList.setAdapter(new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(WeiboMainActivity.this).inflate(R.layout.public_popup_listview_item, null);
				}
				TextView nametv = (TextView)convertView.findViewById(R.id.name);
				nametv.setText(mTypeArray.get(position));
				// Row 0 gets the highlighted background because it is the screen already showing.
				if (position == 0){
					nametv.setBackgroundResource(R.drawable.public_bg_item_popup_pre);
				}else{
					nametv.setBackgroundResource(R.drawable.public_bg_item_popup_slt);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mTypeArray.get(position);
			}

			@Override
			public int getCount() {
				return mTypeArray.size();
			}});
		mTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTypeListArea.setVisibility(View.GONE);
				// Picking row 0 only closes the dropdown. Any other row opens MyWeiboActivity with
				// no transition and finishes this activity 500 ms later.
				if (position != 0){
					Intent intent = new Intent(WeiboMainActivity.this,MyWeiboActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					Handler h = new Handler();
					h.postDelayed(new Runnable(){
						@Override
						public void run() {
							WeiboMainActivity.this.finish();
						}}, 500);
				}
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A post was published, or the detail screen returned OK after a delete; either way the
		// list is stale.
		boolean reloadAsPublish = requestCode == PUBLISH_WEIBO_CODE && resultCode == RESULT_OK; //新发布一条微博
		boolean reloadAsDelete = requestCode == DELETE_WEIBO_CODE && resultCode == RESULT_OK; //新删除一条微博
		
		if (reloadAsPublish || reloadAsDelete) {
			Log.d("XXX", "----------> Need refresh weibo");
			mWeiboRefreshing = true;
			// Shows the refresh header and scrolls to the top before reloading, so the new first
			// page is visible.
			mList.prepareForRefresh();
			mList.setSelection(0);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mAdapter.notifyRefreshing(false);
			loadWeibo();
		}
		
	}
	
	private void loadWeibo(){	//启动刷新微博列表
		LoadWeiboTask task = new LoadWeiboTask();
		task.setTaskName("LoadWeiboTask");
		String url = "http://meeting.example/app/weibolist";
		// A refresh asks for the first page, a load-more asks for the page after the cursor,
		// otherwise no parameters are sent. Example: last item wid 532 gives "?wid=532&length=10".
		if (mWeiboRefreshing) {
			url += "?length=" + WEIBO_PAGE_COUNT;
		} else if (mWeiboLoading && mWeiboStartIndex != 0) {
			url += "?wid=" + mWeiboStartIndex + "&length=" + WEIBO_PAGE_COUNT;
		}
		
		sLogger.d("loadWeibo() :"+ url);
		task.execute(url);
		mLoadingFailedView.setVisibility(View.GONE);
		// Starting a refresh clears the load-more flag. If both flags were set, onPostExecute
		// would clear and fill the list, then append the same items a second time.
		if (mWeiboRefreshing) {
			mWeiboLoading = false;
			mList.prepareForRefresh();
		}
	}
//数据解析---------------------------------------------------------------
	private class LoadWeiboTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			int responseCode = getResponseCode();
			// A non-200 refresh after an earlier success leaves the old list in place, ends the
			// refresh state, shows a toast and skips the error view.
			if (responseCode != 200 && mWeiboRefreshing && mLastRefreshSuccess) {
				mAdapter.notifyNoMoreLoading();
				mAdapter.notifyRefreshingFailed();
				mWeiboRefreshing = false;
				ToastManager.getInstance().show(WeiboMainActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
				return;
			}
			// A non-empty return means ErrorCodec judged the request failed for this response
			// code.
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "10",
					"weibolist",null,
					responseCode);
			if (!TextUtils.isEmpty(errorCode)) {
				// A failed refresh is only logged. A failed load-more marks the footer as failed
				// and hides the failure view, so the loaded rows stay visible.
				if (mWeiboRefreshing) {
					sLogger.i("Error Happened:"+errorCode);
				}else {
					mAdapter.notifyNoMoreLoading();
					mAdapter.notifyLoadingFailed();
					mLoadingFailedView.setVisibility(View.GONE);
				}
			} else {
				sLogger.d("LoadWeiboTask > Download weibo result: " + result);
				try {
					JSONArray array = new JSONArray(result);
					int length =  array.length();
					mWeiboGotNumber = length;
					sLogger.d("LoadWeiboTask > Download length:" + mWeiboGotNumber);
					// The refresh branch replaces all items. With zero items the list is still
					// cleared, and the "nothing" state is shown in the failure view.
					if (mWeiboRefreshing) {
						if (length == 0) {//刷新得到0条时显示无内容提示
							ErrorCodec.handleNothingError(mLoadingFailedView);
						}
						sLogger.e("LoadWeiboTask > Refreshing");
						mWeiboItemArray.clear();
						for (int i = 0; i < length; i++) {
							WeiboItem item = new WeiboItem((JSONObject)array.get(i));
							mWeiboItemArray.add(item);
						}
						mAdapter.notifyDataSetChanged();
						mAdapter.notifyRefreshingCompleted();
						mWeiboRefreshing = false;
						mLastRefreshSuccess = true;
					}
					
					// The load branch appends. A short page ends paging: 7 items gives
					// notifyNoMoreLoading, 10 gives notifyMoreLoading.
					if (mWeiboLoading) {
						mWeiboLoading = false;
						sLogger.e("DownloadCommentTask > Loading");
						for (int i = 0; i < length; i++) {
							WeiboItem item = new WeiboItem((JSONObject)array.get(i));
							mWeiboItemArray.add(item);
						}
						
						mAdapter.notifyDataSetChanged();
						
						if (mWeiboGotNumber < WEIBO_PAGE_COUNT) {
							mAdapter.notifyNoMoreLoading();
						} else {
							mAdapter.notifyMoreLoading();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					if (mAdapter != null) {
						if (mWeiboRefreshing) {
							mAdapter.notifyNoMoreLoading();
							mAdapter.notifyRefreshingFailed();
						}
						if (mWeiboLoading) {
							mAdapter.notifyNoMoreLoading();
							mAdapter.notifyLoadingFailed();
						}																	
					}
					if (mWeiboRefreshing && mLastRefreshSuccess) {
						ToastManager.getInstance().show(WeiboMainActivity.this, R.string.toast_refresh_fail_but_last_success, 0);
						return;
					}
					ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "10",
							"weibolist","002",
							getResponseCode());
				}
			}
		}
	}
		
//微博列表适配器-------------------------------------------
	public class WeiboListAdapter extends AutoListAdapter { 
		@Override
		public int getCount() {
			// Row count follows mWeiboItemArray directly, so each change to it must be followed by
			// notifyDataSetChanged.
			return mWeiboItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mWeiboItemArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getItemView(int pos, View convertView, ViewGroup currentListRoot) {
			WeiboItem item = (WeiboItem)getItem(pos);
			// Recycled rows are reused, so every branch below sets visibility both ways to clear
			// state left by the previous item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_weibo_item, null);
			}
			
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);//名字
			tvName.setText(item.name);
			
			ImageView ivTop = (ImageView)convertView.findViewById(R.id.iv_top);//置顶或时间
			TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			// Pinned items show the top icon in place of the time.
			if (item.top) {
				ivTop.setVisibility(View.VISIBLE);
				tvTime.setVisibility(View.GONE);
			} else {
				ivTop.setVisibility(View.GONE);
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(item.time);
			}
			
			TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);//微博内容
			tvContent.setText(Utility.getWeiboContentSpannable(WeiboMainActivity.this, item.content));
			// The content line is hidden when the item has no text.
			if (item.content == null || item.content.length() == 0) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setVisibility(View.VISIBLE);
			}
			
			View pictureContainer= convertView.findViewById(R.id.rl_image);//微博图片区域
			ImageView ivPicture = (ImageView)convertView.findViewById(R.id.iv_picture);//微博图片
			ivPicture.setBackgroundColor(Color.TRANSPARENT);
			View pbProgress = convertView.findViewById(R.id.pb_pic_download);	
			// With no thumbnail URL the picture area is hidden. With a URL but no cached bitmap
			// yet, a progress bar shows until the pool's callback redraws the row.
			if (TextUtils.isEmpty(item.thumbPicUrl)) {
				pictureContainer.setVisibility(View.GONE);
				ivPicture.setVisibility(View.GONE);
				pbProgress.setVisibility(View.GONE);
			} else {
				int picWidth = (int)getResources().getDimension(R.dimen.live_show_pic_width);
				int picHeight = (int)getResources().getDimension(R.dimen.live_show_pic_height);
				// 获取图片
				Bitmap bt = mPicPool.loadBitmap(item.thumbPicUrl,picWidth, picHeight);
				if (bt == null) {
					pictureContainer.setVisibility(View.VISIBLE);
					ivPicture.setVisibility(View.GONE);
					pbProgress.setVisibility(View.VISIBLE);
				} else {
					ivPicture.setImageBitmap(bt);
					pictureContainer.setVisibility(View.VISIBLE);
					ivPicture.setVisibility(View.VISIBLE);
					pbProgress.setVisibility(View.GONE);
				}
			}
			// The tag holds the full picUrl, not the thumbnail, so a tap opens the large image in
			// ZoomActivity; a null tag is ignored.
			ivPicture.setTag(item.picUrl);
			ivPicture.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					if (url != null) {
						ZoomActivity.show(WeiboMainActivity.this,Uri.parse(url));
					}
				}});
			
			TextView tvCount = (TextView)convertView.findViewById(R.id.tv_count);//微博数
			tvCount.setText(String.format(getString(R.string.weibo_count), item.count));
			
			// The row's tag is its WeiboItem, which mWeiboItemClickListener reads back and passes
			// on as a Parcelable.
			convertView.setTag(item);
			convertView.setOnClickListener(mWeiboItemClickListener);
			
		return convertView;
		}	

		@Override
		public void onLoadRequested(int page) {	//下滑列表时自动加载
			// Ignored during a refresh. If the last page came back short, paging ends. Otherwise
			// the last item's wid becomes the cursor, and an empty list sends no request.
			if(!mWeiboRefreshing) {
					if (mWeiboGotNumber < WEIBO_PAGE_COUNT) {
						sLogger.d("Weibo: onLoadRequested() > notifyNoMoreLoading");
						notifyNoMoreLoading();
						
					} else {
						sLogger.d("Weibo: onLoadRequested() > notifyMoreLoading start from:" + mWeiboStartIndex);
						notifyMoreLoading();
						
						int currentSize = mWeiboItemArray.size();
						if (currentSize > 0 ) {
							WeiboItem lastitem = mWeiboItemArray.get(currentSize-1);
							mWeiboStartIndex = lastitem.wid;
							mWeiboLoading = true;
							loadWeibo();//加载过程
						}
					}
			}
			
		}

		@Override
		public void onRefreshRequested(boolean firstTime) {
			sLogger.d("Weibo: onRefreshRequested()");
			// A pull-to-refresh reloads the first page through the same path as Retry.
			mWeiboRefreshing = true;
			loadWeibo();//加载过程
		}	
	
	}
	
	//点击一条微博的处理--------------------------------------
	private View.OnClickListener mWeiboItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTypeListArea.setVisibility(View.GONE);
			Object tag = v.getTag();
			if (tag != null) {
				Intent intent = new Intent(
						WeiboMainActivity.this,WeiboDetailActivity.class);
				intent.putExtra("_wei_k", (Parcelable)tag);
				startActivityForResult(intent, DELETE_WEIBO_CODE);
			}
		}
	};
}
