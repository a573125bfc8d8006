/*
 * Fetches the user's action items with one HTTP GET and shows them in a sectioned list. Items from
 * "ownerlist" are marked 1 and placed first, followed by items from "referlist" marked 0. The
 * adapter relies on that order for its section headers. Loading, failure and list views are
 * swapped between the start of loading, completion and failure, and the retry button starts
 * loading again. Rows for the user's own items open the feedback screen, and any row opens the
 * detail screen, both for a result. onActivityResult copies the returned log and progress into the
 * matching list entry, and the next onResume redraws the list.
 */
package universal.meeting.actionlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class ActionListMainActivity extends AnayzerActivity {
	/**
	 * Used for both the feedback and the detail screens, so results from either go through the
	 * same update in onActivityResult.
	 */
	public static final int REQ_CODE_FEEDBACK = 100;
	public static final String TAG_ACTION_ITEM = "action_item";

	private static final MyLogger sLogger = MyLogger.getLogger(ActionListMainActivity.class.getSimpleName());

	private View mLoadingFailedView;
	private ListView mActionListView;
	private ActionListAdapter mActionListAdapter;
	/**
	 * Section counts shown in the headers. They are set in loadDataCompleted before the adapter is
	 * notified, so the headers always show the counts for the current list.
	 */
	private int mOwnerListSize = 0;
	private int mReviewListSize = 0;
	/**
	 * The same list object is shared with the adapter. It is cleared and refilled in place and
	 * never replaced, so the adapter always sees the current contents.
	 */
	private ArrayList<ActionItem> mActionList = null;
	/**
	 * Set only after both arrays parse. While it is false, each onResume starts a new load. Once
	 * it is true, onResume only redraws, which picks up changes made by onActivityResult, since
	 * that callback runs before onResume.
	 */
	private boolean mIsDataReady = false;
	private View mLoadingView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list_main_activity_layout);

		mActionList = new ArrayList<ActionItem>();
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		mTitle = (TextView) findViewById(R.id.tv_title_tag);

		View loadingFailedRetryBtn = findViewById(R.id.public_btn_loading_failed_retry);
		loadingFailedRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadData();
				mLoadingFailedView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mActionListView.setVisibility(View.GONE);
			}
		});

		mActionListView = (ListView) findViewById(R.id.action_list);
		mActionListAdapter = new ActionListAdapter(this, mActionList);
		mActionListView.setAdapter(mActionListAdapter);

		setBackButton(findViewById(R.id.nav_back_btn));
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mIsDataReady) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailedView.setVisibility(View.GONE);

			if (mActionList == null || mActionList.isEmpty()) {
				ErrorCodec.handleNothingError(mLoadingFailedView);
				mLoadingView.setVisibility(View.GONE);
				mLoadingFailedView.setVisibility(View.VISIBLE);
				mActionListView.setVisibility(View.GONE);
			} else {
				mActionListView.setVisibility(View.VISIBLE);
				mActionListAdapter.notifyDataSetChanged();
			}
		} else {
			startLoadData();
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingFailedView.setVisibility(View.GONE);
			mActionListView.setVisibility(View.GONE);
		}
	}

	public void loadDataStarted() {
	}

	public void loadDataCompleted() {
		sLogger.d("loadDataCompleted() ---> Enter");
		mLoadingView.setVisibility(View.GONE);
		mLoadingFailedView.setVisibility(View.GONE);

		if (mActionList == null || mActionList.isEmpty()) {
			ErrorCodec.handleNothingError(mLoadingFailedView);
			mLoadingView.setVisibility(View.GONE);
			mLoadingFailedView.setVisibility(View.VISIBLE);
			mActionListView.setVisibility(View.GONE);
		} else {
			mOwnerListSize = getOwnerListSize();
			mReviewListSize = getReviewListSize();
			mActionListView.setVisibility(View.VISIBLE);
			mActionListAdapter.notifyDataSetChanged();
			mTitle.setText(getString(R.string.action_list_title) + " (" + mActionList.size() + ")");
		}

		sLogger.d("loadDataCompleted() ---> Exit");
	}

	public void loadDataFailed(int errCode) {
		mLoadingView.setVisibility(View.GONE);
		mLoadingFailedView.setVisibility(View.VISIBLE);
		mActionListView.setVisibility(View.GONE);
		// The error code is a response code, or 2 when the response could not be parsed as JSON.
		ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "26",
				"actionlist", errCode);
	}

	/**
	 * Joins the comma-separated names after the owner prefix, inserting line breaks by measuring
	 * each line with the row's text paint. The logged-in user's name, matched case-insensitively,
	 * is drawn bold in the stress color. If the name appears more than once, the last match is the
	 * one highlighted.
	 */
	private SpannableString buildMemberString(String attendees, TextPaint textPaint,
			float maxWidth) {
		String [] array = attendees.split(",");
		List<String> list = Arrays.asList(array);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A margin of 15 dp. On a screen with density 2 and a width of 300 px, a line wraps once
		// its measured width passes 300 - 30 = 270 px.
		float BUFFFER_WIDTH = 15 * metrics.density;

		if (list == null || list.isEmpty()) {
			return null;
		}

		int [] range = {-1, -1};

		UserInfo userInfo = AuthManager_new.getInstance(this).getLoginUser();
		String myName = "";
		if (userInfo != null) {
			myName = userInfo.mName;
		}

		StringBuilder builder = new StringBuilder();
		StringBuilder lineBuilder = new StringBuilder();
		CharSequence prefix = getText(R.string.action_owner);
		builder.append(prefix);
		lineBuilder.append(prefix);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			String member = list.get(i);
			lineBuilder.append(member);
			lineBuilder.append(" ");

			// wrap to a new line when the current line would exceed the available width
			if (Layout.getDesiredWidth(lineBuilder.toString(), textPaint) > maxWidth - BUFFFER_WIDTH) {
				// When a wrap happens, the new line starts with this member, and the highlight
				// range is taken afterwards so it points past the inserted newline.
				builder.append("\n");
				lineBuilder.setLength(0);
				lineBuilder.append(member);
				lineBuilder.append(" ");
			}

			if (myName.equalsIgnoreCase(member)) {
				range[0] = builder.length();
				range[1] = range[0] + member.length();
			}

			builder.append(member);
			builder.append(" ");
		}

		SpannableString result = new SpannableString(builder.toString());
		if (range[0] != -1 && range[1] > range[0]) {
			result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_c_text_stress)),
					range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), range[0],
					range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return result;
	}

	public void startLoadData() {
		String url = URLHandler.getReqeust("actionlist");
		LoaderTask task = new LoaderTask();
		task.setTaskName("ActionList LoaderTask");
		task.execute(url);
		sLogger.d("execute LoaderTask : " + url);
		// The GET runs asynchronously, and its result arrives in LoaderTask.onPostExecute on the
		// UI thread.
		loadDataStarted();
	}

	private class LoaderTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			sLogger.v("ActionListModel Loader onPostExecute() ---> Enter");
			sLogger.d("result: " + result);
			if (result == null) {
				// A null body is reported using the HTTP response code recorded by the task.
				int responseCode = getResponseCode();
				loadDataFailed(responseCode);
			} else {
				onGetActionListResponse(result);
			}
			sLogger.v("ActionListModel Loader onPostExecute() ---> Exit");
		}
	}

	private void onGetActionListResponse(String result) {
		sLogger.v("onGetActionListResponse() ---> Enter");
		try {
			// The list is cleared first, so a reload replaces the items. If "referlist" is
			// missing, the owner items already added stay in the list, but the failure view is
			// shown and mIsDataReady stays false, so the next resume loads again.
			mActionList.clear();
			JSONObject jsonResp = new JSONObject(result);
			JSONArray jsonArray;
			JSONObject jsonObj;
			int length;

			ActionItem item;
			jsonArray = jsonResp.getJSONArray("ownerlist");
			length = jsonArray.length();
			for (int i=0; i<length; i++) {
				jsonObj = (JSONObject) jsonArray.get(i);
				item = ActionItem.getFromJSON(jsonObj);
				item.mIsMyAction = 1;
				mActionList.add(item);
			}

			jsonArray = jsonResp.getJSONArray("referlist");
			length = jsonArray.length();
			for (int i=0; i<length; i++) {
				jsonObj = (JSONObject) jsonArray.get(i);
				item = ActionItem.getFromJSON(jsonObj);
				item.mIsMyAction = 0;
				mActionList.add(item);
			}
			mIsDataReady = true;
			loadDataCompleted();

		} catch (JSONException e) {
			sLogger.e("Parse Action list JSON response error", e);
			loadDataFailed(2);
		}

		sLogger.v("onGetActionListResponse() ---> Exit");
	}

	/**
	 * Counts the items marked 1, which are the ones parsed from "ownerlist".
	 */
	public int getOwnerListSize() {
		int ret = 0;
		ActionItem item = null;
		for (int i=0; i<mActionList.size(); i++) {
			item = mActionList.get(i);
			if (item.mIsMyAction == 1) {
				ret++;
			}
		}
		return ret;
	}

	public int getReviewListSize() {
		// Everything not marked 1 is counted as a review item, for example 7 items with 3 owned
		// gives 4.
		return mActionList.size() - getOwnerListSize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQ_CODE_FEEDBACK && resultCode == RESULT_OK) {
			ActionItem newItem = intent.getParcelableExtra(TAG_ACTION_ITEM);
			ActionItem item = null;

			// Only the four fields the feedback screen changes are copied. The entry is matched by
			// action id and not by position, so it is found even though the returned item is a
			// separate parcelled copy.
			for (int i = 0; i < mActionList.size(); i++) {
				item = mActionList.get(i);
				if (item.mActionId == newItem.mActionId) {
					item.mLog = newItem.mLog;
					item.mLogger = newItem.mLogger;
					item.mLogTime = newItem.mLogTime;
					item.mProgress = newItem.mProgress;
				}
			}
		}
	}


	private class ActionListAdapter extends ArrayAdapter<ActionItem> {
		private Context mContext;
		private List<ActionItem> mAllItems;

		public ActionListAdapter(Context context, List<ActionItem> infoList) {
			super(context, 0, infoList);
			mContext = context;
			mAllItems = infoList;
		}

		@Override
	    public boolean isEnabled(int position) {
	        return true;
	    }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ActionItem info = mAllItems.get(position);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			TextView sectionView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.action_list_item_layout, parent, false);
			}

			sectionView = (TextView)(convertView.findViewById(R.id.section_title));
			// The first row always gets a header, chosen by its own group, so a list with no owner
			// items starts with the review header.
			if (position == 0) {
				sectionView.setVisibility(View.VISIBLE);
				if (info.mIsMyAction == 0) {
					sectionView.setText(getString(R.string.review_action_title,
							mReviewListSize));
				} else {
					sectionView.setText(getString(R.string.my_action_title, mOwnerListSize));
				}

			} else {
				ActionItem preItem = mAllItems.get(position - 1);
				// Owner items always come before review items, so the only place the group changes
				// is the start of the review section. That is why this header always uses the
				// review title.
				if(info.mIsMyAction != preItem.mIsMyAction){
					sectionView.setVisibility(View.VISIBLE);
					sectionView.setText(getString(R.string.review_action_title,
							mReviewListSize));
				}else{
					sectionView.setVisibility(View.GONE);
				}
			}

			TextView titleView = (TextView)(convertView.findViewById(R.id.title));
			titleView.setText(info.mTitle);

			TextView timeView = (TextView)(convertView.findViewById(R.id.time));
			timeView.setText(info.getTimeString());

			TextView ownerView = (TextView)(convertView.findViewById(R.id.owner_name));
			TextPaint textPaint = ownerView.getPaint();
			float listviewWidth = mActionListView.getWidth();
			View rootView = convertView.findViewById(R.id.root);
			// The owner text may use the list view's current width minus the row root's horizontal
			// padding, and buildMemberString wraps lines against this width.
			float ownerViewWidth = listviewWidth - rootView.getPaddingLeft() -
					rootView.getPaddingRight();
			ownerView.setText(buildMemberString(info.mOwner, textPaint, ownerViewWidth));

			TextView progressView = (TextView)(convertView.findViewById(R.id.progress_text));
			progressView.setText(info.mProgress + "%");

			TextView reportBtn = (TextView)(convertView.findViewById(R.id.report_btn));
			// Only the user's own items get a report button, which opens the feedback screen for
			// this row's item.
			if(info.mIsMyAction == 0){
				reportBtn.setVisibility(View.GONE);
			}else{
				reportBtn.setVisibility(View.VISIBLE);
				reportBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActionListMainActivity.this,
								ActionListFeedBackActivity.class);
						intent.putExtra(TAG_ACTION_ITEM, info);
						startActivityForResult(intent, REQ_CODE_FEEDBACK);
					}
				});
			}

			View divider = convertView.findViewById(R.id.divider);
			// For rows before the last, a divider is shown only when the next row is in the same
			// section, so no divider is drawn just above a section header.
			if(position < mAllItems.size() -1){
				ActionItem nextItem = mAllItems.get(position + 1);
				if(nextItem.mIsMyAction == info.mIsMyAction){
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionListMainActivity.this,
							ActionListDetailActivity.class);
					intent.putExtra(TAG_ACTION_ITEM, info);
					startActivityForResult(intent, REQ_CODE_FEEDBACK);
				}
			});

			return convertView;
		}
	}

}
