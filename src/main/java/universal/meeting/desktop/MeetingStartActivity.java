/*
 * Splash screen that picks the first real screen from the saved login and gesture state. The first
 * launch in a process waits 3000 ms: onStart posts MSG_SKIP_ME, onStop withdraws it, and the
 * handler then calls goToNextActivity. Later launches in the same process skip the wait through
 * the static sSkipSplash flag. goToNextActivity always starts exactly one activity and finishes
 * this one. TempSSOLogin is a verify task whose completion opens the meeting list or the login
 * screen.
 */
package universal.meeting.desktop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;
import universal.meeting.auth.LoginUserManager;
import universal.meeting.auth.UserInfo;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.http.SSOVerifyTask;
import universal.meeting.login.gesture.GestureLoginActivity;
import universal.meeting.login.gesture.LocusPassWordView;

public class MeetingStartActivity extends Activity {

	private final int MSG_SKIP_ME = 100;
	private final int DELAY_TIME = 3000;
	/**
	 * Static, so it lives as long as the process: only the first onCreate shows the splash, and
	 * any later one routes at once.
	 */
	private static boolean sSkipSplash = false;
	private LocusPassWordView mLocusPassWordView;
	private Intent nextActivity;
	private UserInfo ui;
	private String password;
	private View loginProgress;
	private boolean GestureState;
	private MoreActivity mMoreActivity;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SKIP_ME)
			{
				goToNextActivity();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		mLocusPassWordView = new LocusPassWordView(this);
		loginProgress = findViewById(R.id.include_layout_logining_meetStart);
		TextView hintView = (TextView) loginProgress.findViewById(R.id.hint_text);
		hintView.setText(R.string.logining);
		// When finish() runs inside onCreate, Android skips onStart, so no delayed message is
		// posted for an activity that is already closing.
		if(sSkipSplash)
		{
			goToNextActivity();
		}
		sSkipSplash = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to the foreground starts a fresh full 3000 ms delay, because onStop removed
		// the pending message.
		mHandler.sendEmptyMessageDelayed(MSG_SKIP_ME, DELAY_TIME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the splash before the delay ends must cancel routing, or the next screen would
		// open from the background.
		mHandler.removeMessages(MSG_SKIP_ME);
	}

	/**
	 * Routing: no stored password leads to LoginActivity. A stored password plus gesture login
	 * enabled plus a non-empty saved gesture leads to GestureLoginActivity, and otherwise
	 * LoginActivity. With no user, a previously used install goes to LoginActivity and a first run
	 * goes to MeetingNaviActivity.
	 */
	private void goToNextActivity()
	{
			nextActivity = null;
			ui = AuthManager_new.getInstance(MeetingStartActivity.this).getLoginUser();
			if (ui != null )
			{
				password = LoginUserManager.getInstance(MeetingStartActivity.this).getLoginedUserPasswordByUid(ui.mUID);
				if(password == null || password.isEmpty()){
					nextActivity = new Intent(this, LoginActivity.class);
					nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MeetingStartActivity.this.startActivity(nextActivity);
					MeetingStartActivity.this.finish();
				}else{

					// Defaults to true when never written, the same default MoreActivity uses for
					// its toggle, so gesture login counts as enabled until the user turns it off.
					GestureState = MeetingStartActivity.this.getSharedPreferences("isStartGesture",MeetingStartActivity.this.MODE_PRIVATE).getBoolean("GestureState",true);
					String localGesturePassword = getSharedPreferences("GesturePassword", Context.MODE_PRIVATE).getString("password", "");
					if(localGesturePassword != "" && !localGesturePassword.equals("") && GestureState)
					{
						nextActivity = null;
						nextActivity = new Intent(this, GestureLoginActivity.class);
						nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MeetingStartActivity.this.startActivity(nextActivity);
						MeetingStartActivity.this.finish();
					}else {
						nextActivity = new Intent(this, LoginActivity.class);
						nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MeetingStartActivity.this.startActivity(nextActivity);
						MeetingStartActivity.this.finish();
					}
				}
			}
			else if (AuthManager_new.getInstance(MeetingStartActivity.this).isUsed())
			{
				nextActivity = new Intent(this, LoginActivity.class);
				nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MeetingStartActivity.this.startActivity(nextActivity);
				MeetingStartActivity.this.finish();
			}
			else {
				// Marked before navigating, so the next launch without a logged-in user takes the
				// isUsed branch to LoginActivity.
				AuthManager_new.getInstance(MeetingStartActivity.this).setUsed();
				Intent i = new Intent();
				i.setClass(MeetingStartActivity.this,
						MeetingNaviActivity.class);
				startActivity(i);
				MeetingStartActivity.this.finish();
			}
		}

	/**
	 * Constructor arguments pass unchanged to SSOVerifyTask; only the completion callback does
	 * work here.
	 */
	private class TempSSOLogin extends SSOVerifyTask{

		public TempSSOLogin(String name, String pswd,
							String isVisitor, boolean originalPswd) {
			super(name, pswd, isVisitor, originalPswd);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			// Acts only on HTTP 200 with a non-null body; any other outcome leaves the splash on
			// screen.
			if(getResponseCode() == 200 && result != null)
			{
				UserInfo ui = AuthManager_new.getInstance(MeetingStartActivity.this).getLoginUser();
				Intent nextActivity = new Intent(MeetingStartActivity.this,
						MeetingListActivity.class);
				nextActivity.putExtra("uid", ui.mUID);
				nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MeetingStartActivity.this.startActivity(nextActivity);
				loginProgress.setVisibility(View.GONE);
				MeetingStartActivity.this.finish();
				try {
					// A "status" of true opens MeetingListActivity with the current user's uid,
					// and false opens LoginActivity. A body that is not JSON or has no "status"
					// key throws JSONException, which is only printed.
					JSONObject response = new JSONObject(result);
					boolean status = response.getBoolean("status");
					if(status)//登陆成功
					{
						ui = AuthManager_new.getInstance(MeetingStartActivity.this).getLoginUser();
						
						Intent nextActivity1 = new Intent(MeetingStartActivity.this,
								MeetingListActivity.class);
						nextActivity1.putExtra("uid", ui.mUID);
						nextActivity1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MeetingStartActivity.this.startActivity(nextActivity1);
						MeetingStartActivity.this.finish();
					}else
					{
						Intent nextActivity1 = new Intent(MeetingStartActivity.this,
								LoginActivity.class);
						nextActivity1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MeetingStartActivity.this.startActivity(nextActivity1);
						MeetingStartActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {

		}

	}


}
