/*
 * Shows a scrolling month calendar that opens on the current month, and refreshes its data from
 * the server each time the screen resumes. The refresh runs in two chained steps: the meeting-room
 * engine downloads first, and only an empty error code makes its listener start the booked-date
 * engine. When that second download finishes, the loading view is hidden and the calendar adapter
 * re-reads booked dates. Both engines share one loading view and one failure view, and their task
 * fields act as a busy flag: a refresh starts only while both are null, and onStop cancels and
 * clears them.
 */
package universal.meeting.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import universal.meeting.R;
import universal.meeting.meetingroom.adapter.MeetingRoomCalendarLVAdapter;
import universal.meeting.meetingroom.engine.MeetingRoomEngine;
import universal.meeting.meetingroom.engine.MyBookingDateEngine;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

/**
 * 当月会议室设置
 */
public class MeetingRoomMainActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger("MeetingRoomMainActivity");
	/**
	 * Extra keys read by the day screen; INTENT_KEY_DATE carries the three parts joined as
	 * "year-month-day", and the other keys carry each part separately.
	 */
	public static final String INTENT_KEY_DATE = "INTENT_KEY_DATE";
	public static final String INTENT_KEY_YEAR = "INTENT_KEY_YEAR";
	public static final String INTENT_KEY_MONTH = "INTENT_KEY_MONTH";
	public static final String INTENT_KEY_DAY = "INTENT_KEY_DAY";
	
	private Calendar calendar;
	
	private ListView hy_meetingroom_calendar_lv;
	private MeetingRoomCalendarLVAdapter meetingRoomCalendarLVAdapter;
	
	private TextView hy_meetingroom_calendar_tv_year;
	private OnMonthShowListenerImpl onMonthShowListenerImpl;
	private CusDayViewClickListener cusDayViewClickListener;
	/**
	 * 加载view
	 */
	private View mLoadingView;
	private View mLoadingFailedView;
	private MeetingRoomEngine meetingRoomEngine;
	private MyBookingDateEngine myBookingDateEngine;
	private Button public_btn_loading_failed_retry;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingroom_activity_main);
		calendar = Calendar.getInstance();
		setBackButton(findViewById(R.id.nav_back_btn));
		
		onMonthShowListenerImpl = new OnMonthShowListenerImpl();
		cusDayViewClickListener = new CusDayViewClickListener();
		hy_meetingroom_calendar_lv = (ListView) findViewById(R.id.hy_meetingroom_calendar_lv);
		hy_meetingroom_calendar_tv_year = (TextView) findViewById(R.id.hy_meetingroom_calendar_tv_year);
		// The two listeners passed here are how month scrolling and day taps in the calendar list
		// reach this activity.
		meetingRoomCalendarLVAdapter = new MeetingRoomCalendarLVAdapter(this, null, onMonthShowListenerImpl, cusDayViewClickListener);
		hy_meetingroom_calendar_lv.setAdapter(meetingRoomCalendarLVAdapter);

		int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added; for example, March is passed to
		// getTargetPosition as 3 rather than 2.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int position = meetingRoomCalendarLVAdapter.getTargetPosition(currentYear, currentMonth);
		// Scrolls the list so that the current month's row is in view when the screen opens.
		hy_meetingroom_calendar_lv.setSelection(position);
		
		findViewById(R.id.bt_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeetingRoomMainActivity.this, MyBookedMeetingActivity.class);
				startActivity(intent);
			}
		});
		
		mLoadingView = findViewById(R.id.include_layout_loading);
		mLoadingFailedView = findViewById(R.id.include_layout_loading_failed);

		myBookingDateEngine = new MyBookingDateEngine(this);
		myBookingDateEngine.setmLoadingView(mLoadingView);
		myBookingDateEngine.setmLoadingFailedView(mLoadingFailedView);
		// This listener is called last in the chain; it clears the loading view and refreshes the
		// calendar's booked dates.
		myBookingDateEngine.setCompleteListener(new OnBookedDateCompleteListener());

		meetingRoomEngine = new MeetingRoomEngine(this);
		meetingRoomEngine.setmLoadingView(mLoadingView);
		meetingRoomEngine.setmLoadingFailedView(mLoadingFailedView);
		// This listener is called first in the chain; it decides whether the booked-date download
		// runs at all.
		meetingRoomEngine.setCompleteListener(new OnMeetingRoomCompleteListener());
		
		
		public_btn_loading_failed_retry = (Button) findViewById(R.id.public_btn_loading_failed_retry);
		// Retry goes through the same busy check as onResume, so tapping it while a task is still
		// set only shows a toast.
		public_btn_loading_failed_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downLoadDataToDB();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		sLogger.i("MeetingRoomMainActivity enter");
		//从服务器取得数据并更新数据库数据；
		downLoadDataToDB();
	}
	
	/**
	 * 从服务器取得数据并更新数据库数据（包括本地化更新）
	 */
	private void downLoadDataToDB() {
		// 为了防止多个异步任务同时运行，进行检测控制。
		if (meetingRoomEngine.meetingRoomIncrementHttpTask == null && myBookingDateEngine.myBookingDateIncrementHttpTask == null) {
			// Only the room download is started here; the booked-date download follows from
			// OnMeetingRoomCompleteListener after a successful room download.
			meetingRoomEngine.downLoadDataToDB();
		} else {
			// Reached when either engine still holds a task reference, for example when retry is
			// tapped during a running refresh.
			Toast.makeText(MeetingRoomMainActivity.this, R.string.meetingroom_httptask_is_running, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onStop() {
		//防止因为多次onResume()新生成的异步任务对象赋值给沿用，当onStop()时将本地对象进行取消；
		if (meetingRoomEngine.meetingRoomIncrementHttpTask != null) {
			meetingRoomEngine.meetingRoomIncrementHttpTask.cancel(true);
			// Clearing the reference is what lets the next onResume pass the null check in
			// downLoadDataToDB; a cancelled but non-null task would block every later refresh.
			meetingRoomEngine.meetingRoomIncrementHttpTask = null;
		}
		if (myBookingDateEngine.myBookingDateIncrementHttpTask != null) {
			myBookingDateEngine.myBookingDateIncrementHttpTask.cancel(true);
			// Same reasoning for the booked-date task, which may be running when the room task has
			// already finished.
			myBookingDateEngine.myBookingDateIncrementHttpTask = null;
		}
		super.onStop();
	}
	
	public class OnMonthShowListenerImpl implements MeetingRoomCalendarLVAdapter.OnMonthShowListener {
		@Override
		public void onMonthShow(int year, int month) {
			sLogger.i("MeetingRoomMainActivity show calendar"+year+month);
			// A month value of 0 is shown under the previous year; for example, (2024, 0) sets the
			// header to 2023, while (2024, 1) shows 2024.
			int showYear = month == 0 ? year - 1 : year;
	    	hy_meetingroom_calendar_tv_year.setText(showYear+"");
		}
	}
	
	public class CusDayViewClickListener implements MeetingRoomCalendarLVAdapter.OnCusDayViewClickListener {
		@Override
		public void onCusDayViewClick(String year, String month, String day) {
			sLogger.i("MeetingRoomMainActivity on calendar click"+year+"-"+month+"-"+day);
			Intent intent = new Intent();
			intent.setClass(MeetingRoomMainActivity.this, MyBookedRoomTimeActivity.class);
			// The parts are joined as given, with no padding, so "2024", "3", "5" becomes
			// "2024-3-5".
			intent.putExtra(MeetingRoomMainActivity.INTENT_KEY_DATE, year + "-" + month + "-" + day);		
			intent.putExtra(MeetingRoomMainActivity.INTENT_KEY_YEAR, year);					
			intent.putExtra(MeetingRoomMainActivity.INTENT_KEY_MONTH, month);
			intent.putExtra(MeetingRoomMainActivity.INTENT_KEY_DAY, day);
			MeetingRoomMainActivity.this.startActivity(intent);
		}
	}
	
	public class OnMeetingRoomCompleteListener implements MeetingRoomEngine.OnCompleteListener {
		@Override
		public void onComplete(String errorCode) {
			// 会议室信息更新完成之后加载已预定日期信息
			if(TextUtils.isEmpty(errorCode)){
				// On success the chain continues; on any non-empty error code only the loading
				// view is hidden, and booked dates are not fetched.
				myBookingDateEngine.downLoadDataToDB();
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}
	
	public class OnBookedDateCompleteListener implements MyBookingDateEngine.OnCompleteListener {
		@Override
		public void onComplete(String errorCode) {
			// This runs whatever the error code is, so the spinner always ends and the adapter
			// re-reads booked dates even after a failed download.
			mLoadingView.setVisibility(View.GONE);
			// The return value is not used; the call is made for its effect on the adapter.
			meetingRoomCalendarLVAdapter.getMyBookedDateSet();
		}
	}
}
