/*
 * Shows a meeting topic's live coverage as two tabbed, paged lists: text posts with pictures, and
 * video entries. Each list is fed by its own HTTP GET endpoint, keyed by the topic id passed in
 * the intent. Each tab keeps the same set of state: an item array, a refreshing flag, a
 * loading-more flag, the size of the last page received, and a cursor taken from the last item
 * held. AutoListView adapter callbacks set a flag and call loadText or loadVideo; the task's
 * onPostExecute then replaces or appends items according to that flag and updates the adapter and
 * the failure view. Tab clicks swap which list is shown and restore that tab's remembered failure
 * state, and the video list is first fetched only when its tab is first opened.
 */
package universal.meeting.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;
import universal.meeting.weibo.ZoomActivity;

/**
 * Implements PicLoadListener so the text list can redraw rows once a thumbnail requested through
 * mPicPool has arrived.
 */
public class LiveShowActivity extends AnayzerActivity implements PicPool.PicLoadListener {
	private static final MyLogger sLogger = MyLogger.getLogger("LiveShowActivity");
	/**
	 * Items requested per text fetch. A response with fewer items than this is taken to be the
	 * last page.
	 */
	private static final int TEXT_PAGE_COUNT = 10;
    private static final int VIDEO_PAGE_COUNT = 10;
	
	public static final String PARA_TID = "tid";
	public static final String PARA_TITLE = "title";
	
	/**
	 * The two values mLiveType takes. Only LIVE_TYPE_TEXT is checked outside onTabClicked, to gate
	 * text adapter callbacks and picture redraws.
	 */
	private static final int LIVE_TYPE_TEXT = 1;
	private static final int LIVE_TYPE_VEDIO = 2;
	
	private int mLiveType = LIVE_TYPE_TEXT; // 文字直播：1，视频直播：2

    /**
     * Initial values only: onCreate overwrites both from colour resources before any tab is
     * coloured. Because they are static, the values are shared by every instance.
     */
    private static int SELECTED_TEXT_COLOR = 0xff363636;
    private static int UNSELECTED_TEXT_COLOR = 0xff7a92a1;
    
    private View mFailedView1; // text view
    private View mFailedView2; // vedio view
    /**
     * Shown with the text tab whenever that tab has no failure view showing, and hidden on the
     * video tab.
     */
    private View mHintView;
    
    private TextView mLeftTextView;
    private TextView mRightTextView;
    
    private PicPool mPicPool;
	private String mTid;
	private AutoListView mTextList;
	private TextAdapter mTextAdapter = new TextAdapter();
	private ArrayList<RealTextItem> mTextItemArray = new ArrayList<RealTextItem>();
	private boolean mTextRefreshing;
	private boolean mTextLoading;
	/**
	 * Count of items in the most recent text response, not the total held. onLoadRequested
	 * compares it with TEXT_PAGE_COUNT to decide whether another page may exist.
	 */
	private int mTextGotNumber;
	/**
	 * Cursor for the next text page: the spid of the last item held, sent as the spid parameter.
	 * It stays null until the first load-more.
	 */
	private String mTextStartIndex = null;
    
    private AutoListView mVideoList;
    private VideoAdapter mVedioAdapter = new VideoAdapter();
    private ArrayList<VideoItem> mVideoItemArray = new ArrayList<VideoItem>();
    private boolean mVideoRefreshing;
    private boolean mVideoLoading;
    private int mVideoGotNumber;
    /**
     * Cursor for the next video page: the vid of the last valid item held, sent as the evaid
     * parameter.
     */
    private String mVideoStartIndex = null;
	
    /**
     * Intended visibility of each tab's failure view. onTabClicked needs these because the hidden
     * tab's view is forced to GONE, so its own visibility can't be read back when the tab returns.
     */
    private int failViewState1 = View.GONE;
    private int failViewState2 = View.GONE;
	
    /**
     * Defers the first video request until the video tab is opened, because VideoAdapter ignores
     * the list's first-time refresh.
     */
    private boolean mFirstLoadVideo = true;
    /**
     * Set after a refresh parses successfully. Once true, a later failed refresh keeps the current
     * list and shows a toast instead of the full failure view.
     */
    private boolean mLastTextRefreshSuccess = false;
    private boolean mLastVideoRefreshSuccess = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SELECTED_TEXT_COLOR = getResources().getColor(R.color.public_c_text_tab_pre);
        UNSELECTED_TEXT_COLOR = getResources().getColor(R.color.public_c_text_tab_nm);
		
