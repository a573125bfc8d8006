/*
 * Lists the user's booked meetings in a swipe list and lets them be cancelled. The activity and
 * its adapter share one MyBookedMeetingEngine. On each resume the activity starts a download,
 * unless the engine's download task field or delete task field is still set, and onStop cancels
 * and clears both fields. The engine reports back through two listeners. Download completion hides
 * the loading view, reloads the adapter and scrolls to the entry nearest the current time. Delete
 * completion shows a result dialog and, on success, starts a new download.
 */
package universal.meeting.meetingroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.SwipeListView;

import java.util.Calendar;

import universal.meeting.R;
import universal.meeting.meetingroom.adapter.MybookedMeetingAdapter;
import universal.meeting.meetingroom.dao.db.MyBookedMeeting;
import universal.meeting.meetingroom.engine.MyBookedMeetingEngine;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;

/**
 * 会议销定与删除类
 */
public class MyBookedMeetingActivity extends AnayzerActivity {
	
	private static final MyLogger sLogger = MyLogger.getLogger("MyBookedMeetingActivity");
	
	private MybookedMeetingAdapter mybookedMeetingAdapter;
	
	private SwipeListView hy_meetingroom_mybookedmeeting_lv;
	
	private MyBookedMeetingEngine myBookedMeetingEngine;
	
	private OnBookedCompleteListener onBookedDateCompleteListener;
	
	private OnDeletecompleteListener onDeletecompleteListener;
	
	/**
	 * 加载view
	 */
	private View mLoadingView;
	private View mLoadingFailedView;
	private Button public_btn_loading_failed_retry;
	/**
	 * Holds the row index returned by the adapter; it stays 0 until a download completes, and 0
	 * never triggers a scroll.
	 */
	private int nearestDateposition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingroom_mybooked_activity);
		mLoadingView = (View) findViewById(R.id.include_layout_loading);
		mLoadingFailedView = (View) findViewById(R.id.include_layout_loading_failed);
		setBackButton(findViewById(R.id.nav_back_btn));
		
		onBookedDateCompleteListener = new OnBookedCompleteListener();
		onDeletecompleteListener = new OnDeletecompleteListener();
		
		hy_meetingroom_mybookedmeeting_lv = (SwipeListView) findViewById(R.id.hy_meetingroom_mybookedmeeting_lv);
		mybookedMeetingAdapter = new MybookedMeetingAdapter(this);
		hy_meetingroom_mybookedmeeting_lv.setAdapter(mybookedMeetingAdapter);
		
		myBookedMeetingEngine = new MyBookedMeetingEngine(this);
		// The adapter is given the same engine, so any request it starts through the engine
		// reports to the listeners registered below.
		mybookedMeetingAdapter.setMyBookedMeetingEngine(myBookedMeetingEngine);
		myBookedMeetingEngine.setCompleteListener(onBookedDateCompleteListener);
		myBookedMeetingEngine.setOnDeletecompleteListener(onDeletecompleteListener);
		myBookedMeetingEngine.setmLoadingView(mLoadingView);
		myBookedMeetingEngine.setmLoadingFailedView(mLoadingFailedView);
		
		public_btn_loading_failed_retry = (Button) findViewById(R.id.public_btn_loading_failed_retry);
		public_btn_loading_failed_retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downLoadDataToDB();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		downLoadDataToDB();
	}
	
	/**
	 * 从服务器取得数据并更新数据库数据（包括本地化更新）
	 */
	private void downLoadDataToDB() {
		// 为了防止多个异步任务同时运行，进行检测控制。
		if (myBookedMeetingEngine.deleteBookedMeetingRoomHttpTask == null && myBookedMeetingEngine.myBookedIncrementHttpTask == null) {
			// A download starts only while neither the delete task nor the download task is set,
			// so a cancel request and a refresh never overlap.
			myBookedMeetingEngine.downLoadDataToDB();
		} else {
			Toast.makeText(MyBookedMeetingActivity.this, R.string.meetingroom_httptask_is_running, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onStop() {
		//防止因为多次onResume()新生成的异步任务对象赋值给沿用，当onStop()时将本地对象进行取消；
		if (myBookedMeetingEngine.myBookedIncrementHttpTask != null) {
			myBookedMeetingEngine.myBookedIncrementHttpTask.cancel(true);
			// Clearing the reference lets the next onResume pass the null check; if the cancelled
			// task stayed set, refreshes would stay blocked.
			myBookedMeetingEngine.myBookedIncrementHttpTask = null;
		}
		if (myBookedMeetingEngine.deleteBookedMeetingRoomHttpTask != null) {
			myBookedMeetingEngine.deleteBookedMeetingRoomHttpTask.cancel(true);
			// The delete task is cancelled as well, so a pending cancel request does not report
			// after the screen is stopped.
			myBookedMeetingEngine.deleteBookedMeetingRoomHttpTask = null;
		}
		super.onStop();
	}
	public class OnBookedCompleteListener implements MyBookedMeetingEngine.OnCompleteListener{
		@Override
		public void onComplete(String errorCode){
			mLoadingView.setVisibility(View.GONE);
			// Runs whatever the error code is, so the adapter re-reads its data even when the
			// download failed.
			mybookedMeetingAdapter.loadData();
			nearestDateposition = mybookedMeetingAdapter.getNearestDatePosition(Calendar.getInstance());
			// Position 0 is already at the top of the list, so only a larger index needs a scroll.
			if(nearestDateposition > 0){
				hy_meetingroom_mybookedmeeting_lv.setSelection(nearestDateposition);
			}
		}
		@Override
		public void onComplete(String errorCode, Object object) {

		}
	}
	
	public class OnDeletecompleteListener implements MyBookedMeetingEngine.OnCompleteListener{
		@Override
		public void onComplete(String errorCode){
			
		}
		@Override
		public void onComplete(String errorCode, Object object) {
			// The engine's object is cast directly, so it has to be the MyBookedMeeting that was
			// cancelled.
			MyBookedMeeting myBookedMeeting = (MyBookedMeeting) object;
			String title = "";
			String content = "";
			mLoadingView.setVisibility(View.GONE);
			// An empty error code means the cancel succeeded; success also starts a fresh download
			// through the same busy check.
			if(TextUtils.isEmpty(errorCode)){
				title = getResources().getString(R.string.meetingroom_cancel) + getResources().getString(R.string.meetingroom_success) + "!";
				content = getResources().getString(R.string.meetingroom_cancel_already);
				downLoadDataToDB();
			} else{
				// On failure the content text stays empty, and only the title reports the error.
				title = getResources().getString(R.string.meetingroom_cancel) + getResources().getString(R.string.meetingroom_failed) + "!";
			}
			// The dialog is shown in both cases and receives the meeting together with the chosen
			// title and content.
			mybookedMeetingAdapter.deleteBookedMeetingRoomResultShowDialog(myBookedMeeting, title, content);
		}
	}
}
