/*
 * Shows a slide deck fetched from the server as a full-screen swipeable gallery, with a pull-up
 * panel of per-slide comments and an optional live page sync over MQTT. onCreate wires the views
 * and starts GetPPTListTask, whose reply fills three parallel lists (image URL, comment count,
 * picture id) indexed by slide position and decides whether this user may publish pages. Selecting
 * a slide updates mCurrentPage and refreshes the comment panel or count; while a publishing sync
 * runs, it also queues a page publish. Sync starts by binding StMqttService, and the MQTT
 * callbacks, posted onto mPublishHandler, then either publish pages or follow received ones. Most
 * end paths unbind, stop the service and reset the sync button through updateSyncButtonStatus.
 */
package universal.meeting.ppt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.http.HttpGetTask;
import universal.meeting.push.StMqttService;
import universal.meeting.push.protocol.MqttClient;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.PicPool;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;
import universal.meeting.view.CustomerDialog;
import universal.meeting.view.MultiImageView;

public class ShowPPTActivity extends AnayzerActivity implements MultiImageView.OnSingleTap,
		PicPool.PicLoadListener {

	/**
	 * Payload published on the sync topic to end a session; onNotified treats this exact string as
	 * the stop signal and any other payload as a page index.
	 */
	private static final String END_MSG = "F";
	/**
	 * Main full-size slide gallery; its selected position is the current slide and indexes
	 * mPicNameList, mCountList and mPicIdList alike.
	 */
	StepGallery gl_main_show;
	/**
	 * Slide image URLs in server order; both adapters size themselves from this list, so it is
	 * refilled in the same loop as mCountList and mPicIdList.
	 */
	private ArrayList<String> mPicNameList = new ArrayList<String>();
	// 图下下方的收藏列表 ，收藏数
	private ArrayList<Long> mCountList = new ArrayList<Long>();
	// 存储所有图片的picid
	private ArrayList<Long> mPicIdList = new ArrayList<Long>();

	/**
	 * Hide and show frame_act, the button overlay, with a fade animation; the hide runnable also
	 * drives the three-second auto-hide.
	 */
	Runnable mRunHidenGallary, mRunShowGallary;
	View frame_act;
	/**
	 * Main-thread handler used only to schedule the auto-hide of frame_act three seconds after the
	 * last touch.
	 */
	Handler mHandler;
	private ImageAdapter mImageAdapter;

	private String mPPTURL;

	/**
	 * Loads and caches slide images under the files/ppt directory and reports finished loads back
	 * through onPicLoaded.
	 */
	private PicPool mPicPool;
	@SuppressWarnings("unused")
	private MainShowAdapter mMainShowAdapter;
	private GetCommentListTask mGetCommentListTask;
	private RequestDelCommentTask mDelCommentTask;
	private View mSlider_content;
	private View mSlider_down;
	private View mSlider_up;
	private View mSlider_up_rect;

	/**
	 * True while the comment panel is open; slide changes then reload the full comment list
	 * instead of just showing the stored count.
	 */
	private boolean mExpanded = false;
	private View mCommentLoadingView;
	private View mNoDataLayout;
	private View mNoDataView;
	HashMap<Integer, MultiImageView> mForumViews = new HashMap<Integer, MultiImageView>();
	private View mCommentActionBtn;
	private View mCommentRefreshBtn;
	private TextView mCommentsNumber1;
	private TextView mCommentsNumber2;
	private ListView mCommentListview;
	private CommentAdapter mCommentAdapter;
	/**
	 * Row index of the comment awaiting deletion, taken from the row's delete button tag and read
	 * both when the delete URL is built and when the reply succeeds.
	 */
	private int mCurrentDelPosition;
	/**
	 * Parsed comments for the selected slide; created once and then cleared and refilled, so the
	 * adapter keeps holding this same list object.
	 */
	private List<PPTCommentListItem> mCurrentCommentList;

	int mLastSelectedMainPPT = 0;
	private int mLog5CTotalCount = 0;
	@SuppressWarnings("unused")
	private int mLog5COkCount = 0;
	private View mSyncProgressView;

	/**
	 * Set when the service connection is established and cleared on unbind or service disconnect;
	 * publish and subscribe calls all go through it.
	 */
	private StMqttService mMqttService;
	private boolean mServiceBound;
	private MyMqttEventListener mMqttListener;
	private ServiceConnection mServiceConnection;
	/**
	 * Document id from the deck reply's docid field, used in the topic and in the sync status and
	 * sync update URLs.
	 */
	private String mSyncDocId;
	/**
	 * Built as /ppt/<conference id>/<docid> once the deck loads; conference 12 and doc 7 give
	 * /ppt/12/7.
	 */
	private String mMqttTopic;
	/**
	 * Main-thread handler that receives the delayed page publish and the connection timeout, and
	 * onto which MQTT callbacks are posted so their view updates run on the UI thread.
	 */
	private Handler mPublishHandler;

	/**
	 * Position of the selected slide as last reported by the gallery listener; it is the page sent
	 * to followers and the baseline for following received pages.
	 */
	private int mCurrentPage = 0;

	private final int MSG_PUBLISH = 100;
	private final int MSG_TIMEOUT = 101;
	/**
	 * If no MQTT connect callback removes MSG_TIMEOUT within 45 s of binding, the timeout message
	 * abandons the sync.
	 */
	private final int SYNC_TIMEOUT = 45 * 1000; // 45 seconds
	/**
	 * Received page jumps larger than this are applied with setSelection and smaller ones are
	 * stepped with key events: a gap of 1 sends one DPAD press, a gap of 3 jumps directly.
	 */
	private final int MAX_PAGE_GAP = 1;

	/**
	 * From the deck reply's push flag; true makes this user a presenter who publishes pages, false
	 * a follower who subscribes.
	 */
	private boolean mUserCanPublish = false;
	private boolean mIsInSyncProgress = false;
	/**
	 * From the deck reply's screen flag; decides whether the sync button and its label are shown
	 * at all.
	 */
	private boolean mShowSyncButton = true;

	private ImageButton mSyncButton;
	private TextView mSyncText;

	private final int DIALOG_PUBLISH_SYNC = 100;
	private final int DIALOG_RECVER_SYNC = 101;

	/**
	 * Placeholder drawn in both adapters while PicPool has no bitmap for a slide yet.
	 */
	private static final int mDefaultRes = R.drawable.agenda_ppt_default;

	private static final MyLogger sLogger = MyLogger
			.getLogger("ShowPPTActivity");
	private View mLoadingView;

	/**
	 * Builds the image pool, wires gallery, paging and comment-panel listeners, starts the deck
	 * download and schedules the first auto-hide; mPublishHandler and the sync controls are set up
	 * last.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_show_ppt);
		sLogger.i("ShowPPTActivityNew.onCreate was invoked");
		mSyncProgressView = findViewById(R.id.sync_progress_view);
		// The sync progress view starts hidden and is shown only while a sync start or stop is
		// pending.
		dismissSyncProgressView();

		mPicPool = new PicPool(this, true);
		mPicPool.setLocalDir(getFilesDir().getAbsolutePath() + File.separator
				+ "ppt");
		mPicPool.setPicLoadListener(this);
		mHandler = new Handler();
		mRunHidenGallary = new Runnable() {
			@Override
			public void run() {
				frame_act.setVisibility(View.GONE);
				frame_act.startAnimation(AnimationUtils.loadAnimation(
						ShowPPTActivity.this, R.anim.fade_out));
			}
		};

		mRunShowGallary = new Runnable() {
			@Override
			public void run() {
				frame_act.setVisibility(View.VISIBLE);
				frame_act.startAnimation(AnimationUtils.loadAnimation(
						ShowPPTActivity.this, R.anim.fade_in));
			}
		};

		mLoadingView = findViewById(R.id.include_layout_loading);
		mCommentLoadingView = findViewById(R.id.comment_layout_loading);
		mNoDataLayout = findViewById(R.id.comment_no_data_layout);
		mNoDataView = findViewById(R.id.comment_no_data);

		gl_main_show = (StepGallery) findViewById(R.id.gl_main_show);
		mMainShowAdapter = new MainShowAdapter(this);
		gl_main_show.setAdapter(mMainShowAdapter);
		gl_main_show.setSpacing(-1);
		gl_main_show
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The page is recorded before publishPage because the delayed publish
						// reads mCurrentPage when it fires, not when it is queued.
						mCurrentPage = position;
						if (mIsInSyncProgress && mUserCanPublish) {
							publishPage();
						}
						// With the panel closed only the stored count is shown, so swiping does
						// not cost a network request per slide.
						if (mExpanded)
							requestCommentList();
						else
							setCommentsCount(mCountList.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		gl_main_show.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap on a slide toggles the overlay, the same as onSingleTap does for taps seen
				// by MultiImageView.
				if (frame_act.getVisibility() == View.VISIBLE) {
					mRunHidenGallary.run();
				} else {
					mRunShowGallary.run();
				}
			}
		});

		mPPTURL = getIntent().getStringExtra("ppt_url");

		mImageAdapter = new ImageAdapter(this);
		frame_act = findViewById(R.id.frame_act);
		findViewById(R.id.bt_last).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the first slide only a toast is shown; the zoom is reset to 1.0 in both cases
				// so the new slide is not left magnified.
				int iTarget = gl_main_show.getSelectedItemPosition();
				if (iTarget > 0) {
					gl_main_show.setSelection(iTarget - 1);

					if (mExpanded)
						requestCommentList();

					else
						setCommentsCount(mCountList.get(iTarget));
				} else {
					ToastManager.getInstance().show(ShowPPTActivity.this,
							R.string.ppt_gallery_first, 0);
				}
				gl_main_show.onMultiZoom(1.0f);
			}
		});

		findViewById(R.id.bt_next).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int iTarget = gl_main_show.getSelectedItemPosition();
				// Mirror of the previous-slide button, bounded by the last index getCount() - 1.
				if (iTarget < gl_main_show.getCount() - 1) {
					gl_main_show.setSelection(iTarget + 1);

					if (mExpanded)
						requestCommentList();
					else
						setCommentsCount(mCountList.get(iTarget));
				} else {
					ToastManager.getInstance().show(ShowPPTActivity.this,
							R.string.ppt_gallery_last, 0);
				}
				gl_main_show.onMultiZoom(1.0f);
			}
		});

		/*
		 * 下方收藏列表。
		 */
		mSlider_content = (View) findViewById(R.id.slider_content);
		// The height is computed again each time the panel opens, when frame_act has been laid out
		// and reports a real height.
		changeSliderContentHeight();
		mSlider_content.setVisibility(View.GONE);
		mSlider_up_rect = findViewById(R.id.slider_up_rect);
		// 收藏在上面的数量
		mCommentsNumber1 = (TextView) findViewById(R.id.comments_number_1);

		mSlider_up = findViewById(R.id.slider_up);
		mSlider_up.setVisibility(View.VISIBLE);
		mSlider_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the panel reloads comments for the current slide and sets mExpanded so
				// later slide changes keep the list current.
				mSlider_content.setVisibility(View.VISIBLE);
				mSlider_content.startAnimation(AnimationUtils.loadAnimation(
						ShowPPTActivity.this, R.anim.flip_in));
				changeSliderContentHeight();
				mSlider_up.setVisibility(View.GONE);
				mSlider_up_rect.setVisibility(View.GONE);
				requestCommentList();
				mExpanded = true;
			}
		});

		// 收藏数在下面的数量
		mCommentsNumber2 = (TextView) findViewById(R.id.comments_number_2);
		mSlider_down = findViewById(R.id.slider_down);
		mSlider_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closing the panel cancels any comment load still running and clears mExpanded,
				// so slide changes go back to showing stored counts.
				if (mGetCommentListTask != null) {
					mGetCommentListTask.cancel(true);
					mGetCommentListTask = null;
				}
				mSlider_content.setVisibility(View.GONE);
				mSlider_content.startAnimation(AnimationUtils.loadAnimation(
						ShowPPTActivity.this, R.anim.flip_out));

				mSlider_up.setVisibility(View.VISIBLE);
				mSlider_up_rect.setVisibility(View.VISIBLE);
				mExpanded = false;
			}
		});
		mCommentActionBtn = findViewById(R.id.comment_btn);
		mCommentActionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative position means nothing is selected, for example before the deck has
				// loaded, so there is no picid to pass on.
				if (gl_main_show.getSelectedItemPosition() < 0) {
					return;
				}

				// The comment editor gets the selected slide's picid; a RESULT_OK return makes
				// onActivityResult reload the comment list.
				Intent intent = new Intent(ShowPPTActivity.this,
						PPTCommentActivity.class);
				intent.putExtra("picid",
						(Serializable) (mPicIdList.get(gl_main_show
								.getSelectedItemPosition())));

				startActivityForResult(intent, 0);
			}
		});

		mCommentRefreshBtn = findViewById(R.id.refresh_btn);
		mCommentRefreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCommentList();
			}
		});
		mCommentListview = (ListView) findViewById(R.id.comment_list);
		// 根据ppt中单张PPT的picid请求下面的消息列表。
		mCommentAdapter = new CommentAdapter();
		mCommentListview.setAdapter(mCommentAdapter);
		// The deck request runs asynchronously; the gallery stays empty behind the loading view
		// until GetPPTListTask fills the lists.
		requestPPTRUL(mPPTURL);
		mHandler.postDelayed(mRunHidenGallary, 3000);

		mPublishHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Sends mCurrentPage as read at delivery time, so several quick swipes inside the
				// one-second delay yield a single publish of the final page.
				if (msg.what == MSG_PUBLISH) {
					Log.d("XXX", "Mqtt publish topic: " + mMqttTopic + " , page : " + mCurrentPage);
					mMqttService.publish(mMqttTopic, String.valueOf(mCurrentPage),
							(byte) 0, true);
				} else if (msg.what == MSG_TIMEOUT) {
					Log.d("XXX", "Mqtt connection timeout");

					dismissSyncProgressView();
					Toast.makeText(ShowPPTActivity.this,
							R.string.toast_fail_sync_doc_in_start,
							Toast.LENGTH_LONG).show();
					unbindMqttService();
					stopService(new Intent(ShowPPTActivity.this,
							StMqttService.class));
					mIsInSyncProgress = false;
					updateSyncButtonStatus();
				}
			}
		};

		OnClickListener publishListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSyncButtonClicked();

			}
		};

		mSyncButton = (ImageButton) findViewById(R.id.btn_sync_doc);
		mSyncText = (TextView) findViewById(R.id.tv_sync_doc);
		mSyncButton.setOnClickListener(publishListener);
		mSyncText.setOnClickListener(publishListener);
	}

	/**
	 * Button and label always share mShowSyncButton's visibility.
	 */
	private void changeSyncButtonVisiblity() {
		if (mShowSyncButton) {
			mSyncButton.setVisibility(View.VISIBLE);
			mSyncText.setVisibility(View.VISIBLE);
		} else {
			mSyncButton.setVisibility(View.GONE);
			mSyncText.setVisibility(View.GONE);

		}
	}

	@SuppressWarnings("deprecation")
	public void changeSliderContentHeight() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlider_content
				.getLayoutParams();
		lp.height = getHalfScreenWidth();
		mSlider_content.setLayoutParams(lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The connection and listener are made once and kept across restarts. bindMqttService and
		// unbindMqttService both use these same instances.
		if (mServiceConnection == null) {
			mServiceConnection = new MqttServiceConnection();
		}
		if (mMqttListener == null) {
			mMqttListener = new MyMqttEventListener();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mIsInSyncProgress) {

			if (mUserCanPublish) {
				// Removing the pending page publish first keeps a stale page from going out after
				// END_MSG.
				mPublishHandler.removeMessages(MSG_PUBLISH);
				mMqttService.publish(mMqttTopic, END_MSG, (byte) 0, true);
				updateDocSyncStatus(false);
			} else {
				unbindMqttService();
				stopService(new Intent(this, StMqttService.class));
				mIsInSyncProgress = false;
				updateSyncButtonStatus();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeSliderContentHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the image pool free what it holds once the activity is gone.
		mPicPool.release();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mHandler.removeCallbacks(mRunHidenGallary);
		mHandler.postDelayed(mRunHidenGallary, 3000);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		sLogger.e("requestCode:" + requestCode + "; resultCode:" + resultCode
				+ ";" + Activity.RESULT_OK);
		if (resultCode == Activity.RESULT_OK) {

			requestCommentList();
		}
	}

	/**
	 * Increments the request counter and runs GetPPTListTask, whose onPostExecute fills the slide
	 * lists or finishes the activity.
	 */
	private void requestPPTRUL(String url) {
		sLogger.e(url);
		GetPPTListTask task = new GetPPTListTask();
		mTimeStartGePPT = System.currentTimeMillis();
		mLog5CTotalCount++;
		task.execute(url);
	}

	/**
	 * Builds the doccommentlist URL from the selected slide's picid and replaces any request in
	 * flight, so only the latest slide's comments are loaded. A selection outside the loaded
	 * lists, such as -1 before the deck arrives, returns without a request.
	 */
	private void requestCommentList() {
		int selected = gl_main_show.getSelectedItemPosition();
		if (selected < 0 || selected >= mPicIdList.size()) {
			return;
		}
		mCommentLoadingView.setVisibility(View.VISIBLE);
		mNoDataLayout.setVisibility(View.GONE);
		if (mGetCommentListTask != null) {
			mGetCommentListTask.cancel(true);
			mGetCommentListTask = null;
		}

		mGetCommentListTask = new GetCommentListTask();
		// 请求评论列表。用到一个picid。
		String reqeust = URLHandler.getReqeust("doccommentlist");
		String s = "?" + "picid="
				+ mPicIdList.get(gl_main_show.getSelectedItemPosition());
		String targetURL = reqeust + s;

		mGetCommentListTask.execute(targetURL);
	}

	/**
	 * Runs only while the comment panel is visible; the URL carries the commentid of row
	 * mCurrentDelPosition and the picid of the selected slide.
	 */
	private void requestDelComment() {
		if (mSlider_content.getVisibility() == View.VISIBLE) {
			mCommentLoadingView.setVisibility(View.VISIBLE);
			mNoDataLayout.setVisibility(View.GONE);
			if (mDelCommentTask != null) {
				mDelCommentTask.cancel(true);
				mDelCommentTask = null;
			}

			mDelCommentTask = new RequestDelCommentTask();
			// 请求删除评论。用到commentid和picid。
			String reqeust = URLHandler.getReqeust("doccommentdel");
			String s = "?" + "commentid="
					+ mCurrentCommentList.get(mCurrentDelPosition).commentid;
			String s1 = "&" + "picid="
					+ mPicIdList.get(gl_main_show.getSelectedItemPosition());
			String targetURL = reqeust + s + s1;
			mDelCommentTask.execute(targetURL);
		}
	}

	/**
	 * Returns true only for a non-empty comments array, after clearing and refilling the shared
	 * list. A missing or empty array, or malformed JSON, returns false and leaves the previous
	 * list untouched.
	 */
	private boolean parseCommentList(String result) {
		boolean hasComments = false;
		try {
			JSONObject resultObj = new JSONObject(result);
			JSONArray jarray = resultObj.optJSONArray("comments");
			sLogger.e("jarray is null: " + (jarray == null));
			if (jarray != null && jarray.length() != 0) {
				if (mCurrentCommentList == null) {
					mCurrentCommentList = new ArrayList<PPTCommentListItem>();
				}

				mCurrentCommentList.clear();
				for (int i = 0; i < jarray.length(); i++) {
					PPTCommentListItem item = new PPTCommentListItem();
					item.getDataFromJson(jarray.optJSONObject(i));
					mCurrentCommentList.add(item);
				}
				hasComments = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasComments;
	}

	@Override
	public void onSingleTap() {
		if (frame_act.getVisibility() == View.VISIBLE) {
			mRunHidenGallary.run();
		} else {
			mRunShowGallary.run();
		}
	}

	@Override
	public void onPicLoaded(String btURL, String btLocalDir) {
		mImageAdapter.notifyDataSetChanged();
		mMainShowAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPicLoadFailed(String btURL) {

	}

	/**
	 * The Class ImageAdapter.
	 */
	public class ImageAdapter extends BaseAdapter {

		/** The context. */
		private Context mContext;

		/**
		 * Thumbnail size, 60 by 50 dp, converted to pixels once for this device's density.
		 */
		private int mImageW;
		private int mImageH;

		/**
		 * Instantiates a new image adapter.
		 */
		public ImageAdapter(Context c) {
			mContext = c;
			mImageW = Utility.dip2px(mContext, 60f);
			mImageH = Utility.dip2px(mContext, 50f);
		}

		public int getCount() {
			return mPicNameList.size();
		}

		public Object getItem(int position) {
			return mPicNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled view when given one; if PicPool has no bitmap yet the default
		 * drawable shows until onPicLoaded refreshes the adapter.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			if (convertView != null) {
				i = (ImageView) convertView;
			} else {
				i = new ImageView(ShowPPTActivity.this);
			}
			i.setLayoutParams(new Gallery.LayoutParams(mImageW, mImageH));
			i.setPadding(8, 8, 8, 8);

			String picURL = mPicNameList.get(position);
			Bitmap bt = mPicPool.loadBitmap(picURL, mImageW, mImageH);
			if (bt != null) {
				i.setImageBitmap(bt);
			} else {
				i.setImageResource(mDefaultRes);
			}

			return i;
		}
	}

	private long mTimeStartGePPT;

	/**
	 * Feeds the main gallery full-screen slides; new cells are MultiImageView instances linked to
	 * gl_main_show for zoom and to this activity for taps, and recycled cells keep those links.
	 */
	public class MainShowAdapter extends BaseAdapter {

		/** The context. */
		private Context mContext;

		/**
		 * Instantiates a new main show adapter.
		 */
		public MainShowAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mPicNameList.size();
		}

		public Object getItem(int position) {
			return mPicNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i;
			if (convertView != null) {
				i = (ImageView) convertView;
			} else {
				MultiImageView mv = new MultiImageView(mContext);
				mv.setZoomNotifier(gl_main_show);
				mv.setTapListener(ShowPPTActivity.this);
				i = mv;
			}
			i.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			String picURL = mPicNameList.get(position);
			// The slide is requested at size 0 by 0, unlike the fixed thumbnail size used by
			// ImageAdapter.
			Bitmap bt = mPicPool.loadBitmap(picURL, 0, 0);
			if (bt != null) {
				i.setImageBitmap(bt);
			} else {
				i.setImageResource(mDefaultRes);
			}

			return i;
		}
	}

	private class GetPPTListTask extends HttpGetTask {
		public GetPPTListTask() {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.i("GetPPTListTask:" + result);
			if (result != null && getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {

					JSONObject jobj = new JSONObject(result);
					// The reply decides the sync role and button visibility before the slides are
					// read, and the topic combines the current conference id with the document id.
					mUserCanPublish = jobj.optBoolean("push", false);
					mShowSyncButton = jobj.optBoolean("screen", false);
					changeSyncButtonVisiblity();
					mSyncDocId = jobj.optString("docid");
					String meetingId = ConfManager.getInstance(ShowPPTActivity.this)
							.getCurrConf().mCID;
					mMqttTopic = "/ppt/" + meetingId + "/" + mSyncDocId;
					Log.d("XXX", "========>" + mMqttTopic);

					JSONArray jArray = jobj.getJSONArray("pics");
					// A deck with no pictures leaves nothing to show, so the activity closes.
					if (jArray.length() < 1) {

						Toast.makeText(ShowPPTActivity.this,
								R.string.mess_no_ppt, Toast.LENGTH_LONG).show();
						ShowPPTActivity.this.finish();
						return;
					}

					// All three lists are cleared together and appended in one loop, so index i
					// names the same slide in each; a pics item missing pic, count or picid throws
					// and takes the error path.
					mPicNameList.clear();
					mCountList.clear();
					mPicIdList.clear();

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = (JSONObject) jArray.get(i);
						String picUrl = jObj.getString("pic");

						mPicNameList.add(picUrl);

						long count = jObj.getLong("count");

						mCountList.add(count);

						long picid = jObj.getLong("picid");

						mPicIdList.add(picid);

					}
					mMainShowAdapter.notifyDataSetChanged();
					mImageAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShowPPTActivity.this,
							R.string.mess_get_ppt_error, Toast.LENGTH_SHORT)
							.show();
					ShowPPTActivity.this.finish();

				}

				mLoadingView.setVisibility(View.GONE);

			} else {
				Toast.makeText(ShowPPTActivity.this,
						R.string.mess_get_ppt_error, Toast.LENGTH_SHORT)
						.show();
				ShowPPTActivity.this.finish();
			}
		}

	}

	private class GetCommentListTask extends HttpGetTask {
		public GetCommentListTask() {
		}

		@Override
		protected void onPostExecute(String result) {
			sLogger.i("GetCommentList: " + result);
			mGetCommentListTask = null;
			if (result != null && getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (parseCommentList(result)) {
					mCommentLoadingView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.GONE);
					mCommentAdapter.setListData(mCurrentCommentList);
					mCommentAdapter.notifyDataSetChanged();

					setCommentsCount(mCurrentCommentList.size());
					long server_count = mCurrentCommentList.size();
					mCountList.set(mCurrentPage, server_count);
				} else {
					mCommentLoadingView.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
					((TextView) mNoDataView)
							.setText(R.string.doc_hint_no_content);
					setCommentsCount(0);
				}
			} else {
				mCommentLoadingView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				((TextView) mNoDataView)
						.setText(R.string.doc_comment_get_data_err);
			}
		}
	}

	private class RequestDelCommentTask extends HttpGetTask {
		public RequestDelCommentTask() {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.i("GetPPTListTask:" + result);
			mDelCommentTask = null;
			mCommentLoadingView.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.GONE);
			if (result != null && getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jobj = new JSONObject(result);
					boolean submit = jobj.optBoolean("submit", false);
					if (!submit) {
						String reason = jobj.optString("reason",
								(String) getText(R.string.doc_del_comment_err));
						ToastManager.getInstance().show(
								getApplicationContext(), reason,
								Toast.LENGTH_SHORT);
					} else {
						// The adapter's list is the same object as mCurrentCommentList, so the
						// removal updates both, and the adapter is told so that the list shows it.
						// mCurrentDelPosition was set from the tapped row's button tag.
						mCommentAdapter.getListData().remove(
								mCurrentDelPosition);
						mCommentAdapter.notifyDataSetChanged();
						setCommentsCount(mCommentAdapter.getListData().size());
						long server_count = mCommentAdapter.getListData().size();
						mCountList.set(mCurrentPage, server_count);
						ToastManager.getInstance().show(
								getApplicationContext(),
								R.string.doc_del_comment_success,
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastManager.getInstance().show(getApplicationContext(),
						R.string.doc_del_comment_err, Toast.LENGTH_SHORT);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public int getHalfScreenWidth() {
		// Half the display height minus half the overlay height: a 1280 px display with a 120 px
		// overlay gives 640 - 60 = 580.
		int half_height = getWindowManager().getDefaultDisplay().getHeight()
				/ 2 - frame_act.getHeight() / 2;
		return half_height;
	}

	/**
	 * 删除评论的确认对话框
	 */
	public void delConfirm() {

		// OK closes the dialog and then sends the delete for the row saved in mCurrentDelPosition;
		// cancel only closes it.
		final CustomerDialog dialog = new CustomerDialog(this,
				R.style.Theme_CustomDialog);
		View mLoadDialogView = LayoutInflater.from(this).inflate(
				R.layout.desktop_dialog_exit_confirm, null);
		dialog.setContentView(mLoadDialogView);

		TextView tv = (TextView) mLoadDialogView.findViewById(R.id.info_title);
		tv.setText(R.string.doc_del_comment_dialog_content);
		mLoadDialogView.findViewById(R.id.bt_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						requestDelComment();
					}
				});

		mLoadDialogView.findViewById(R.id.bt_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Shows whatever list setListData hands it without copying, so changes to mCurrentCommentList
	 * show after notifyDataSetChanged; an unset list counts as empty.
	 */
	public class CommentAdapter extends BaseAdapter {

		private List<PPTCommentListItem> tlist;

		public CommentAdapter() {

		}

		public List<PPTCommentListItem> getListData() {
			return tlist;
		}

		public void setListData(List<PPTCommentListItem> list) {
			tlist = list;
		}

		@Override
		public int getCount() {
			return tlist != null ? tlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return tlist != null ? tlist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(ShowPPTActivity.this).inflate(
						R.layout.doc_comment_list_item_layout, null);
			} else {
				view = convertView;
			}

			PPTCommentListItem item = tlist.get(position);
			TextView mName = (TextView) view
					.findViewById(R.id.comment_list_item_name);

			String name_content;
			// Own comments show the self label followed by their public or private state; other
			// users' comments show the commenter's uname.
			if (item.ismine) {
				name_content = (String) getText(R.string.doc_comment_list_item_name_self);
				if (item.ispublic) {
					name_content += "(" + getText(R.string.doc_comment_public)
							+ ")";
				} else {
					name_content += "("
							+ getText(R.string.doc_comment_private) + ")";
				}

			} else {
				name_content = item.uname;

			}
			mName.setText(name_content);

			TextView mTime = (TextView) view
					.findViewById(R.id.comment_list_item_time);
			// 发表评论的时间
			mTime.setText(item.time);

			TextView mContent = (TextView) view
					.findViewById(R.id.comment_list_item_content);
			mContent.setText(item.content);

			Button mDelbtn = (Button) view
					.findViewById(R.id.comment_list_item_del_btn);
			// Only own comments get a delete button; the tag is written on every bind, so a
			// recycled row always carries its current position when clicked.
			if (item.ismine) {
				mDelbtn.setVisibility(View.VISIBLE);
				mDelbtn.setTag(position);
				mDelbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mCurrentDelPosition = (Integer) v.getTag();
						delConfirm();
					}
				});
			} else {
				mDelbtn.setVisibility(View.GONE);
			}

			return view;
		}

	}

	private class QuerySyncStatusTask extends HttpGetTask {
		@Override
		protected void onPostExecute(final String result) {
			mLoadingView.setVisibility(View.GONE);
			dismissSyncProgressView();
			if (result == null) {
				onFail(true);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					boolean canSync = json.getBoolean("issync");
					if (canSync) {
						onSuccess();
					} else {
						onFail(false);
					}
				} catch (Exception e) {
					onFail(true);
				}
			}

		}

		private void onFail(boolean networkerror) {
			Toast.makeText(
					ShowPPTActivity.this,
					networkerror ? R.string.toast_fail_sync_doc_in_start
							: R.string.toast_fail_sync_doc_in_start_as_no_sync,
					Toast.LENGTH_LONG).show();
			mIsInSyncProgress = false;
			updateSyncButtonStatus();
		}

		private void onSuccess() {
			showDialog(DIALOG_RECVER_SYNC);
		}
	}

	private class MqttServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMqttService = ((StMqttService.LocalBinder) service)
					.getMqttService();
			mMqttService.registerListener(mMqttListener);
			mServiceBound = true;

			mPublishHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, SYNC_TIMEOUT);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMqttService = null;
		}

	}

	private class MyMqttEventListener implements MqttClient.MqttEventListener {
		@Override
		public void onMqttConnected() {
			Log.d("XXX", "Client>>> onMqttConnected()");

			mPublishHandler.post(new Runnable() {
				@Override
				public void run() {
					mPublishHandler.removeMessages(MSG_TIMEOUT);
					// A presenter now records the sync start on the server, and that reply
					// publishes the first page; a follower subscribes to the topic and counts as
					// in sync at once.
					if (mUserCanPublish) {
						updateDocSyncStatus(true);
					} else {
						Log.d("XXX", "Mqtt subscribe topic: " + mMqttTopic);
						dismissSyncProgressView();
						mIsInSyncProgress = true;
						updateSyncButtonStatus();
						mMqttService.subscribe(new String[] { mMqttTopic },
								new byte[1]);
						Toast.makeText(ShowPPTActivity.this,
								R.string.toast_start_sync_success,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@Override
		public void onMqttDisconnect(String reason, boolean suggestRetry) {
			Log.d("XXX", "Client>>> onMqttDisconnect()");

			mPublishHandler.post(new Runnable() {
				@Override
				public void run() {
					mPublishHandler.removeMessages(MSG_TIMEOUT);
					dismissSyncProgressView();
					if (mIsInSyncProgress) {
						Toast.makeText(ShowPPTActivity.this,
								R.string.toast_fail_sync_doc_in_progress,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ShowPPTActivity.this,
								R.string.toast_fail_sync_doc_in_start,
								Toast.LENGTH_LONG).show();
					}
					mIsInSyncProgress = false;
					updateSyncButtonStatus();
				}
			});
		}

		@Override
		public void onSubscribed(String[] topic, byte[] qos) {
			Log.d("XXX", "Client>>> onSubscribed()  topic: " + topic[0]);
		}

		@Override
		public void onPublished(String topic, byte[] content) {
			Log.d("XXX", "Client>>> onPublished()  topic: " + topic
					+ ", content: " + new String(content));
		}

		@Override
		public void onNotified(final String topic, final byte[] content, byte qos) {
			Log.d("XXX", "Client>>> onNotified() topic: " + topic
					+ ", content: " + new String(content));

			mPublishHandler.post(new Runnable() {
				@Override
				public void run() {
					
					String msg = new String(content);
					if (END_MSG.equals(msg)) {
						Toast.makeText(ShowPPTActivity.this,
								R.string.toast_doc_is_end_by_publisher,
								Toast.LENGTH_LONG).show();
						unbindMqttService();
						stopService(new Intent(ShowPPTActivity.this,
								StMqttService.class));
						mIsInSyncProgress = false;
						updateSyncButtonStatus();
					} else {
						int index;
						try {
							// Whitespace is trimmed because the payload is read as raw text.
							index = Integer.parseInt(msg.trim());
						} catch (NumberFormatException e) {
							Log.d("XXX", "Client>>> ignore page: " + msg);
							return;
						}
						if (index < 0 || index >= gl_main_show.getCount()) {
							Log.d("XXX", "Client>>> ignore page: " + index);
							return;
						}
						if (index > mCurrentPage) {
							int gap = index - mCurrentPage;
							if (gap > MAX_PAGE_GAP) {
								gl_main_show.setSelection(index);
							} else {
								for (int i = 0; i < gap; i++) {
									Log.d("XXX", "Client>>> onKeyDown ->");
									gl_main_show.onKeyDown(
											KeyEvent.KEYCODE_DPAD_RIGHT, null);
								}
							}
						} else if (index < mCurrentPage) {
							int gap = mCurrentPage - index;
							if (gap > MAX_PAGE_GAP) {
								gl_main_show.setSelection(index);
							} else {
								for (int i = 0; i < gap; i++) {
									Log.d("XXX", "Client>>> onKeyDown <-");
									gl_main_show.onKeyDown(
											KeyEvent.KEYCODE_DPAD_LEFT, null);
								}
							}
						}
					}
				}
			});
		}

		@Override
		public void onUnsubscribed(String[] topic) {
			Log.d("XXX", "Client>>> onUnsubscribed()");
		}

		@Override
		public void onPingRespReceived() {
		}

	}

	/**
	 * Binding is skipped when already bound; the service reference and the timeout only arrive
	 * later in MqttServiceConnection.onServiceConnected.
	 */
	private void bindMqttService() {
		if (!mServiceBound) {
			Intent intent = new Intent(this, StMqttService.class);
			this.bindService(intent, mServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	/**
	 * Errors during unbinding are printed and swallowed; in that case mServiceBound stays true.
	 */
	private void unbindMqttService() {
		if (mServiceBound) {
			try {
				mMqttService.unregisterListener(mMqttListener);
				this.unbindService(mServiceConnection);
				mServiceBound = false;
				mMqttService = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delays the publish by one second and queues at most one: swipes at 0 ms and 400 ms produce
	 * one message at 1000 ms carrying the page selected at that moment.
	 */
	private void publishPage() {
		if (!mPublishHandler.hasMessages(MSG_PUBLISH)) {
			Message msg = new Message();
			msg.what = MSG_PUBLISH;
			mPublishHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * The collapsed tab and the open panel each show the count, so both labels are set together.
	 */
	private void setCommentsCount(long count) {
		mCommentsNumber1.setText("" + count);
		mCommentsNumber2.setText("" + count);
	}

	/**
	 * Four cases: a presenter in sync ends it through the server, a follower in sync leaves at
	 * once, a presenter not in sync is asked to confirm, and a follower not in sync first asks the
	 * server whether this document is being synced.
	 */
	private void onSyncButtonClicked() {
		if (mIsInSyncProgress) {
			if (mUserCanPublish) {
				showSyncProgressView(R.string.progress_sync_end);
				mPublishHandler.removeMessages(MSG_PUBLISH);
				mMqttService.publish(mMqttTopic, END_MSG, (byte) 0, true);
				updateDocSyncStatus(false);
			} else {
				unbindMqttService();
				stopService(new Intent(this, StMqttService.class));
				mIsInSyncProgress = false;
				updateSyncButtonStatus();
				Toast.makeText(ShowPPTActivity.this, R.string.toast_end_sync_success, Toast.LENGTH_LONG).show();
			}
		} else {
			if (mUserCanPublish) {
				showDialog(DIALOG_PUBLISH_SYNC);
			} else {
				showSyncProgressView(R.string.progress_sync_prepare);
				QuerySyncStatusTask task = new QuerySyncStatusTask();
				task.execute("http://meeting.example/api/docsyncstat?docid="
						+ mSyncDocId);
			}
		}
	}

	/**
	 * While a follower is in sync, swiping and the previous and next buttons are disabled so only
	 * received pages move the gallery; presenters and users outside sync keep paging.
	 */
	private void updateSyncButtonStatus() {
		if (mIsInSyncProgress) {
			mSyncButton.setImageResource(R.drawable.sync_end_selector);
			mSyncText.setText(R.string.quit_sync_doc);
			if (mUserCanPublish) {
				gl_main_show.setPagingEnable(true);
				findViewById(R.id.bt_last).setEnabled(true);
				findViewById(R.id.bt_next).setEnabled(true);
			} else {
				gl_main_show.setPagingEnable(false);
				findViewById(R.id.bt_last).setEnabled(false);
				findViewById(R.id.bt_next).setEnabled(false);
			}
		} else {
			mSyncButton.setImageResource(R.drawable.sync_start_selector);
			mSyncText.setText(R.string.tv_sync_doc);
			gl_main_show.setPagingEnable(true);
			findViewById(R.id.bt_last).setEnabled(true);
			findViewById(R.id.bt_next).setEnabled(true);
		}
	}

	/**
	 * Reports the start (sync=1) or end (sync=0) of a presenter's sync for mSyncDocId;
	 * UpdateSyncStatusTask handles the reply.
	 */
	private void updateDocSyncStatus(boolean start) {
		UpdateSyncStatusTask task = new UpdateSyncStatusTask(start);
		task.setTaskName("UpdateSyncStatus:" + start);
		task.execute("http://meeting.example/api/docsyncsub?docid="
				+ mSyncDocId + "&sync=" + (start ? 1 : 0));
	}

	private class UpdateSyncStatusTask extends HttpGetTask {
		private boolean mStart;

		public UpdateSyncStatusTask(boolean start) {
			mStart = start;
		}

		@Override
		protected void onPostExecute(final String result) {
			dismissSyncProgressView();
			Log.d("XXX", "UpdateSyncStatusTask: " + result);
			if (result == null) {
				onFail();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					boolean successed = json.getBoolean("submit");
					if (successed) {
						onSuccess();
					} else {
						onFail();
					}
				} catch (Exception e) {
					onFail();
				}
			}

		}

		/**
		 * Both branches tear the sync down the same way; a failed start additionally shows the
		 * start-failure toast.
		 */
		private void onFail() {
			if (mStart) {
				Toast.makeText(ShowPPTActivity.this,
						R.string.toast_fail_sync_doc_in_start,
						Toast.LENGTH_LONG).show();
				unbindMqttService();
				stopService(new Intent(ShowPPTActivity.this,
						StMqttService.class));
				mIsInSyncProgress = false;
				updateSyncButtonStatus();
			} else {
				unbindMqttService();
				stopService(new Intent(ShowPPTActivity.this,
						StMqttService.class));
				mIsInSyncProgress = false;
				updateSyncButtonStatus();
			}
		}

		/**
		 * A confirmed start publishes the current page at once so followers begin on it; a
		 * confirmed end unbinds and stops the service.
		 */
		private void onSuccess() {
			if (mStart) {
				Log.d("XXX", "Mqtt publish topic: " + mMqttTopic);
				mMqttService.publish(mMqttTopic, String.valueOf(mCurrentPage),
						(byte) 0, true);
				Toast.makeText(ShowPPTActivity.this,
						R.string.toast_start_sync_success, Toast.LENGTH_LONG)
						.show();
				mIsInSyncProgress = true;
				updateSyncButtonStatus();
			} else {
				Toast.makeText(ShowPPTActivity.this,
						R.string.toast_end_sync_success, Toast.LENGTH_LONG)
						.show();
				unbindMqttService();
				stopService(new Intent(ShowPPTActivity.this,
						StMqttService.class));
				mIsInSyncProgress = false;
				updateSyncButtonStatus();
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		if (id == DIALOG_PUBLISH_SYNC) {
			final CustomerDialog dialog;
			final View dialogview = LayoutInflater.from(this).inflate(
					R.layout.weibo_delete_confirm_dialog, null);
			((TextView) dialogview.findViewById(R.id.info_title))
					.setText(R.string.dialog_title_publish_sync);
			((TextView) dialogview.findViewById(R.id.info_text))
					.setText(R.string.dialog_content_publish_sync);

			dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
			result = dialog;

			dialog.setContentView(dialogview);

			dialogview.findViewById(R.id.bt_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showSyncProgressView(R.string.progress_sync_prepare);
							bindMqttService();
						}
					});
			dialogview.findViewById(R.id.bt_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else if (id == DIALOG_RECVER_SYNC) {
			final CustomerDialog dialog;
			final View dialogview = LayoutInflater.from(this).inflate(
					R.layout.weibo_delete_confirm_dialog, null);
			((TextView) dialogview.findViewById(R.id.info_title))
					.setText(R.string.dialog_title_recv_sync);
			((TextView) dialogview.findViewById(R.id.info_text))
					.setText(R.string.dialog_content_recv_sync);

			dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
			result = dialog;

			dialog.setContentView(dialogview);

			dialogview.findViewById(R.id.bt_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showSyncProgressView(R.string.progress_sync_prepare);
							bindMqttService();
							
						}
					});
			dialogview.findViewById(R.id.bt_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else {
			result = super.onCreateDialog(id);
		}

		return result;
	}

	/**
	 * Shows the blocking sync progress view with the given hint string resource.
	 */
	private void showSyncProgressView(int hint) {
		TextView tvSyncProgress = (TextView) mSyncProgressView
				.findViewById(R.id.hint_text);
		tvSyncProgress.setText(hint);
		mSyncProgressView.setVisibility(View.VISIBLE);
	}

	private void dismissSyncProgressView() {
		mSyncProgressView.setVisibility(View.GONE);
	}
	
}