		Intent intent = getIntent();
		// Without a topic id neither endpoint can be queried, so the activity closes before the
		// layout is inflated.
		if (intent == null) {
			finish();
			return;
		}
		mTid = intent.getStringExtra(PARA_TID);
		if (TextUtils.isEmpty(mTid)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_live_show);

        setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();
		TextView titleView = (TextView) findViewById(R.id.tv_title_tag);
		titleView.setText(intent.getStringExtra(PARA_TITLE));
		
        // Thumbnails for text rows load through this pool; results come back through onPicLoaded.
        // onDestroy releases the pool.
        mPicPool = new PicPool(this, false);
        mPicPool.setPicLoadListener(this);
        
		mTextList = (AutoListView) findViewById(R.id.real_list);
        mTextList.setAdapter(mTextAdapter);
        
        mVideoList = (AutoListView) findViewById(R.id.video_list);
        mVideoList.setAdapter(mVedioAdapter);
        
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mLeftTextView = ((TextView) findViewById(R.id.tv_left));
        mLeftTextView.setTextColor(SELECTED_TEXT_COLOR);
        mLeftTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTabClicked(v);
			}
		});
        mRightTextView = ((TextView) findViewById(R.id.tv_right));
        mRightTextView.setTextColor(UNSELECTED_TEXT_COLOR);
        mRightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTabClicked(v);
			}
		});
        
        mHintView = findViewById(R.id.textView1);
        
        mFailedView1 = findViewById(R.id.include_layout_loading_failed);
        mFailedView2 = findViewById(R.id.include_layout_loading_failed2);
        // Each retry button starts a full refresh of its own tab, the same path as a
        // pull-to-refresh.
        View vRetry1 = mFailedView1.findViewById(R.id.public_btn_loading_failed_retry);
        if (vRetry1 != null) {
        	vRetry1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mTextRefreshing = true;
                    loadText();
				}
			});
        }
        View vRetry2 = mFailedView2.findViewById(R.id.public_btn_loading_failed_retry);
        if (vRetry2 != null) {
        	vRetry2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mVideoRefreshing = true;
                    loadVideo();
				}
			});
        }
	}


    @Override
	protected void onStart() {
		super.onStart();
        // 视频列表可见且数据不足一页时，延迟通知刷新完成
        if (mVideoList.getVisibility() == View.VISIBLE && mVideoItemArray.size() < VIDEO_PAGE_COUNT) {
            mVideoList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mVedioAdapter.notifyRefreshingCompleted();
				}
			}, 500);
        }

    }

    @Override
	protected void onDestroy() {
        super.onDestroy();
        // onCreate can finish before the pool is created (no intent or an empty tid), and
        // onDestroy still runs in that case, hence the null check.
        if (mPicPool != null) {
            mPicPool.release();
        }
    }

    /**
     * Handles one video response. The refresh and load-more branches are chosen by
     * mVideoRefreshing and mVideoLoading as they stand when the response arrives, not when it was
     * sent.
     */
    private class LoadVideoTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {
        	sLogger.d("Load video get response code is:" + this.getResponseCode());
        	// Example: the user refreshes, the server answers 500, and an earlier refresh
        	// succeeded. The adapter is marked as failed, the old list stays, and only a toast
        	// appears.
        	if (this.getResponseCode() != 200 && mVideoRefreshing && mLastVideoRefreshSuccess) {
                mVedioAdapter.notifyNoMoreLoading();
                mVedioAdapter.notifyRefreshingFailed();
                ToastManager.getInstance().show(LiveShowActivity.this, R.string.toast_refresh_fail_but_last_success, Toast.LENGTH_SHORT);
        	} else {
        		// A non-empty code from ErrorCodec means the request failed; mFailedView2 is
        		// passed so it can be filled for the error. An empty result means the body can be
        		// parsed.
        		String code = ErrorCodec.checkAndHandleRequestError(mFailedView2, "09", "topicvideolist", null, this.getResponseCode());
        		if (!TextUtils.isEmpty(code)) {
        			if (mVideoRefreshing) {
                        sLogger.i("Error Happened:" + code);
                        failViewState2 = View.VISIBLE;
                        verifyErrorView();
        			} else {
                        mVedioAdapter.notifyNoMoreLoading();
                        mVedioAdapter.notifyLoadingFailed();
                        mFailedView2.setVisibility(View.GONE);
                        failViewState2 = View.GONE;
                        verifyErrorView();
        			}
                } else {
                    sLogger.d("LoadVideoTask > Download comment result: " + result);
                    try {
                        JSONArray array = new JSONArray(result);
                        int length = array.length();
                        mVideoGotNumber = length;
                        sLogger.d("LoadVideoTask > Download length:" + mVideoGotNumber);

                        // Refreshing
                        if (mVideoRefreshing) {
                            // An empty refresh still clears the list, but shows the nothing-found
                            // state in the failure view.
                            if (length == 0) {
                                ErrorCodec.handleNothingError(mFailedView2);
                                failViewState2 = View.VISIBLE;
                            }
                            sLogger.e("LoadVideoTask > Refreshing");
                            mVideoItemArray.clear();
                            for (int i = 0; i < length; i++) {
                            	VideoItem item = new VideoItem((JSONObject) array.get(i));
                                // Items with a missing field are dropped. mVideoGotNumber counts
                                // the raw array length, so a full page of 10 with some dropped
                                // items still allows another load-more.
                                if (item.valid) {
                                	mVideoItemArray.add(item);
                                }
                            }
                            
                            mVedioAdapter.notifyDataSetChanged();
                            mVedioAdapter.notifyRefreshingCompleted();
                            mLastVideoRefreshSuccess = true;
                            mVideoRefreshing = false;
                        }

                        // Loading More
                        if (mVideoLoading) {
                            mVideoLoading = false;
                            sLogger.e("DownloadCommentTask > Loading");
                            for (int i = 0; i < length; i++) {
                            	VideoItem item = new VideoItem((JSONObject) array.get(i));
                                if (item.valid) {
                                	mVideoItemArray.add(item);
                                }
                            }
                            mVedioAdapter.notifyDataSetChanged();
                            // Example: a page of 7 is less than 10, so the footer shows no more; a
                            // page of 10 keeps load-more available.
                            if (mVideoGotNumber < VIDEO_PAGE_COUNT) {
                                mVedioAdapter.notifyNoMoreLoading();
                            } else {
                                mVedioAdapter.notifyMoreLoading();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mVedioAdapter != null) {
                            if (mVideoRefreshing) {
                                mVedioAdapter.notifyNoMoreLoading();
                                mVedioAdapter.notifyRefreshingFailed();
                            }

                            if (mVideoLoading) {
                                mVedioAdapter.notifyNoMoreLoading();
                                mVedioAdapter.notifyLoadingFailed();
                            }
                        }
                        // Same rule as the non-200 branch: after an earlier successful refresh, a
                        // failed refresh only toasts and returns, skipping verifyErrorView.
                        if (mVideoRefreshing && mLastVideoRefreshSuccess) {
                            ToastManager.getInstance().show(LiveShowActivity.this, R.string.toast_refresh_fail_but_last_success, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Reports the parse failure through ErrorCodec with a fixed sub-code and
                        // marks the failure view as intended visible.
                        ErrorCodec.checkAndHandleRequestError(mFailedView2, "09", "topicvideolist", "002", this.getResponseCode());
                        failViewState2 = View.VISIBLE;
                    }
                    // Runs after the result handling because the response may arrive while the
                    // text tab is showing; it hides this tab's failure view in that case.
                    verifyErrorView();
                }
        	}

        }
    }

    /**
     * Mirrors LoadVideoTask for the text endpoint. It differs in three ways: it hides the hint
     * view whenever the failure view is shown, it keeps every parsed item without filtering, and
     * it catches any Exception while parsing.
     */
    private class LoadTextTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {

        	sLogger.d("Load text get response code is:" + this.getResponseCode());
        	if (this.getResponseCode() != 200 && mTextRefreshing 
        			&& mLastTextRefreshSuccess) {
        		mTextAdapter.notifyNoMoreLoading();
        		mTextAdapter.notifyRefreshingFailed();
        		ToastManager.getInstance().show(LiveShowActivity.this,
        				R.string.toast_refresh_fail_but_last_success,
        				Toast.LENGTH_SHORT);
        	} else {
        		String code = ErrorCodec.checkAndHandleRequestError(
        				mFailedView1, "09", "speechdetail", null,
        				this.getResponseCode());
        		if (!TextUtils.isEmpty(code)) {

        			if (mTextRefreshing) {
        				sLogger.i("Error Happened:" + code);
        				failViewState1 = View.VISIBLE;
        				mHintView.setVisibility(View.GONE);
        				verifyErrorView();
        			} else {
        				mTextAdapter.notifyNoMoreLoading();
        				mTextAdapter.notifyLoadingFailed();
        				mFailedView1.setVisibility(View.GONE);
        				failViewState1 = View.GONE;
        				verifyErrorView();
        			}
        		} else {
        			sLogger.d("LoadTextTask > Download Text result: " + result);
        			try {
        				JSONArray array = new JSONArray(result);
        				int length = array.length();
        				mTextGotNumber = length;
        				sLogger.d("LoadTextTask > Download length:" + mTextGotNumber);

        				// Refreshing
        				if (mTextRefreshing) {
        					if (length == 0) {
        						ErrorCodec.handleNothingError(mFailedView1);
        						failViewState1 = View.VISIBLE;
        						mHintView.setVisibility(View.GONE);
        					}
        					sLogger.e("LoadTextTask > Refreshing");
        					// Refresh replaces the whole list, so any pages loaded earlier are
        					// discarded along with their cursor position.
        					mTextItemArray.clear();

        					for (int i = 0; i < length; i++) {
        						RealTextItem info = RealTextItem
        								.getFromJSON((JSONObject) array.get(i));
        						// Unlike video items there is no validity check; whatever
        						// getFromJSON returns is added as is.
        						mTextItemArray.add(info);
        					}
        					mTextAdapter.notifyDataSetChanged();
        					mTextAdapter.notifyRefreshingCompleted();
        					mLastTextRefreshSuccess = true;
        					mTextRefreshing = false;
        				}

        				// Loading More
        				if (mTextLoading) {
        					mTextLoading = false;
        					sLogger.e(
        							"LoadTextTask > Loading");
        					for (int i = 0; i < length; i++) {
        						RealTextItem info = RealTextItem
        								.getFromJSON((JSONObject) array.get(i));
        						mTextItemArray.add(info);
        					}
        					mTextAdapter.notifyDataSetChanged();
        					// mTextGotNumber now holds this page's size. Example: 10 items means
        					// 10 is not less than TEXT_PAGE_COUNT, so load-more stays enabled.
        					if (mTextGotNumber < TEXT_PAGE_COUNT) {
        						mTextAdapter.notifyNoMoreLoading();
        					} else {
        						mTextAdapter.notifyMoreLoading();
        					}
        				}
        			} catch (Exception e) {
        				e.printStackTrace();
        				if (mTextAdapter != null) {
        					if (mTextRefreshing) {
        						mTextAdapter.notifyNoMoreLoading();
        						mTextAdapter.notifyRefreshingFailed();
        					}

        					if (mTextLoading) {
        						mTextAdapter.notifyNoMoreLoading();
        						mTextAdapter.notifyLoadingFailed();
        					}
        				}
        				// After an earlier successful refresh, a parse failure on refresh only
        				// toasts and keeps the old list.
        				if (mTextRefreshing && mLastTextRefreshSuccess) {
        					ToastManager.getInstance().show(
        							LiveShowActivity.this,
        							R.string.toast_refresh_fail_but_last_success,
        							Toast.LENGTH_SHORT);
        					return;
        				}
        				ErrorCodec.checkAndHandleRequestError(mFailedView1,
        						"09", "speechdetail", "002",
        						this.getResponseCode());
        				failViewState1 = View.VISIBLE;
        			}
        			verifyErrorView();
        		}
        	}
        }
    }

	/**
	 * Builds the video URL from the flags set by the caller. Example with tid T: a refresh adds
	 * "&length=10"; a load-more with cursor V adds "&evaid=V&length=10". A load-more with a null
	 * cursor sends no paging parameters.
	 */
	private void loadVideo() {
        LoadVideoTask task = new LoadVideoTask();
        task.setTaskName("LoadVideoTask");
        String commentListRequestUrl = "http://meeting.example/conf/topicvideolist?tid=" + mTid;
        if (mVideoRefreshing) 
            commentListRequestUrl += "&length=" + VIDEO_PAGE_COUNT;
        if (mVideoLoading) {
            if (mVideoStartIndex != null) 
                commentListRequestUrl = commentListRequestUrl
                    + "&evaid=" + mVideoStartIndex + "&length=" + VIDEO_PAGE_COUNT;
        }
        sLogger.d("loadVideo() :" + commentListRequestUrl);
        task.execute(commentListRequestUrl);

        // The failure view is cleared each time a request starts; the result handler shows it
        // again if needed.
        mFailedView2.setVisibility(View.GONE);
        failViewState2 = View.GONE;

        // A refresh clears any pending load-more flag, so the response is handled only as a
        // refresh and not also appended.
        if (mVideoRefreshing) {
            mVideoLoading = false;
            mVideoList.prepareForRefresh();
        }
    }
	
	/**
	 * Responses can arrive while the other tab is showing. This forces the hidden tab's failure
	 * view, and for the text tab also the hint, back to GONE, while failViewState keeps what
	 * should appear when the tab returns.
	 */
	private void verifyErrorView() {
        if (mTextList.getVisibility() == View.GONE) {
        	mFailedView1.setVisibility(View.GONE);
        	mHintView.setVisibility(View.GONE);
        }
        if (mVideoList.getVisibility() == View.GONE) {
        	mFailedView2.setVisibility(View.GONE);
        }
	}

    private void loadText() {
        LoadTextTask task = new LoadTextTask();
        task.setTaskName("LoadTextTask");
        // The text endpoint names its paging parameters len and spid, where the video endpoint
        // uses length and evaid.
        String commentListRequestUrl = "http://meeting.example/conf/speechdetail?tid=" + mTid;
        if (mTextRefreshing) 
        	commentListRequestUrl += "&len=" + TEXT_PAGE_COUNT;
        if (mTextLoading) {
            if (mTextStartIndex != null) 
                commentListRequestUrl = commentListRequestUrl
                    + "&spid=" + mTextStartIndex + "&len=" + TEXT_PAGE_COUNT;
        }
        sLogger.d("loadText() :" + commentListRequestUrl);
        task.execute(commentListRequestUrl);

        mFailedView1.setVisibility(View.GONE);
        failViewState1 = View.GONE;

        if (mTextRefreshing) {
            mTextLoading = false;
            mTextList.prepareForRefresh();
        }
        // The hint is shown at the start of every text request. A later error or empty result
        // hides it again.
        mHintView.setVisibility(View.VISIBLE);
    }
    
	@Override
	public void onPicLoaded(String url, String localPath) {
		// Only text rows display thumbnails, so a finished download redraws the text list only
		// while that tab is selected.
		if (mLiveType == LIVE_TYPE_TEXT && mTextAdapter != null) {
			mTextAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPicLoadFailed(String url) {
	}

	/**
	 * Binds mTextItemArray to mTextList and turns the list's refresh and load-more requests into
	 * loadText calls.
	 */
	public class TextAdapter extends AutoListAdapter {

		@Override
		public int getCount() {
			return mTextItemArray.size();
		}

		@Override
		public RealTextItem getItem(int position) {
			return mTextItemArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getItemView(int pos, View convertView, ViewGroup root) {
			sLogger.i("getItemView(): " + pos);
			RealTextItem vi = getItem(pos); 
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_real_item, null, false);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.real_title);
			// Posts without a description show their picture URL as the title.
			if (vi.desc != null) {
				title.setText(vi.desc);
			} else {
				title.setText(vi.pic_url);
			}

			TextView time = (TextView) convertView.findViewById(R.id.real_time);
			time.setText(vi.time);

			ImageView real_pic = (ImageView) convertView
					.findViewById(R.id.real_pic);
			
			ProgressBar pb_pic_download = (ProgressBar) convertView
					.findViewById(R.id.pb_pic_download);
			// The listener is set on every bind. It opens the full-size picture stored in the tag,
			// and the tag is set only once the thumbnail is shown, so a tap while loading does
			// nothing.
			real_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pic_url = (String) v.getTag();
					if (pic_url != null) {
						ZoomActivity.show(LiveShowActivity.this, Uri.parse(pic_url));
					}
				}
			});
			// The thumbnail URL decides whether the picture area is used at all. A row without one
			// hides both the image and the progress bar.
			if (!TextUtils.isEmpty(vi.thumbPicUrl)) {
				sLogger.i("vi.pic_url: " + vi.pic_url);
				if (vi.get_pic_error) {
					sLogger.e("get live pic error: " + vi.pic_url);
					real_pic.setVisibility(View.VISIBLE);
					pb_pic_download.setVisibility(View.GONE);
					real_pic.setImageResource(R.drawable.agenda_live_show_error_pic);
				} else {
					
					
					int picWidth = ((int) LiveShowActivity.this.getResources().getDimension(R.dimen.live_show_pic_width));
					int picHeight = ((int) LiveShowActivity.this.getResources().getDimension(R.dimen.live_show_pic_height));
					
					// A null result is treated as still loading: the progress bar stays until
					// onPicLoaded triggers a redraw and this call returns the bitmap.
					final Bitmap bt = mPicPool.loadBitmap(
							vi.thumbPicUrl, 
							picWidth,
							picHeight);
					if (bt == null) {
						real_pic.setVisibility(View.GONE);
						pb_pic_download.setVisibility(View.VISIBLE);
					} else {
						real_pic.setVisibility(View.VISIBLE);
						pb_pic_download.setVisibility(View.GONE);
						real_pic.setImageBitmap(bt);
						real_pic.setTag(vi.pic_url);
					}
				}

			} else {
				real_pic.setVisibility(View.GONE);
				pb_pic_download.setVisibility(View.GONE);
			}

			// Row-level clicks are cleared because only the picture reacts to taps.
			convertView.setBackgroundResource(R.color.total_translucent);
            convertView.setOnClickListener(null);
			
			return convertView;
		}

        @Override
        public void onLoadRequested(int page) {
            // Ignored on the video tab or while a refresh is pending, so a load-more can't run
            // alongside a refresh of the same list.
            if (mLiveType == LIVE_TYPE_TEXT && !mTextRefreshing) {
                if (mTextGotNumber < TEXT_PAGE_COUNT) {

                    sLogger.d("Text: onLoadRequested() > notifyNoMoreLoading");
                    notifyNoMoreLoading();
                    
                } else {

                    sLogger.d("Text: onLoadRequested() > notifyMoreLoading start from:" + mTextStartIndex);
                    notifyMoreLoading();
                    int currentSize = mTextItemArray.size();
                    // With an empty list there is no item to take a cursor from, so no request is
                    // sent even though the footer was set to loading.
                    if (currentSize > 0) {
                    	RealTextItem lastitem =
                    			mTextItemArray.get(currentSize - 1);
                        mTextStartIndex = lastitem.spid;
                        mTextLoading = true;
                        loadText();
                    }
                }
            }
        }

        @Override
        public void onRefreshRequested(boolean firstTime) {
            // The firstTime argument is not checked here, so the text list fetches on its first
            // refresh request as well as later ones.
            if (mLiveType == LIVE_TYPE_TEXT) {
                mTextRefreshing = true;
                loadText();
            }
        }
	}

    /**
     * Binds mVideoItemArray to mVideoList. Its paging logic mirrors TextAdapter but is not gated
     * by the selected tab or by a pending refresh.
     */
    public class VideoAdapter extends AutoListAdapter {
        @Override
        public int getCount() {
            return mVideoItemArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoItemArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getItemView(int pos, View convertView, ViewGroup root) {
            final VideoItem item = (VideoItem) getItem(pos);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_video_item, null);
            }

            TextView tvTime = (TextView) convertView
                    .findViewById(R.id.video_time);
            tvTime.setText(item.time);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.video_title);
            tvTitle.setText(item.title);

            TextView tvKeys = (TextView) convertView.findViewById(R.id.video_key);
            tvKeys.setText(item.keyWord);

            ImageView ivPlayer = (ImageView) convertView
                    .findViewById(R.id.video_play);
            // The stream URL travels in the tag and is read by mVideoPlayClickListener on tap.
            ivPlayer.setTag(item.url);
            ivPlayer.setOnClickListener(mVideoPlayClickListener);
            
            TextView tvLength = (TextView) convertView.findViewById(R.id.video_length);
            // Entries without a duration hide the length label instead of formatting an empty
            // value into the string resource.
            if (TextUtils.isEmpty(item.length)) {
            	tvLength.setVisibility(View.GONE);
			} else {
				tvLength.setText(String.format(getString(R.string.video_time_length), item.length));
				tvLength.setVisibility(View.VISIBLE);
			}

            return convertView;
        }

        @Override
        public void onLoadRequested(int page) {
            if (mVideoGotNumber < VIDEO_PAGE_COUNT) {
                sLogger.d("Video: onLoadRequested() > notifyNoMoreLoading");
                notifyNoMoreLoading();
            } else {
                sLogger.d("Video: onLoadRequested() > notifyMoreLoading start from:" + mVideoStartIndex);
                notifyMoreLoading();
                int currentSize = mVideoItemArray.size();
                if (currentSize > 0) {
                    VideoItem lastitem = mVideoItemArray.get(currentSize - 1);
                    // The cursor is the vid of the last valid item held, since invalid items were
                    // never added.
                    mVideoStartIndex = lastitem.id;
                    mVideoLoading = true;
                    loadVideo();
                }
            }
        }

        @Override
        public void onRefreshRequested(boolean firstTime) {
            // The first-time refresh is skipped; onTabClicked performs the first fetch when the
            // video tab is first opened.
            if (!firstTime) {
            	sLogger.d("Video: onRefreshRequested()");
                mVideoRefreshing = true;
                loadVideo();
            }
        }

    }

    private View.OnClickListener mVideoPlayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (v instanceof ImageView && tag != null) {
                String url = (String) tag;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                startActivity(intent);
            }

        }
    };

    /**
     * JSONObject.getString throws when a key is missing, so any one missing field marks the whole
     * item invalid and the response handler drops it.
     */
    private class VideoItem {
        public boolean valid = true;
        public String id;
        public String time;
        public String title;
        public String keyWord;
        public String url;
        public String length;
        
        public VideoItem(JSONObject json) {
            try {
            	id = json.getString("vid");
            	time = json.getString("time");
            	title = json.getString("title");
            	keyWord = json.getString("keyword");
            	url = json.getString("url");
            	
            	length = json.getString("duration");
            } catch (JSONException e) {
                e.printStackTrace();
                valid = false;
            }
        }
    }

    /**
     * Any view other than the left tab is treated as the right tab. Clicking the tab already
     * selected changes nothing.
     */
    private void onTabClicked(View v) {
		if (v.getId() == R.id.tv_left) {
			if (mLiveType != LIVE_TYPE_TEXT) {
				mLiveType = LIVE_TYPE_TEXT;
				mTextList.setVisibility(View.VISIBLE);
				mVideoList.setVisibility(View.GONE);
				TextView left = (TextView) v;
				TextView right = ((TextView) findViewById(R.id.tv_right));
				left.setTextColor(SELECTED_TEXT_COLOR);
				right.setTextColor(UNSELECTED_TEXT_COLOR);

                left.setBackgroundResource(R.drawable.public_title_tab_focus_state);
                right.setBackgroundResource(R.drawable.public_title_tab_normal_state);

                // Restores the text tab's remembered failure state and hides the video tab's
                // failure view.
                mFailedView1.setVisibility(failViewState1);
                mFailedView2.setVisibility(View.GONE);
                // The hint shows only when the text failure view is not intended to be visible.
                mHintView.setVisibility(failViewState1 != View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		} else {
			if (mLiveType != LIVE_TYPE_VEDIO) {
				mLiveType = LIVE_TYPE_VEDIO;
				mTextList.setVisibility(View.GONE);
				mVideoList.setVisibility(View.VISIBLE);
				TextView left = ((TextView) findViewById(R.id.tv_left));
				TextView right = (TextView) v;

				left.setTextColor(UNSELECTED_TEXT_COLOR);
				right.setTextColor(SELECTED_TEXT_COLOR);

                left.setBackgroundResource(R.drawable.public_title_tab_normal_state);
                right.setBackgroundResource(R.drawable.public_title_tab_focus_state);

                mFailedView2.setVisibility(failViewState2);
                mFailedView1.setVisibility(View.GONE);
                mHintView.setVisibility(View.GONE);
                // The first switch to the video tab performs the first video fetch. After that,
                // loading follows the list's own refresh and load-more requests.
                if (mFirstLoadVideo) {
                	mFirstLoadVideo = false;
                	mVideoRefreshing = true;
                    loadVideo();
				}
			}
		}

    }
	
}
