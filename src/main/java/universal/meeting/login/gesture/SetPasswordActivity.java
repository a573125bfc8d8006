/*
 * Runs a two-step gesture-password setup: the first pattern is kept and echoed on the small
 * indicator view, and a second drawing must match it before a flag is saved and the user is moved
 * on. Control goes from onCreate to passwordIsEmpty, which installs the first-step completion
 * listener. A non-empty first pattern swaps in the confirming listener from verifyAndSavePassword,
 * and a mismatch dialog calls passwordIsEmpty again to restart. The skip button leaves with no
 * pattern. Both exits go to the meeting list when the "mIsFirstLogin" extra is true, and to
 * MoreActivity otherwise.
 */
package universal.meeting.login.gesture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import universal.meeting.R;
import universal.meeting.desktop.MoreActivity;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.login.gesture.util.StringUtil;

public class SetPasswordActivity extends Activity{

	protected ImageView mImageView;
	protected LocusPassWordView mLocusPassWordView;
	/**
	 * First pattern drawn; it is set only by passwordIsEmpty's listener, so the confirming
	 * listener never sees it null.
	 */
	private String password;
	protected TextView mTextView;
	private Button mSkipButton;
	private Intent SkipIntent;
	private Intent mainIntent;
    private TitleLocusPassWordView mTitleTitleLocusPassWordView;
	/**
	 * 判断用户是否是第一次登录
	 * */
	private boolean isFirstLogin;
	/**
	 * Forwarded only when skipping to the meeting list; the success path does not pass it on.
	 */
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_setpassword_activity);
		mTextView = (TextView) findViewById(R.id.setgesture_toast);
		mTextView.setText(R.string.unlock_picture);
		mLocusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		mSkipButton = (Button) findViewById(R.id.skip_Button);
		mTitleTitleLocusPassWordView = (TitleLocusPassWordView)findViewById(R.id.mTitle_LocusPassWordView);

		Intent intent = getIntent();
		// A missing extra counts as false, so both exits then go to MoreActivity.
		isFirstLogin = intent.getBooleanExtra("mIsFirstLogin", false);
		uid = intent.getStringExtra("uid");

		mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocusPassWordView.clearPassword();
				RemindDialog.Builder builder = new RemindDialog.Builder(
						SetPasswordActivity.this);
				builder.setTitle(R.string.dialog_title);
				builder.setMessage(R.string.skip_input_gesture);
				builder.setPositiveButton(R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mLocusPassWordView.clearPassword();
						// Passes an empty string here, whereas the success path passes the
						// confirmed pattern.
						mLocusPassWordView.resetPassWord("");
						if (isFirstLogin) {
							SkipIntent = new Intent(SetPasswordActivity.this, MeetingListActivity.class);
						    SkipIntent.putExtra("uid", uid);
						} else {
							SkipIntent = new Intent(SetPasswordActivity.this, MoreActivity.class);
						}
						startActivity(SkipIntent);
						finish();
					}
				});
				builder.setNegativeButton(R.string.public_title_btn_back,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the prompt is reset to the first-step text; the pattern view keeps
						// whichever listener is installed.
						mLocusPassWordView.resetPassWord("");
						mTextView.setText(R.string.unlock_picture);
						mTextView.setTextColor(Color.WHITE);
					}
				});
				builder.create().show();
			}
		});
		// 进入设置手势密码的流程。
		passwordIsEmpty();
	}

	/**
	 * Called from onCreate and again after a failed confirmation, so each call restarts the flow
	 * from the first drawing.
	 */
	private void passwordIsEmpty() {
		mLocusPassWordView.resetPassWord("");
		mLocusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			public void onComplete(String mpassword) {
				// On an empty result the listener stays installed, so the user just draws again
				// under a red warning.
				if (!StringUtil.isEmpty(mpassword)) {
					SetPasswordActivity.this.password = mpassword;
					// The indicator parses this as comma-separated point indexes 0 to 8, e.g.
					// "0,1,2" lights the top row.
					mTitleTitleLocusPassWordView.drawCheckedPoint(SetPasswordActivity.this.password);
					mLocusPassWordView.clearPassword();
					mTextView.setText(R.string.re_unlock_picture);
					mTextView.setTextColor(Color.WHITE);
					// Replaces the listener, so the next completed drawing is treated as the
					// confirmation.
					verifyAndSavePassword();
				} else {
					mLocusPassWordView.clearPassword();
					mTextView.setText(R.string.input_gesture_limited_length);
					mTextView.setTextColor(Color.RED);
				}
			}
		});
	}

	/** 再次验证密码 */
	private void verifyAndSavePassword() {
		mLocusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			public void onComplete(String mpassword) {
				if (password.equals(mpassword)) {
					mLocusPassWordView.resetPassWord(mpassword);
					mLocusPassWordView.clearPassword();
					// commit writes synchronously before the delayed move, so the flag is stored
					// even if the activity is finished quickly.
					SharedPreferences share = getSharedPreferences("isStartGesture", MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putBoolean("GestureState", true);
					edit.commit();
					showRemindToast();
					// The 2000 ms delay gives the success toast time to show before this activity
					// finishes.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (isFirstLogin) {
								mainIntent = new Intent(SetPasswordActivity.this, MeetingListActivity.class);
							} else {
								mainIntent = new Intent(SetPasswordActivity.this, MoreActivity.class);
							}
							startActivity(mainIntent);
							finish();
							// Runs after finish so the switch fades instead of using the default
							// animation.
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}, 2000);
				} else {
					mLocusPassWordView.markError();
					RemindDialog.Builder builder = new RemindDialog.Builder(SetPasswordActivity.this);
					builder.setTitle(R.string.dialog_title);
					builder.setMessage(R.string.input_sesture_diffent);
					builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								mLocusPassWordView.clearPassword();
								// An empty string returns every indicator point to the normal
								// image.
								mTitleTitleLocusPassWordView.drawCheckedPoint("");
								mTextView.setText(R.string.unlock_picture);
								mTextView.setTextColor(Color.WHITE);
								dialog.dismiss();
							passwordIsEmpty();
						}
					});
					builder.create().show();
				}
			}
		});
	}

	private void showRemindToast() {
		LayoutInflater inflater = getLayoutInflater();
		// The toast's look comes entirely from this inflated layout; the image and text are filled
		// in below.
		View layout = inflater.inflate(R.layout.success_remind_toast, (ViewGroup) findViewById(R.id.toast_remindsuccess));
		ImageView image = (ImageView) layout.findViewById(R.id.image_success);
		image.setBackgroundResource(R.drawable.icon_success);
		TextView title = (TextView) layout.findViewById(R.id.remind_success);
		title.setText(R.string.set_gesture_success);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
