/*
 * Shows one day's agenda, either as a list of conference halls (forums) or as the topic list of a
 * single forum. When started with a forum's JSON text, it parses that forum and shows its topics
 * at once with the title bar visible. Otherwise it reads an agenda id and fetches the day's
 * schedule with GetDaySchedule. It then shows the topics directly if exactly one forum came back,
 * or the hall list if there are several. Only one of the two ListViews is visible at a time:
 * mDaySchedule backs the hall list, and mForumList backs the topic list and its header.
 */
package universal.meeting.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.map.SubjectMapActivity;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class AgendaSingleDayActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("AgendaSingleDayActivity");
	public static final String PARA_AGENDA_ID = "agenda_id";
	/**
	 * Intent extra holding a forum's JSON text; a non-empty value that parses skips the network
	 * request entirely.
	 */
	public static final String PARA_FORUM_VALUE = "forum_string";
	private View mLoadingView;
	private View mLoadingFailedView;
	private View agenda_header;
	private String mAgendaID;
	/**
	 * Reads mForumList on every call, so after mForumList changes the list only updates once
	 * notifyDataSetChanged runs.
	 */
	private ForumListAdapter mForumListAdapter;
	private DaySchedule mDaySchedule;
	/**
	 * Non-null only while a request is in flight; requestDaySchedule uses it as a guard and
	 * onPostExecute clears it.
	 */
	private GetDaySchedule mGetDaySchedule;
	private TopicItemClickListener mTopicItemClickListener = new TopicItemClickListener();
	private ConfHallItemClickListener mConfHallItemClickListener = new ConfHallItemClickListener();
	/**
	 * The forum whose header and topics are shown; null until it is parsed from the extra or taken
	 * from a one-forum day.
	 */
	private ForumItem mForumList;
	private ListView lv_conf_hall;
	private ConfHallListAdapter mConfHallListAdapter;
	private ListView lv_topics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_single_day);
		
		Log.e("AgendaSingleDayActivity", "AgendaSingleDayActivity------------70");
		setBackButton(findViewById(R.id.nav_back_btn));

		lv_conf_hall = (ListView) findViewById(R.id.lv_conf_hall);
		lv_topics = (ListView) findViewById(R.id.lv_topics);
		// 会场列表配置
		mConfHallListAdapter = new ConfHallListAdapter();
		lv_conf_hall.setAdapter(mConfHallListAdapter);

		// 主题列表
		agenda_header = getLayoutInflater().inflate(R.layout.agenda_header, null);
		// The header is added before setAdapter, which older Android versions require; it carries
		// the forum title, host, place and times.
		lv_topics.addHeaderView(agenda_header);
		mForumListAdapter = new ForumListAdapter();
		lv_topics.setAdapter(mForumListAdapter);
		
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);
		{
			// Retry repeats the request with the agenda id stored on the request path.
			View vRetry = mLoadingFailedView.findViewById(R.id.public_btn_loading_failed_retry);
			if (vRetry != null) {
				vRetry.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestDaySchedule(mAgendaID);
					}
				});
			}
		}

		Intent iStart = getIntent();
		String forumStr = iStart.getStringExtra(PARA_FORUM_VALUE);
		// If the JSON fails to parse, mForumList stays null and the code below falls back to
		// requesting by PARA_AGENDA_ID.
		if (!TextUtils.isEmpty(forumStr)) {// 单一会场,直接显示
			sLogger.i("forumStr:" + forumStr);
			try {
				JSONObject jObj = new JSONObject(forumStr);
				mForumList = ForumItem.getFromJSONObject(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mForumList != null) {// 单一会场,直接显示
			refreshForumList();
			findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.frame_shadow).setVisibility(View.VISIBLE);
		}else{// 更新数据
			// The title bar and shadow are hidden on the request path and shown only when a forum
			// came in through the extra.
			findViewById(R.id.title_bar).setVisibility(View.GONE);
			findViewById(R.id.frame_shadow).setVisibility(View.GONE);
			
			mAgendaID = iStart.getStringExtra(PARA_AGENDA_ID);
			sLogger.i("mAgendaID:" + mAgendaID);
			requestDaySchedule(mAgendaID);
		}
		

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String agendaID = intent.getStringExtra(PARA_AGENDA_ID);
		sLogger.i("onNewIntent::agendaID:" + agendaID);
	}

	/**
	 * If a task is already pending, this only logs, so repeated retry taps never start parallel
	 * requests. Otherwise it shows the loading view, hides the failure view and fetches the
	 * "calendarforum" URL for the given date id.
	 */
	private void requestDaySchedule(String dateID) {
		if (mGetDaySchedule != null) {
			sLogger.d("GetDateList is running ... ");
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingFailedView.setVisibility(View.GONE);

			mGetDaySchedule = new GetDaySchedule();
			String targetUrl = URLHandler.getReqeust("calendarforum", "date", dateID);
			sLogger.i("requestDaySchedule: " + targetUrl);
			mGetDaySchedule.execute(targetUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Switches to the hall list; rows come from mDaySchedule, which must already be parsed.
	 */
	public void refreshConfHallList() {
		lv_conf_hall.setVisibility(View.VISIBLE);
		lv_topics.setVisibility(View.GONE);
		mConfHallListAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches to the topic list and rebuilds the header first, so mForumList must be non-null.
	 */
	public void refreshForumList() {
		lv_conf_hall.setVisibility(View.GONE);
		lv_topics.setVisibility(View.VISIBLE);
		refreshForumHeader();
		mForumListAdapter.notifyDataSetChanged();
	}

	/**
	 * Each of the host, location and bird-view frames is hidden when its string is null or empty.
	 * The time line joins TIME_SHOW_FROM on the start with TIME_SHOW_END on the end, whose pattern
	 * begins with a literal " -- ", giving "yyyy/MM/dd HH:mm -- yyyy/MM/dd HH:mm" in one TextView.
	 */
	private void refreshForumHeader() {
		((TextView) agenda_header.findViewById(R.id.tv_title)).setText(mForumList.mForumTitle);
		((TextView) agenda_header.findViewById(R.id.tv_host)).setText(mForumList.mHost);
		((TextView) agenda_header.findViewById(R.id.tv_location)).setText(mForumList.mLocation);
		View frame_host = agenda_header.findViewById(R.id.frame_host);
		View frame_location = agenda_header.findViewById(R.id.frame_location);
		View frame_nav_in = agenda_header.findViewById(R.id.frame_nav_in);

		TextView tv_time_start = (TextView) agenda_header.findViewById(R.id.tv_time_start);
		TextView tv_time_end = (TextView) agenda_header.findViewById(R.id.tv_time_end);
		tv_time_start
				.setText(ForumItem.TIME_SHOW_FROM.format(mForumList.mDateStart) + ForumItem.TIME_SHOW_END.format(mForumList.mDateEnd));

		if (TextUtils.isEmpty(mForumList.mHost)) {
			if (frame_host != null)
				frame_host.setVisibility(View.GONE);
		} else {
			if (frame_host != null)
				frame_host.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(mForumList.mLocation)) {
			if (frame_location != null)
				frame_location.setVisibility(View.GONE);
		} else {
			if (frame_location != null)
				frame_location.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mForumList.mBirdView)) {
			if (frame_nav_in != null)
				frame_nav_in.setVisibility(View.GONE);
		} else {
			if (frame_nav_in != null)
				frame_nav_in.setVisibility(View.VISIBLE);
			// The map button exists only when a bird-view URL is present, and it passes that URL
			// as "pic_url".
			View btn_nav_in = agenda_header.findViewById(R.id.btn_nav_in);
			btn_nav_in.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AgendaSingleDayActivity.this, SubjectMapActivity.class);
					i.putExtra("pic_url", mForumList.mBirdView);
					startActivity(i);
				}
			});

		}
	}

	/**
	 * Returns true whenever the text is a JSON array, because DaySchedule.getFromJSONArray always
	 * returns an object. An empty array therefore counts as success and is handled later as the
	 * "nothing" case.
	 */
	public boolean parseDaySchedule(String result) {
		boolean isSuccess = false;
		try {
			JSONArray jArr = new JSONArray(result);
			mDaySchedule = DaySchedule.getFromJSONArray(jArr);
			if (mDaySchedule != null) {
				isSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	private class GetDaySchedule extends HttpGetTask {
		public GetDaySchedule() {
			this.setTaskName("GetDaySchedule");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sLogger.i("GetDaySchedule: " + result);
			// The guard is cleared before any error handling, so a retry from the failure view can
			// start a new task.
			mGetDaySchedule = null;
			mLoadingView.setVisibility(View.GONE);

			// A non-empty code from the response check marks a failed request, and parsing is
			// skipped.
			String errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "01", "calendarforum", null,
					getResponseCode());
			if (!TextUtils.isEmpty(errorCode)) {
				sLogger.i("Error Happened:" + errorCode);
			} else {
				if (!parseDaySchedule(result)) {
					// Text that is not a JSON array is reported with the extra code "002".
					errorCode = ErrorCodec.checkAndHandleRequestError(mLoadingFailedView, "01", "calendarforum", "002",
							getResponseCode());
					sLogger.i("Error Happened:" + errorCode);
				} else {
					// The branch depends on the forum count: 0 shows the empty state, 1 opens that
					// forum's topics directly, and 2 or more show the hall list.
					if (mDaySchedule.mForumList.size() < 1) {
						ErrorCodec.handleNothingError(mLoadingFailedView);
					} else if (mDaySchedule.mForumList.size() == 1) {// 单一会场,直接显示
						mForumList = mDaySchedule.mForumList.get(0);
						refreshForumList();
					} else {
						refreshConfHallList();
					}

				}
			}

		}
	}

	/**
	 * Builds topic rows from mForumList.mTopicList and reports zero rows while mForumList is null.
	 */
	private class ForumListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mForumList == null ? 0 : mForumList.mTopicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mForumList == null ? null : mForumList.mTopicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;
			// Rows are recycled, so every field below, including visibility and click listener, is
			// reset for each position.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				LayoutInflater li = AgendaSingleDayActivity.this.getLayoutInflater();
				vg = (ViewGroup) li.inflate(R.layout.agenda_item, null);
			}
			SubjectItem ai = mForumList.mTopicList.get(position);
			((TextView) vg.findViewById(R.id.tv_title)).setText(ai.mTitle);
			Log.e("dddddddddddd421", ai +"--------------");

			final TextView tv_gest_name = (TextView) vg.findViewById(R.id.tv_gest_name);
			final TextView tv_guest_info = (TextView) vg.findViewById(R.id.tv_guest_info);
			// The speaker views are hidden only when both the speaker name and the speaker
			// description are empty.
			if (TextUtils.isEmpty(ai.mSpeaker) && TextUtils.isEmpty(ai.mSpeakerDesc)) {
				tv_gest_name.setVisibility(View.GONE);
				tv_guest_info.setVisibility(View.GONE);
			} else {
				tv_gest_name.setVisibility(View.VISIBLE);
				tv_guest_info.setVisibility(View.VISIBLE);
				tv_gest_name.setText(ai.mSpeaker);
				tv_guest_info.setText(ai.mSpeakerDesc);
			}
			((TextView) vg.findViewById(R.id.tv_from_time)).setText(SubjectItem.TIME_SHOW_FROM.format(ai.mDateStart));
			((TextView) vg.findViewById(R.id.tv_to_time)).setText(SubjectItem.TIME_SHOW_FROM.format(ai.mDateEnd));

			final View iv_tag_expendable = vg.findViewById(R.id.iv_tag_expendable);

			// Only topics with mOpenDetail are clickable; the tag stores the position for
			// TopicItemClickListener. The else branch clears the listener so a recycled row does
			// not keep the previous topic's click.
			if (ai.mOpenDetail) {
				vg.setClickable(true);
				vg.setTag(position);
				vg.setOnClickListener(mTopicItemClickListener);
				iv_tag_expendable.setVisibility(View.VISIBLE);
			} else {
				vg.setClickable(false);
				vg.setOnClickListener(null);
				iv_tag_expendable.setVisibility(View.GONE);
			}
			return vg;
		}
	}

	private class TopicItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e("点击TopicItemClickListener", "TopicItemClickListener....");
			// The tagged position is checked against the current topic count before lookup, and
			// mOpenDetail is checked again.
			Integer it = (Integer) v.getTag();
			if (it == null) {
				sLogger.e("Can not find forum id on OnClickListener ");
			} else {
				SubjectItem ti = null;
				if (mForumList != null && mForumList.mTopicList.size() > it)
					ti = mForumList.mTopicList.get(it);
				if (ti != null && ti.mOpenDetail) {
					Intent i = new Intent(AgendaSingleDayActivity.this, SubjectDetailActivity.class);
					// SubjectDetailActivity receives only the topic id under "topic_info".
					i.putExtra("topic_info", ti.mId);
					startActivity(i);
				}
			}
		}
	}

	private class ConfHallItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("点击ConfHallItemClickListener", "ConfHallItemClickListener....");
			Integer it = (Integer) v.getTag();
			if (it == null) {
				sLogger.e("Can not find forum id on OnClickListener ");
			} else {
				// The forum's original JSON text is passed on, so the new instance of this
				// activity rebuilds the forum from PARA_FORUM_VALUE without a request.
				ForumItem fi = mDaySchedule.mForumList.get(it);
				Intent i = new Intent(AgendaSingleDayActivity.this, AgendaSingleDayActivity.class);
				i.putExtra(PARA_FORUM_VALUE, fi.mJsonStr);
				startActivity(i);
			}

		}

	}

	/**
	 * Builds one clickable row per forum in mDaySchedule, tagging each row with its position for
	 * ConfHallItemClickListener.
	 */
	private class ConfHallListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDaySchedule == null ? 0 : mDaySchedule.mForumList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDaySchedule == null ? null : mDaySchedule.mForumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				LayoutInflater li = AgendaSingleDayActivity.this.getLayoutInflater();
				vg = (ViewGroup) li.inflate(R.layout.agenda_conf_hall_item, null);
			}

			ForumItem fi = mDaySchedule.mForumList.get(position);
			Log.e("dddddddddddd336", fi+"LLLLLLLL");
			TextView tv_title = (TextView) vg.findViewById(R.id.tv_title);
			TextView tv_time_start = (TextView) vg.findViewById(R.id.tv_time_start);
			TextView tv_time_end = (TextView) vg.findViewById(R.id.tv_time_end);

			tv_title.setText(fi.mForumTitle);
			// Start and end go into separate views here; the end format adds the " -- " prefix
			// itself.
			tv_time_start.setText(ForumItem.TIME_SHOW_FROM.format(fi.mDateStart));
			tv_time_end.setText(ForumItem.TIME_SHOW_END.format(fi.mDateEnd));
			
			Log.e("376,,,,,,,,,,", "start="+ForumItem.TIME_SHOW_FROM.format(fi.mDateStart)+"??"+"end="+ForumItem.TIME_SHOW_END.format(fi.mDateEnd));
			

			vg.setTag(position);
			vg.setOnClickListener(mConfHallItemClickListener);
			return vg;
		}
	}
}
