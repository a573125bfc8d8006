/*
 * Extends ListView with a pull- or tap-to-refresh header, an auto-loading footer and an optional
 * advertisement header that can appear after refreshes. It accepts only an AutoListAdapter and
 * registers itself as that adapter's loading and refreshing listener, so the adapter's callbacks
 * (onRefresh, onRefreshCompleted, onMoreLoad, onNoMoreLoad, onLoadFailed) drive the header and
 * footer. Touch and scroll events move mRefreshState between TAP_TO_REFRESH, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, and a release in RELEASE_TO_REFRESH asks the adapter to
 * refresh. setAdvertiseUrl runs two async tasks, a JSON list fetch and then a picture download,
 * that fill mReadyAdvertiseList for onRefreshCompleted to use. setAdapter must run before the view
 * is attached, because onAttachedToWindow calls the adapter.
 */
package universal.meeting.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.LibUtility;

/**
 * AutoListView will load more content automatically
 */
public class AutoListView extends ListView implements AutoListAdapter.AutoLoadingListener,
		AutoListAdapter.AutoRefreshingListener, AbsListView.OnScrollListener {
	/**
	 * Header states; mRefreshState always holds one of these four.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Compared with mRefreshView.getTop(): a top of -8 or higher counts as pulled far enough to
	 * release, so -8 gives RELEASE_TO_REFRESH and -9 gives PULL_TO_REFRESH.
	 */
	private static final int SENSOR_LENGTH = -8;

	private AutoListAdapter mAdapter;

	/**
	 * Set once in init; when true the ad header is added later through reflection, otherwise it is
	 * added during init, which shifts the first data row from position 1 to 2.
	 */
	private boolean mReflectFieldFound = false;
	private View mLoadingView;
	private LinearLayout mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	/**
	 * Measured in init and subtracted from the drag distance in applyHeaderPadding.
	 */
	private int mRefreshViewHeight;
	/**
	 * Idle hint text resource; styled attribute index 2 can replace it in init.
	 */
	private int mNohintText = R.string.pull_to_refresh_tap_label;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private int mRefreshState;
	/**
	 * Y of the last ACTION_DOWN, the origin for the drag distance in applyHeaderPadding.
	 */
	private int mLastMotionY;
	/**
	 * Restored by resetHeaderPadding after a drag has changed the header's top padding.
	 */
	private int mRefreshOriginalTopPadding;
	/**
	 * Set when a fling reaches the first row; while it stays set during that fling, onScroll keeps
	 * jumping to position 1 so the header stays hidden. Every touch event and the idle scroll
	 * state clear it.
	 */
	private boolean mBounceHack;
	/**
	 * True while onNoMoreLoad has stretched the footer; blocks a second stretch until
	 * unstretchFooter clears it.
	 */
	private boolean mPadding = false;

	private LayoutInflater mInflater;

	/**
	 * Last state from onScrollStateChanged; onScroll branches on it.
	 */
	private int mCurrentScrollState;

	/**
	 * Client listener; both scroll callbacks are forwarded to it after this view's own handling.
	 */
	private OnScrollListener mOnScrollListener;

	/**
	 * 20 dp converted to pixels in init.
	 */
	private int mDragInterval;

	/**
	 * Advertisement will appear after 3 times list refreshing
	 */
	private boolean mAdvertiseIsSet = false;
	private int mRefreshCount = 0;
	private String mAdvertiseUrl;
	/**
	 * Every ad parsed from the JSON reply, whether or not its picture has downloaded.
	 */
	private ArrayList<Advertisement> mTargetAdvertiseList;
	/**
	 * Ads whose picture exists locally, rebuilt by AdvertisementDownloadTask; onRefreshCompleted
	 * shows ads only if this list is non-empty.
	 */
	private ArrayList<Advertisement> mReadyAdvertiseList = new ArrayList<Advertisement>(
			3);
	private View mAdvertiseView;
	/**
	 * Opens the jump URL that setupAdertiseView stored in the clicked image's tag, through an
	 * ACTION_VIEW intent.
	 */
	private View.OnClickListener mAdvertiseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String jumpUrl = (String) v.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
			v.getContext().startActivity(intent);
		}
	};

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Null attributes make every styled value in init fall back to its default.
	 */
	public AutoListView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Stores the listener instead of handing it to super, because init makes this view the real
	 * scroll listener; onScroll and onScrollStateChanged forward to the stored one.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	private void init(Context context, AttributeSet attrs) {
		// set drag interval
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds dp to the nearest pixel: density 1.5 gives (int)(30 + 0.5) = 30, and density 1.33
		// gives (int)(26.6 + 0.5) = 27.
		mDragInterval = (int) (density * 20 + 0.5f);

		// get list view customized attributes
		final int refreshBackgroundDefaultColor = 0xFFEDEDEC;
		final int refreshTextDefaultColor = 0xFF5A5858;
		// Values are read by index in the autolist styleable: 0 and 1 are backgrounds, 3 and 4 are
		// text colours, 2 is the hint; absent values fall back to the defaults above.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.autolist);
		int refreshViewBackground = typedArray.getColor(0,
				refreshBackgroundDefaultColor);
		int loadingViewBackground = typedArray.getColor(1,
				refreshBackgroundDefaultColor);
		int refreshViewTextColor = typedArray.getColor(3,
				refreshTextDefaultColor);
		int loadingViewTextColor = typedArray.getColor(4,
				refreshTextDefaultColor);
		// the hint shown while the refresh view is idle
		mNohintText = typedArray.getResourceId(2,
				R.string.pull_to_refresh_tap_label);
		typedArray.recycle();

		// layout inflater
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// refresh view setup
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Both animations turn the arrow half a turn around its centre in 250 ms, and fillAfter
		// keeps the final angle. onScroll plays the flip on entering RELEASE_TO_REFRESH and the
		// reverse when it drops back to PULL_TO_REFRESH.
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		// Inflated against this list for layout params but not attached, since addHeaderView adds
		// it.
		mRefreshView = (LinearLayout) mInflater.inflate(
				R.layout.lib_layout_autolist_item_refreshing, this, false);

		mRefreshViewText = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewText.setTextColor(refreshViewTextColor);
		mRefreshViewImage = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewImage.setMinimumHeight(50);
		mRefreshView.setOnClickListener(new OnClickRefreshListener());
		// Captured before any drag so resetHeaderPadding has the layout's own value.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();

		// hint mode: TAP_TO_REFRESH
		mRefreshViewText.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshState = TAP_TO_REFRESH;
		// set the refresh view's background color
		mRefreshView.setBackgroundColor(refreshViewBackground);
		// The refresh header is always position 0, which is why "hide the header" elsewhere means
		// setSelection(1).
		addHeaderView(mRefreshView);

		mReflectFieldFound = fieldFound();

		// Without the reflected field, the ad header is added here during construction, before any
		// adapter is set, and stays GONE until setupAdertiseView shows it.
		if (!mReflectFieldFound) {
			mAdvertiseView = (RelativeLayout) mInflater.inflate(
					R.layout.lib_layout_autolist_item_advertisement, this,
					false);
			addHeaderView(mAdvertiseView);
			mAdvertiseView.findViewById(R.id.btn_dismiss_advertisement)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							removeAdvertiseView();
						}
					});
			mAdvertiseView.setVisibility(View.GONE);
		}
		// loading view setup
		mLoadingView = mInflater.inflate(
				R.layout.lib_layout_autolist_item_loading, null);
		mLoadingView.setBackgroundColor(loadingViewBackground);
		TextView tvLoading = (TextView) mLoadingView
				.findViewById(R.id.tv_loading_info);
		tvLoading.setTextColor(loadingViewTextColor);
		// Footer stays GONE until onMoreLoad or onLoadFailed shows it.
		addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.GONE);

		super.setOnScrollListener(this);
		// The header has not been laid out yet, so it is measured by hand to get a height before
		// the first drag.
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
	}

	public void setRefreshViewBackground(int color) {
		mRefreshView.setBackgroundColor(color);
	}

	public void setLoadingViewBackground(int color) {
		mLoadingView.setBackgroundColor(color);
	}

	/**
	 * Passing 0 as the parent spec gives an UNSPECIFIED mode, and a non-positive layout height
	 * leaves the height unconstrained, so the measured height is the content's natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Returns the AutoListAdapter itself rather than the header/footer wrapper ListView holds, so
	 * its counts and positions exclude headers and footers.
	 */
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter also fails instanceof, so null throws here too.
		if (!(adapter instanceof AutoListAdapter)) {
			throw new IllegalArgumentException(
					"AutoListView only accept AutoListAdapter!!!");
		}
		mAdapter = (AutoListAdapter) adapter;
		mAdapter.setAutoLoadingListener(this);
		mAdapter.setAutoRefreshingListener(this);
		// Listeners are attached before super.setAdapter so no adapter callback is missed.
		super.setAdapter(mAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();
		// Any touch cancels the fling-bounce guard.
		mBounceHack = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Re-enables the scrollbar that applyHeaderPadding may have turned off during the
			// drag.
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			// Acts only when the header row is showing and no refresh is running.
			if (getFirstVisiblePosition() == 0
					&& mRefreshState != REFRESHING) {
				mAdapter.notifyDataSetChanged();
				// Releasing in RELEASE_TO_REFRESH with the header top at -8 or higher starts a
				// refresh; every other release resets the header and selects position 1 to scroll
				// it out of view.
				if ((mRefreshView.getTop() >= SENSOR_LENGTH)
						&& (mRefreshState == RELEASE_TO_REFRESH)) {
					// Initiate the refresh
					mRefreshState = REFRESHING;
					prepareForRefresh();
					// false marks a user refresh; the refresh started by onAttachedToWindow passes
					// true.
					mAdapter.notifyRefreshing(false);
				} else if (mRefreshView.getTop() >= SENSOR_LENGTH) {
					// Abort refresh and scroll down below the refresh view
					resetHeader();
					setSelection(1);
				} else if (mRefreshView.getTop() < SENSOR_LENGTH) {
					// Abort refresh and scroll down below the refresh view
					resetHeader();
					setSelection(1);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// During a move the header's top padding follows the finger.
			applyHeaderPadding(event);
			break;
		default:
			break;
		}
		// Always delegates so normal list scrolling still happens.
		return super.onTouchEvent(event);
	}

	/*
	 * Exceptions thrown while laying out the children are logged and swallowed
	 */
	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// During a finger drag with no refresh running: if the header is visible, update the state
		// from its top, otherwise reset it.
		if ((mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				&& (mRefreshState != REFRESHING)) {
			if (firstVisibleItem == 0) {
				mRefreshViewImage.setVisibility(View.VISIBLE);
				// Example: top -3 while in PULL_TO_REFRESH shows the release label, flips the
				// arrow and enters RELEASE_TO_REFRESH; top -20 while in RELEASE_TO_REFRESH plays
				// the reverse flip and returns to PULL_TO_REFRESH.
				if ((mRefreshView.getTop() >= SENSOR_LENGTH)
						&& (mRefreshState != RELEASE_TO_REFRESH)) {
					mRefreshViewText
							.setText(R.string.pull_to_refresh_release_label);
					mRefreshViewImage.clearAnimation();
					mRefreshViewImage.startAnimation(mFlipAnimation);
					mRefreshState = RELEASE_TO_REFRESH;
				} else if ((mRefreshView.getTop() < SENSOR_LENGTH)
						&& (mRefreshState != PULL_TO_REFRESH)) {
					mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
					// Coming from TAP_TO_REFRESH the arrow was never flipped, so no reverse
					// animation plays.
					if (mRefreshState != TAP_TO_REFRESH) {
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mReverseFlipAnimation);
					}
					mRefreshState = PULL_TO_REFRESH;
				}
			} else {
				mRefreshViewImage.setVisibility(View.GONE);
				resetHeader();
			}
		} else if ((mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& (firstVisibleItem == 0) && (mRefreshState != REFRESHING)) {
			// A fling that reaches the first row jumps to position 1 so the header never shows;
			// mBounceHack keeps this going for the rest of the fling.
			setSelection(1);
			mBounceHack = true;
		} else if (mBounceHack
				&& (mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING)) {
			setSelection(1);
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Interface methods of OnScrollListener
	 * when listview scrolls,the state of it will changed
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saved for onScroll, which decides what a scroll means based on this state.
		mCurrentScrollState = scrollState;
		// the state of the listview when it stops scrolling
		if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mBounceHack = false;
		}

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void applyHeaderPadding(MotionEvent ev) {
		// getHistorySize counts the batched historical samples of this move, not pointers.
		final int pointerCount = ev.getHistorySize();
		for (int p = 0; p < pointerCount; p++) {
			if (mRefreshState == RELEASE_TO_REFRESH) {
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}

				final int historicalY = (int) ev.getHistoricalY(p);

				// drag and expand the refresh view
				final int historicalTopPadding = (int) ((historicalY
						- mLastMotionY - mRefreshViewHeight) / 2.7);
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
						historicalTopPadding,
						mRefreshView.getPaddingRight(),
						mRefreshView.getPaddingBottom());
			}
		}
	}

	// called when the refreshing operation is ready
	public void prepareForRefresh() {
		// Shrinks the stretched header back, swaps the arrow for the progress bar and shows the
		// refreshing label; also called from a tap on the header.
		resetHeaderPadding();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);

		// Set refresh view text to the refreshing label
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
	}

	/**
	 * Returns the header to idle; the arrow image is set again because prepareForRefresh cleared
	 * it.
	 */
	private void resetHeader() {
		mRefreshState = TAP_TO_REFRESH;
		resetHeaderPadding();
		// Set refresh view text to the idle hint
		mRefreshViewText.setText(mNohintText);
		mRefreshViewImage
				.setImageResource(R.drawable.lib_ic_pulltorefresh_arrow);
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.GONE);
	}

	private void resetHeaderPadding() {
		mRefreshView
				.setPadding(mRefreshView.getPaddingLeft(),
						mRefreshOriginalTopPadding,
						mRefreshView.getPaddingRight(),
						mRefreshView.getPaddingBottom());
	}

	/**
	 * Loadings lock processing while no more loading
	 * 
	 * @see universal.meeting.view.AutoListAdapter.AutoLoadingListener#onNoMoreLoad()
	 */
	@Override
	public void onNoMoreLoad() {
		// Fills any gap below short content with an invisible stretched footer, then selects
		// position 1 so the header stays hidden. Example: list 800 px high, items 500 px, footer
		// becomes 300 px. With an empty adapter getTotalHeight returns -1, so the footer gets 801
		// px.
		int totalHeight = getTotalHeight();
		int viewHeight = getMeasuredHeight();
		if (totalHeight < viewHeight && !mPadding) {
			mPadding = true;
			int paddingHeight = viewHeight - totalHeight;
			mLoadingView.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, paddingHeight));
			mLoadingView.setVisibility(View.INVISIBLE);
			setSelection(1);
		} else {
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	// get total height of the view
	private int getTotalHeight() {
		// Returns -1 for a missing or empty adapter, otherwise the sum over data rows of measured
		// height plus one divider each. Example: three 100 px rows with 1 px dividers give 303.
		// Headers and footers are not counted.
		int itemCount = 0;
		View listItem;
		int totalHeight = -1;

		if ((mAdapter == null) || (mAdapter.getCount() == 0)) {
			return totalHeight;
		}

		totalHeight = 0;
		itemCount = mAdapter.getCount();
		// The loop calls getView with a null convertView, bracketed by setIsMeasure(true) and
		// setIsMeasure(false).
		mAdapter.setIsMeasure(true);
		for (int i = 0; i < itemCount; i++) {
			listItem = mAdapter.getView(i, null, AutoListView.this);
			if (listItem != null) {
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) listItem
						.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT, 0);
					listItem.setLayoutParams(layoutParams);
				}

				int lpHeight = layoutParams.height;
				int childHeightSpec;
				if (lpHeight > 0) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
							MeasureSpec.EXACTLY);
				} else {
					childHeightSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
				}
				// A width spec of 0 is UNSPECIFIED, so rows are measured at their natural width.
				listItem.measure(0, childHeightSpec);

				totalHeight += listItem.getMeasuredHeight();
				totalHeight += getDividerHeight();
			}
		}
		mAdapter.setIsMeasure(false);
		return totalHeight;
	}

	/**
	 * Callback method to be invoked while list view starts auto loading
	 * 
	 * @see universal.meeting.view.AutoListAdapter.AutoLoadingListener#onMoreLoad()
	 */
	@Override
	public void onMoreLoad() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFailed() {
		// Turns the footer into a retry button: the progress bar hides and the text asks for a
		// tap; a tap requests the page after getCurrentPage and restores the loading look.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
		((TextView)mLoadingView.findViewById(R.id.tv_loading_info)).setText(R.string.str_click_to_reload);
		mLoadingView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mAdapter.onLoadRequested(mAdapter.getCurrentPage() + 1);
				mLoadingView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				((TextView)mLoadingView.findViewById(R.id.tv_loading_info)).setText(R.string.str_loading);
			}
		});
	}

	/**
	 * Callback method to be invoked while the list view should be refreshed!
	 * @see universal.meeting.view.AutoListAdapter.AutoRefreshingListener#onRefresh(boolean)
	 */
	@Override
	public void onRefresh(boolean isFirstTime) {
		// A new refresh restores the footer height and allows onNoMoreLoad to stretch it again.
		unstretchFooter();
	}

	/** Undoes onNoMoreLoad's stretch: the footer gets its own height and may be stretched again. */
	private void unstretchFooter() {
		mPadding = false;
		mLoadingView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Callback method to be invoked after the list view has been refreshed!
	 * 
	 * @see universal.meeting.view.AutoListAdapter.AutoRefreshingListener#onRefreshCompleted()
	 */
	@Override
	public void onRefreshCompleted() {
		resetHeader();
		// When the header's bottom is at or below the list top, reselect the first data row:
		// position 1, or 2 when init added the ad header.
		if (mRefreshView.getBottom() >= 0) {
			invalidateViews();
			setSelection(mReflectFieldFound ? 1 : 2);
		}
		// Counts every completed refresh, successful ones only, for the advertisement threshold.
		mRefreshCount++;
		// The ad is set up only once, and only if the list has rows, a URL was given and at least
		// one picture is ready.
		if (mAdapter.getCount() > 0 && !mAdvertiseIsSet && mRefreshCount >= 3
				&& !TextUtils.isEmpty(mAdvertiseUrl)
				&& mReadyAdvertiseList.size() > 0) {
			mAdvertiseIsSet = true;
			setupAdertiseView();
			// Selects the first data row again 1000 ms later, after the new ad header has been
			// added.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					invalidateViews();
					setSelection(mReflectFieldFound ? 1 : 2);
				}
			}, 1000);
		}
	}

	@Override
	public void onRefreshFailed() {
		// Same reset as resetHeader, except that it shows the failure text instead of the idle
		// hint.
		resetHeaderPadding();
		mRefreshViewText.setText(R.string.str_refresh_failed);
		mRefreshViewImage
				.setImageResource(R.drawable.lib_ic_pulltorefresh_arrow);
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.GONE);

		mRefreshState = TAP_TO_REFRESH;
	}

	/**
	 * Callback method to be invoked when the user clicks the refresh view.
	 */
	private class OnClickRefreshListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps on the header are ignored while a refresh is running.
			if (mRefreshState != REFRESHING) {
				prepareForRefresh();
				mAdapter.notifyRefreshing(false);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach asks the adapter for a first-time refresh; it needs setAdapter to have run
		// first.
		mAdapter.notifyRefreshing(true);
	}

	/**
	 * One advertisement: its "pic" and "url" values from the JSON reply.
	 */
	private class Advertisement {
		public String picUrl;
		public String jumpUrl;
	}

	public void removeAdvertiseView() {
		removeHeaderView(mAdvertiseView);
	}

	public void setAdvertiseUrl(String advertiseUrl) {
		this.mAdvertiseUrl = advertiseUrl;
		// Starts a new fetch on every call; the reply is handled in AdvertiseTask.onPostExecute.
		AdvertiseTask task = new AdvertiseTask();
		task.setTaskName("AdvertiseTask");
		task.execute(mAdvertiseUrl);
	}

	private void setupAdertiseView() {
		// If init already added the hidden ad header it is just shown; otherwise a new one is
		// inflated and appended through reflection.
		if (!mReflectFieldFound) {
			mAdvertiseView.setVisibility(View.VISIBLE);
		} else {
			mAdvertiseView = (RelativeLayout) mInflater.inflate(
					R.layout.lib_layout_autolist_item_advertisement, this,
					false);
			addHeaderViewWithReflect(mAdvertiseView);
			mAdvertiseView.findViewById(R.id.btn_dismiss_advertisement)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							removeAdvertiseView();
						}
					});
		}

		Context context = getContext();
		ViewFlipper flipper = null;
		flipper = (ViewFlipper) mAdvertiseView.findViewById(R.id.adv_flipper);
		ImageView iv = null;
		// One ImageView per ready ad, loaded from the locally stored picture for picUrl, with
		// jumpUrl in the tag for mAdvertiseClickListener.
		for (Advertisement adv : mReadyAdvertiseList) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageDrawable(LibUtility.getDrawableFromFile(context,
					adv.picUrl));
			iv.setTag(adv.jumpUrl);
			iv.setOnClickListener(mAdvertiseClickListener);
			flipper.addView(iv, new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
		}
		// Auto-flipping starts only when there is more than one image.
		if (mReadyAdvertiseList.size() > 1) {
			flipper.startFlipping();
		}
	}

	private class AdvertiseTask extends HttpGetTask {

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null reply leaves both ad lists as they were; a JSON error is logged and may
				// leave a partly filled target list.
				if (result != null) {
					// parse the json string to get the target advertise list
					JSONArray jarray = new JSONArray(result);
					int length = jarray.length();
					mTargetAdvertiseList = new ArrayList<AutoListView.Advertisement>(
							length);
					JSONObject jobj = null;
					int i = 0;
					for (i = 0; i < length; i++) {
						jobj = jarray.getJSONObject(i);
						Advertisement adv = new Advertisement();
						adv.picUrl = jobj.getString("pic");
						adv.jumpUrl = jobj.getString("url");
						mTargetAdvertiseList.add(adv);
					}
					// start to download pictures
					if (mTargetAdvertiseList.size() > 0) {
						int size = mTargetAdvertiseList.size();
						String[] urls = new String[size];
						for (i = 0; i < size; i++) {
							urls[i] = mTargetAdvertiseList.get(i).picUrl;
						}
						AdvertisementDownloadTask task = new AdvertisementDownloadTask(
								getContext(), "AdvertisementDownloadTask");
						task.execute(urls);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private class AdvertisementDownloadTask extends PictureDownloadTask {

		public AdvertisementDownloadTask(Context context, String taskName) {
			super(context, taskName);
		}

		@Override
		protected void onPostExecute(String result) {
			Context context = getContext();
			// Keeps, in order, only the ads whose picture now exists locally.
			mReadyAdvertiseList.clear();
			for (Advertisement adv : mTargetAdvertiseList) {
				if (LibUtility.isPictureExist(context, adv.picUrl)) {
					mReadyAdvertiseList.add(adv);
				}
			}
		}

	}

	public void addHeaderViewWithReflect(View v) {
		// Appends directly to ListView's private header list instead of calling addHeaderView; if
		// any reflection step throws, it falls back to addHeaderView.
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.data = null;
		info.isSelectable = true;
		boolean exceptionHappend = false;
		try {
			Field f = ListView.class.getDeclaredField("mHeaderViewInfos");
			f.setAccessible(true);
			ArrayList<FixedViewInfo> headerViewsInfo = (ArrayList<FixedViewInfo>) f
					.get(AutoListView.this);
			headerViewsInfo.add(info);
		} catch (SecurityException e) {
			e.printStackTrace();
			exceptionHappend = true;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			exceptionHappend = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			exceptionHappend = true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			exceptionHappend = true;
		}
		
		if(exceptionHappend) {
			addHeaderView(v);
		}
	}

	/**
	 * getDeclaredField throws rather than returning null, so reaching the null check always sets
	 * find to true; only the exceptions yield false.
	 */
	private boolean fieldFound() {
		boolean find = false;
		try {
			Field f = ListView.class.getDeclaredField("mHeaderViewInfos");
			if (f != null) {
				find = true;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			find = false;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			find = false;
		}
		return find;
	}
	
	/**
	 * Hides and unstretches the footer and resets the header; ads and the refresh count are left
	 * unchanged.
	 */
	public void resetView() {
		mLoadingView.setVisibility(View.GONE);
		unstretchFooter();
		resetHeader();
	}
}
