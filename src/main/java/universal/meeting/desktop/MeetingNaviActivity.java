/*
 * Shows an introduction pager built on a ViewFlipper, moving between pages by comparing the
 * touch-down and touch-up X positions. The "IS_INTRODUCE" extra picks the mode. With 0, the
 * current page's button and a left swipe on the fourth page both open LoginActivity. With 1, the
 * buttons are hidden and that swipe just finishes the activity. btnSet runs before and after every
 * swipe so that nViewIndex and the button wiring follow the page shown.
 */
package universal.meeting.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;
import universal.meeting.auth.UserInfo;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.http.SSOVerifyTask;

public class MeetingNaviActivity extends Activity {

	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to find the swipe direction.
	 */
	float startX;
	ViewFlipper mViewFlipper = null;
	/**
	 * Holds the current child's view id, not its position.
	 */
	int nViewIndex = 0;
	Button mButton = null;
	
	//识别此界面是否是从sideMenu点击引导进入
	int nIntroduce = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_navi);
		nIntroduce = this.getIntent().getIntExtra("IS_INTRODUCE", 0);
		init();
		btnSet();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init(){
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_meeting_navi);
	}
	
	private void btnSet(){
		// Only the first three pages carry a button; on the fourth page no check matches, so
		// mButton keeps the button found earlier.
		nViewIndex = mViewFlipper.getCurrentView().getId();
		if(nViewIndex == R.id.viewflipper_1){
			mButton = (Button) mViewFlipper.getChildAt(0).findViewById(R.id.btn_meeting_navi_1);
		}
		if(nViewIndex == R.id.viewflipper_2){
			mButton = (Button) mViewFlipper.getChildAt(1).findViewById(R.id.btn_meeting_navi_2);
		}
		if(nViewIndex == R.id.viewflipper_3){
			mButton = (Button) mViewFlipper.getChildAt(2).findViewById(R.id.btn_meeting_navi_3);
		}
		if(mButton != null){
			// 0 sends a click to login, 1 hides the button, and any other value leaves the button
			// as it is.
			if(nIntroduce == 0){
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToLogin();
					}
				});
			}else if(nIntroduce == 1){
				mButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:		
			// Refreshes nViewIndex so the swipe logic below sees the page that is currently shown.
			btnSet();
			if(nViewIndex == R.id.viewflipper_4){
				// On the fourth page, an up event at the same X as the down event also counts as
				// moving forward and leaves the pager.
				if(event.getX() <= startX){
					if(nIntroduce == 1){
						finish();
					}else{
						goToLogin();
					}
				}else if(event.getX() > startX){
					mViewFlipper.setInAnimation(MeetingNaviActivity.this, R.anim.flip_left_to_right_in);
					mViewFlipper.setOutAnimation(MeetingNaviActivity.this, R.anim.flip_left_to_right_out);
					mViewFlipper.showPrevious();
				}
			}else{
				// A rightward swipe on the first page is ignored, and an up event at the same X as
				// the down event flips nothing.
				if (event.getX() > startX) {//向前滚动
					if(nViewIndex == R.id.viewflipper_1){
						break;
					}
					mViewFlipper.setInAnimation(MeetingNaviActivity.this, R.anim.flip_left_to_right_in);
					mViewFlipper.setOutAnimation(MeetingNaviActivity.this, R.anim.flip_left_to_right_out);
					mViewFlipper.showPrevious();
				}else if (event.getX() < startX ) {//向后滚动					
					mViewFlipper.setInAnimation(MeetingNaviActivity.this, R.anim.flip_right_to_left_in);
					mViewFlipper.setOutAnimation(MeetingNaviActivity.this, R.anim.flip_right_to_left_out);
					mViewFlipper.showNext();
				} 
			}
			// Runs again after the flip so the button on the new page gets wired.
			btnSet();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * On a 200 response with a non-null result, opens MeetingListActivity for the logged-in user's
	 * uid and finishes; any other outcome does nothing, and the pre-execute and cancel hooks are
	 * empty.
	 */
	private class TempSSOLogin extends SSOVerifyTask {

		public TempSSOLogin(String name, String pswd, String isVisitor,
				boolean originalPswd) {
			super(name, pswd, isVisitor, originalPswd);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			int responseCode = getResponseCode();
			if (responseCode == 200 && result != null) {
				UserInfo ui = AuthManager_new.getInstance(MeetingNaviActivity.this).getLoginUser();
				Intent nextActivity = new Intent(MeetingNaviActivity.this,
						MeetingListActivity.class);
				nextActivity.putExtra("uid", ui.mUID);
				nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(nextActivity);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
		}

	}
	/**
	 * REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new one, and
	 * this pager finishes either way.
	 */
	private void goToLogin(){
		Intent nextActivity = new Intent(MeetingNaviActivity.this,
				LoginActivity.class);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(nextActivity);
		finish();
	}
	
}
