/*
 * Settings screen that opens the password, about, share, introduction and gesture screens and
 * hosts logout. Its toggle writes the "GestureState" preference that MeetingStartActivity reads at
 * launch to choose gesture login. It registers itself with VersionUpdateManager: a check runs on
 * every resume, the update entry sends a request, and onNewerVersionExistInServer shows or hides
 * the new tag. A successful password change or a confirmed logout dialog finishes it with
 * RESULT_OK so the caller can react.
 */
package universal.meeting.desktop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import universal.meeting.R;
import universal.meeting.login.gesture.RemindDialog;
import universal.meeting.login.gesture.SetPasswordActivity;
import universal.meeting.setting.AboutActivity;
import universal.meeting.setting.ChangePwdActivity;
import universal.meeting.setting.ShareActivity;
import universal.meeting.upgrade.VersionUpdateInterfaceLevelOne;
import universal.meeting.upgrade.VersionUpdateItem;
import universal.meeting.upgrade.VersionUpdateManager;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.view.CustomerDialog;

public class MoreActivity extends AnayzerActivity implements FeedBackOnExitDialog.FeedBackCallBack, VersionUpdateInterfaceLevelOne{
	private static final MyLogger mLogger = MyLogger.getLogger("MoreActivity");
	/**
	 * Non-cancelable loading dialog built in onCreate with the custom dialog theme.
	 */
	Dialog mDialogProcess;
	/**
	 * Static copy of the gesture preference, read only in onCreate; toggle changes write the
	 * preference but do not update this field.
	 */
	private static boolean isStartGesture = true;
	private FeedBackOnExitDialog mFeedBackDialog;

	/**
	 * Request code that ties the ChangePwdActivity result back to onActivityResult.
	 */
	private static final int CHANGE_PWD_CODE = 100;

	private ToggleButton mStartGestureToggleButton;

	private Handler mUiHanlder = null;

	private VersionUpdateManager versionUpdateManager = null;
	private boolean JustClickVersionUpdate = false;	// 让onNewerVersionExistInServer能识别本次是否是由用户点击版本更新触发的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mLogger.i("onCreate ... ");

		mDialogProcess = new CustomerDialog(this,
				R.style.Theme_CustomDialog);
		mDialogProcess.setContentView(R.layout.public_loading_view);
		mDialogProcess.setCancelable(false);

