/*
 * Shows a list of live forum entries fetched with one GET request and opens a detail screen when
 * one is tapped. The adapter's refresh callback or the retry button sets mRefreshing and calls
 * loadLiveForum. GetLiveListTask's onPostExecute then parses the JSON array into ForumLiveInfo
 * objects, replaces or extends mForumLiveInfoList, and tells the adapter how the refresh or load
 * ended. The flags mRefreshing, mLoading and mLastRefreshSuccess decide whether a result replaces
 * the list, is appended to it, or is dropped in favour of the previous data.
 */
package universal.meeting.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class LiveListActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("LiveListActivity");
	/**
	 * Set to Integer.MAX_VALUE, so any real result count is below it and the list counts as
	 * complete after one response. For example, 12 entries gives 12 < 2147483647, so no further
	 * page is requested.
	 */
	private static final int PAGE_COUNT = 0x7fffffff;
	private ForumLiveAdapter mAdapter;
	private AutoListView mList;
	private List<ForumLiveInfo> mForumLiveInfoList = new ArrayList<ForumLiveInfo>(10);
	private View mLoadingFailedView;
	/**
	 * Number of entries in the last parsed response, compared with PAGE_COUNT to decide whether
	 * more can be loaded.
	 */
	private int mGotNumber;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mStartIndex = null;

	/**
	 * Becomes true once a refresh has filled the list. A later failed refresh then keeps showing
	 * the old entries with a toast instead of going to error handling.
	 */
	private boolean mLastRefreshSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_list);
		setBackButton(findViewById(R.id.nav_back_btn));
		resetModuleTitle();
		mList = (AutoListView) findViewById(R.id.real_list);
		mAdapter = new ForumLiveAdapter();
		mList.setAdapter(mAdapter);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		View vRetry = mLoadingFailedView
				.findViewById(R.id.public_btn_loading_failed_retry);
		if (vRetry != null) {
			vRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flagging a refresh makes the result replace the list rather than append to
					// it.
					mRefreshing = true;
					loadLiveForum();
				}
			});
		}
	}
	
	/**
	 * The failure view is hidden before the request, so a retry shows the list's refresh state.
	 * The result arrives in GetLiveListTask.onPostExecute.
	 */
	private void loadLiveForum(){
		GetLiveListTask task = new GetLiveListTask();
		task.execute("http://meeting-server.example/api/topicsituationlist");
		mLoadingFailedView.setVisibility(View.GONE);
		mList.prepareForRefresh();
	}

    class ForumLiveAdapter extends AutoListAdapter {

		@Override
		public int getCount() {
			return mForumLiveInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mForumLiveInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getItemView(int pos, View convertView, ViewGroup root) {
			ForumLiveInfo item = (ForumLiveInfo) getItem(pos);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.forum_live_info_item, null);
			}
			((TextView)convertView.findViewById(R.id.tv_title)).setText(item.fname);
			((TextView)convertView.findViewById(R.id.tv_time)).setText(item.sdate +"-"+item.edate);
			ImageView iv_state = ((ImageView)convertView.findViewById(R.id.iv_state));
			if(item.live_status == ForumLiveInfo.LIVE_STATUES.FINISHED)
				iv_state.setImageResource(R.drawable.live_finish_bg);
			else if(item.live_status == ForumLiveInfo.LIVE_STATUES.GOING)
				iv_state.setImageResource(R.drawable.live_going_bg);
			else 
				iv_state.setImageResource(R.drawable.live_coming_bg);
			// The tag and click listener are set on every call, so a recycled row always opens the
			// item it currently shows.
			convertView.setTag(item);
			convertView.setOnClickListener(mClickListener);
			return convertView;
		}
		
		

		@Override
		public void onLoadRequested(int page) {
			if (!mRefreshing) {
				// With PAGE_COUNT at its maximum, this test always passes and loading is ended
				// here.
				if (mGotNumber < PAGE_COUNT) {
					sLogger.d("Video: onLoadRequested() > notifyNoMoreLoading");
					notifyNoMoreLoading();
				} else {
					sLogger.d("Video: onLoadRequested() > notifyMoreLoading start from:" + mStartIndex);
					notifyMoreLoading();
					int currentSize = mForumLiveInfoList.size();
					if(currentSize > 0)
					{
						ForumLiveInfo lastitem = mForumLiveInfoList
								.get(currentSize - 1);
                        mStartIndex = lastitem.tid;
                        mLoading = true;
                        loadLiveForum();
					}

				}
			}
		}

		@Override
		public void onRefreshRequested(boolean firstTime) {
			// Every refresh, including the first one (firstTime true), replaces the list when its
			// result arrives.
			mRefreshing = true;
			loadLiveForum();
		}

    }

    private class GetLiveListTask extends HttpGetTask{

		@Override
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.i("GetLiveListTask: " + result);
			
			// All three conditions must hold. A failed first refresh, or a failed load, is passed
			// to ErrorCodec with the failure view instead.
			if(getResponseCode() != 200 && mRefreshing && mLastRefreshSuccess)
			{
				//普通回话下，刷新失败却还能用原来的数据
				//stop refresh animation in ListView firt.
				mAdapter.notifyNoMoreLoading();
				mAdapter.notifyRefreshingFailed();
				ToastManager.getInstance().show(
						LiveListActivity.this,
						R.string.toast_refresh_fail_but_last_success, 0);
			}
			else
			{
			// A non-empty return means the response was treated as an error; only an empty return
			// leads to parsing.
			String errorCode = ErrorCodec.checkAndHandleRequestError(
					mLoadingFailedView, "09", "topicsituationlist", null,
					getResponseCode());
			if (!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
			} else {
				try {
					JSONArray array = new JSONArray(result);
					int length = array.length();
					mGotNumber = length;
					sLogger.d("LoadVideoTask > Download length:" + mGotNumber);
					// A refresh builds the new entries in a separate list and swaps them in only
					// after every item has parsed, so a parse error leaves the old entries in
					// place. An empty array still clears the list and calls handleNothingError.
					if (mRefreshing) {
						if(length == 0){
							ErrorCodec.handleNothingError(mLoadingFailedView);
						}
						sLogger.e("LoadVideoTask > Refreshing");
						List<ForumLiveInfo> items = new ArrayList<ForumLiveInfo>();
						for (int i = 0; i < length; i++) {
							ForumLiveInfo fli = ForumLiveInfo
									.getFromJSON(array.getJSONObject(i));
							items.add(fli);
						}
						mForumLiveInfoList.clear();
						mForumLiveInfoList.addAll(items);
						mAdapter.notifyDataSetChanged();
						mAdapter.notifyRefreshingCompleted();
						mLastRefreshSuccess = true;
						mRefreshing = false;
					}
					// Loading appends the parsed entries after the existing ones, then reports
					// whether more remain using the same PAGE_COUNT test.
					if (mLoading) {
						mLoading = false;
						sLogger.e("DownloadCommentTask > Loading");
						for (int i = 0; i < length; i++) {
							ForumLiveInfo fli = ForumLiveInfo
									.getFromJSON(array.getJSONObject(i));
							mForumLiveInfoList.add(fli);
						}

						mAdapter.notifyDataSetChanged();
						if ((mGotNumber < PAGE_COUNT)) {
							mAdapter.notifyNoMoreLoading();
						} else {
							mAdapter.notifyMoreLoading();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (mAdapter != null) {
						if (mRefreshing) {
							mAdapter.notifyNoMoreLoading();
							mAdapter.notifyRefreshingFailed();
						}

						if (mLoading) {
							mAdapter.notifyNoMoreLoading();
							mAdapter.notifyLoadingFailed();
						}
					}
					// Without a previous good refresh, the parse failure is reported through
					// ErrorCodec with sub-code "002".
					if (mRefreshing && mLastRefreshSuccess) {
						ToastManager.getInstance().show(
								LiveListActivity.this,
								R.string.toast_refresh_fail_but_last_success, 0);
					} else {
						 
						ErrorCodec.checkAndHandleRequestError(
								mLoadingFailedView, "09",
								"topicsituationlist", "002", getResponseCode());
					}
				}
			}
		}
		}
    	
    }
    
	/**
	 * Tags come from getItemView. Entries without a tid are not opened, and the detail screen
	 * receives tid and title extras.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag != null){
				ForumLiveInfo fli = (ForumLiveInfo) tag;
				Intent i = new Intent(LiveListActivity.this,LiveShowActivity.class);

				if (!TextUtils.isEmpty(fli.tid)) {
					i.putExtra("tid", fli.tid);
					i.putExtra("title", fli.fname);
					startActivity(i);
				}

			}
		}
	};

}