		mUiHanlder = new Handler();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.desktop_activity_more);

		boolean bNeedPsw = true;
		View frame_changepwd = findViewById(R.id.frame_changepwd);
		if (bNeedPsw) {
			frame_changepwd.setVisibility(View.VISIBLE);
			frame_changepwd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onChangPwdClick();
				}

			});
		} else {
			frame_changepwd.setVisibility(View.GONE);
		}
		findViewById(R.id.frame_about).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onAboutClick();
					}

				});

		findViewById(R.id.frame_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onUpdateClick();
			}
		});

		findViewById(R.id.frame_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShareClick();
			}
		});

		findViewById(R.id.frame_introduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewVersionIntroduceClick();
			}
		});

		findViewById(R.id.frame_change_gesture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChangePasswordGestureClick();
			}
		});

		findViewById(R.id.frame_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogoutClick();
			}
		});

		mStartGestureToggleButton = (ToggleButton)findViewById(R.id.tgb_start_gesture);
		// The listener is attached before setChecked below, so restoring the saved state may fire
		// it, which only writes the same value back.
		mStartGestureToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same file and key that MeetingStartActivity reads. commit() writes
				// synchronously, so the next launch sees the new value.
				SharedPreferences sharedPreference = MoreActivity.this.getSharedPreferences("isStartGesture", MoreActivity.this.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreference.edit();
				if(isChecked == true){
					editor.putBoolean("GestureState", true);
				}else {
					editor.putBoolean("GestureState", false);
				}
				editor.commit();
			}
		});

		// Defaults to true when the key was never written, matching the default in
		// MeetingStartActivity.
		isStartGesture = MoreActivity.this.getSharedPreferences("isStartGesture", MoreActivity.this.MODE_PRIVATE).getBoolean("GestureState",true);
		mStartGestureToggleButton.setChecked(isStartGesture);

		Button navbackbtn = (Button)findViewById(R.id.nav_back_btn);
		setBackButton(navbackbtn);

		mFeedBackDialog = new FeedBackOnExitDialog(MoreActivity.this, true);
		mFeedBackDialog.setCallBack(this);

		//onCreate内不用检查版本更新了，在onresume内检查
        versionUpdateManager = VersionUpdateManager.getInstance(this);
        versionUpdateManager.setVersionUpdateInterfaceLevelOne(this);
		versionUpdateManager.setIgnoreNoReminderFlag(true);

		// Hidden until onNewerVersionExistInServer reports a newer version.
		findViewById(R.id.iv_new_tag).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLogger.i("onResume");

		// Cleared so the automatic check below never shows the "no new version" toast; only
		// onUpdateClick sets it.
		JustClickVersionUpdate = false;
		versionUpdateManager.sendVersionCheckREQ();	// 从其他界面回到本界面时都先进行一次版本检查
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops this activity as the dialog's callback once the activity is destroyed.
		mFeedBackDialog.setCallBack(null);

		mLogger.i("onDestroy ... ");
	}

	void onAboutClick() {
		mLogger.i("onAboutClick ... ");
		Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	void onChangPwdClick() {
		mLogger.i("onChangPwdClick ... ");
		Intent intent = new Intent(MoreActivity.this, ChangePwdActivity.class);
		startActivityForResult(intent, CHANGE_PWD_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful password change passes RESULT_OK up and closes this screen; a
		// cancelled change leaves it open.
		if (requestCode == CHANGE_PWD_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	void onUpdateClick() {
		mLogger.i("onUpdateClick ... ");

		JustClickVersionUpdate = true;
		versionUpdateManager.sendVersionUpdateREQ();	// 请求最新版本信息, 在回调里面, 根据是否有新版本来提示框！
	}

	@Override
	public VersionUpdateItem onGetVersionUpdateItem(VersionUpdateItem item) {
		mLogger.i("onGetVersionUpdateItem");
		return item;
	}

	@Override
	public void onNewerVersionExistInServer(boolean exist) {
		mLogger.i("onNewerVersionExistInServer");
		if(exist)
		{
			findViewById(R.id.iv_new_tag).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.iv_new_tag).setVisibility(View.GONE);
			if(JustClickVersionUpdate)
			{
				Toast.makeText(this, R.string.update_no_new_version, Toast.LENGTH_SHORT).show();
				JustClickVersionUpdate = false;
			}
		}
	}

	void onShareClick() {
		Intent intent = new Intent(MoreActivity.this, ShareActivity.class);
		startActivity(intent);
	}

	void onLogoutClick() {
		// Avoids a second show call when the entry is tapped while the dialog is already open.
		if( ! mFeedBackDialog.isShowing() )
		{
			mFeedBackDialog.show();
		}
	}

	void onNewVersionIntroduceClick(){
		Intent i = new Intent(this, MeetingNaviActivity.class);
		// Unlike the first-run launch from MeetingStartActivity, which passes no extras, this
		// sends IS_INTRODUCE = 1.
		i.putExtra("IS_INTRODUCE", 1);
		startActivity(i);
	}

	void onChangePasswordGestureClick()
	{
		this.notifyUserInputUsername(R.string.dialog_title, R.string.meeting_dialog_change_gesture_password);
	}

	@Override
	public void onBtClick(boolean tClickedOK) {
		if(tClickedOK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Returns the value read at the last onCreate, not the toggle's live state.
	 */
	public boolean getGestureState(){
		return isStartGesture;
	}

	/**
	 * Confirmation dialog: OK opens SetPasswordActivity with mIsFirstLogin false and finishes this
	 * screen, and cancel only dismisses the dialog.
	 */
	private void notifyUserInputUsername(int title, int message)
	{
		RemindDialog.Builder builder = new RemindDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_btn_ok, new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MoreActivity.this, SetPasswordActivity.class);
				intent.putExtra("mIsFirstLogin", false);
				startActivity(intent);
				finish();
				}
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, new android.content.DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		RemindDialog dialog = builder.create();
		dialog.show();
	}
}
