/*
 * Runs the phone-number login screen. It pre-fills the name field from the current account or a
 * relogin extra, and lets the user request a password from the server, with a 60-second countdown
 * on the action label. On confirm it sends an SSO login request. The SSO result, together with the
 * stored gesture password and the "isStartGesture" preference, decides whether the meeting list or
 * the gesture-setup screen opens next. A second chain, LoginTask then GetMeetingFuncListTask then
 * MessageFetchingTask, stores a meeting's modules and messages before opening the main desktop.
 * All tasks read the shared mTemp* fields and use lockUI/unlockUI, so every failure branch hides
 * its own progress view and unlocks the controls.
 */
package universal.meeting.auth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.SSOVerifyTask;
import universal.meeting.http.VerifyTask;
import universal.meeting.login.gesture.SetPasswordActivity;
import universal.meeting.message.MessageContainer;
import universal.meeting.message.util.MessageConstants;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.upgrade.ModuleManager;
import universal.meeting.upgrade.ModuleManager_new;
import universal.meeting.upgrade.VersionUpdateManager;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class LoginActivity extends AnayzerActivity 
{
	private Context mContext;	// 上下文环境
    private final static MyLogger sLogger = MyLogger.getLogger("LoginActivity");	// 日志类
    /**
     * Values for the visitor flag passed to SSOLoginTask; the confirm button always sends
     * IS_VISITOR_NO.
     */
    public final static String IS_VISITOR_YES = "1";
    public final static String IS_VISITOR_NO = "0";
    
    private View mProgressView;
    private View mGetMeetingProgress;
    private View mGetMeetingFuncProgress;
    private Button mOkButton;
    private LoginTask mLoginTask;
    private SSOLoginTask mSSOLoginTask;
    
    private EditText mNameEdit;
    private EditText mPswdEdit;
    private AlertDialog mMeetingSelecter;
    /**
     * Name and password captured when a button is clicked; every task's result handler reads them,
     * which is why the controls stay locked while a task runs.
     */
    private String mTempName = "";
    private String mTempPswd = "";
    /**
     * Meeting handed to loginAccount, ConfInfo and updateAccount; loginAccount dereferences it, so
     * it must be set before that call.
     */
    private MeetingNode mTempMeetingNode = null;
    /**
     * Meeting ID used as the "confid" URL parameter and as the key for saved modules; set through
     * setSelectMeetingId and reset to null on every edit of the name field.
     */
    private String mSelectedMeetingID = "";
    private String mSelectedMeetingName = "";
    /** 用来判断登录的用户是否改变*/
    private String loginedName = "";
    
	/**
	 * Intent extra carrying a user name; when non-empty, initView puts it in the name field over
	 * the account's name.
	 */
	public final static String KEY_RELOGIN_PARA = "_key_relogin";
	public final static String KEY_FROM_START_ACTIVITY = "_key_start_from";
	public final static String KEY_DIALOG_STYLE = "_key_dialog_style";
	
	private final int DISABLE_COLOR = 0xff848484;
	private final int ENABLE_COLOR = 0xfff3f3f3;
	
	private CheckBox mRememberCheckBox = null;
    
	/** 取本地存储的登录用户信息*/
	private LoginUserManager mLgnUserMn = null;
	private ArrayList<MeetingNode> mMeetingArray = new ArrayList<MeetingNode>();
	/**
	 * Receives one MeetingFuncItem per element of the userapps response in GetMeetingFuncListTask.
	 */
	private ArrayList<MeetingFuncItem> mMeetingFuncArray = new ArrayList<MeetingFuncItem>();
	String [] mMeetingNameArray = new String[] {"Select Meeting"};
	
	/**
	 * Mirrors the "GestureState" flag in the "isStartGesture" preferences file, defaulting to
	 * true; it drives the checkbox and the gesture routing after SSO login.
	 */
	private boolean isStartGesture = true;
	private Intent loginIntent;
	List<ConfInfo> mConfList = null;
	ConfInfo mTargetConf = null;
	private View mActionView;
	GetPasswordTask mGetPasswordTask = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		System.out.println("loginavtivity!!!!!!!!!!!!!!!!!!!!!!!!!!");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		mContext = this;
		mLgnUserMn = LoginUserManager.getInstance(mContext);
		sLogger.d("LoginActivity onCreate()-------------");
	
		Account ac = AuthManager.getInstance().getAccount();
		if (ac != null && !ac.getUserName().equals("guest")) {
			// user name and password are retrieved from the current account
			final String name = ac.getUserName();
			final String pswd = ac.getPassword();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pswd)) {
				mTempName = name;
				mTempPswd = pswd;
				loginedName = name;
			}
		}
		setContentView(R.layout.activity_login_main);
		initView();
	}
	/*
	 * 消除消息表
	 */
	public void clearMessageTable()
	{
		// Mode 0 is the private mode. The statement drops the whole table rather than just its
		// rows, so whatever writes messages later has to create it again.
		SQLiteDatabase db = openOrCreateDatabase(MessageConstants.NEW_MEETING_MESSAGE_RECORD_DB, 0, null);
		String clear = "drop table " + MessageConstants.NEW_MEETING_MESSAGE_RECORD_TABLE;
		db.execSQL(clear);
		db.close();
	}
	
	@Override
	protected void onResume() {
		// The update check is skipped only on the resume that follows a return from the
		// version-update screen, unless getIAmAnNewStart() reports a new start. Example: after
		// coming back from that screen the flag is true and the check is skipped; onPause then
		// clears the flag, so the next resume checks again.
		super.onResume();
		VersionUpdateManager versionUpdateManager = VersionUpdateManager.getInstance(this);
		sLogger.d("onResume IResumeFromTheVersionUpdateActivity "+ VersionUpdateManager.IResumeFromTheVersionUpdateActivity);
		
		if(!VersionUpdateManager.IResumeFromTheVersionUpdateActivity || VersionUpdateManager.getIAmAnNewStart()){
			versionUpdateManager.setIgnoreNoReminderFlag(false);
			versionUpdateManager.sendVersionUpdateREQ();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		sLogger.d("onPause IResumeFromTheVersionUpdateActivity "+ VersionUpdateManager.IResumeFromTheVersionUpdateActivity);
		// Clearing the flag here limits its effect to a single resume.
		VersionUpdateManager.IResumeFromTheVersionUpdateActivity = false;
	}
	
	
	/**
	 * Both arguments are string resource IDs. The single button uses the cancel label and has a
	 * null listener, so pressing it only dismisses the dialog.
	 */
	private void notifyUserInputUsername(int title, int message) {
		sLogger.d("loginActivity: user don't put into his username");
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(mContext);
		adBuilder.setMessage(message);
		adBuilder.setTitle(title);
		adBuilder.setPositiveButton(R.string.dialog_btn_cancel, null);
		adBuilder.create().show();
	}

	private void initView() {
		mProgressView = findViewById(R.id.include_layout_loading);
		((TextView) mProgressView.findViewById(R.id.hint_text))
				.setText(R.string.str_hint_logining);
		mGetMeetingProgress = findViewById(R.id.include_layout_getmeeting);
		((TextView) mGetMeetingProgress.findViewById(R.id.hint_text))
				.setText(R.string.str_hint_getting_meeting);
		mGetMeetingFuncProgress = findViewById(R.id.include_layout_getmeetingfunc);
		((TextView) mGetMeetingFuncProgress.findViewById(R.id.hint_text))
				.setText(R.string.str_hint_getting_meeting_function);
		mOkButton = (Button) findViewById(R.id.bt_ok);
		mNameEdit = (EditText) findViewById(R.id.et_username);
		mNameEdit.setText(mTempName);

		Intent intent = this.getIntent();
		if (intent != null) {
			// A relogin name overrides the one copied from the account in onCreate.
			String name = intent.getStringExtra(KEY_RELOGIN_PARA);
			if (!TextUtils.isEmpty(name)) {
				mNameEdit.setText(name);
			}
		}

		// 选中当前光标到最后
		String existName = mNameEdit.getText().toString();
		if (!TextUtils.isEmpty(existName)) {
			mNameEdit.setSelection(existName.length());
		}

		mPswdEdit = (EditText) findViewById(R.id.et_password);
		// The password field always starts empty. mTempPswd stays null until the confirm button
		// reads the field, so the empty-credential checks below see it as empty.
		mTempPswd = null;
		mPswdEdit.setText(mTempPswd);

		mRememberCheckBox = (CheckBox) this
				.findViewById(R.id.cb_remember_login);

		// One box drives two settings: AuthManager's save-password flag and the GestureState
		// preference. commit() writes synchronously.
		mRememberCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						AuthManager.getInstance().setSavePasswd(isChecked);
						//记住登录用户密码的显示
						SharedPreferences sharedPreference = getSharedPreferences(
								"isStartGesture", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreference
								.edit();
						editor.putBoolean("GestureState", isChecked);
						editor.commit();
					}
				});
		// The listener is registered before setChecked. A stored true therefore changes the box
		// from its unchecked default and fires the listener, which writes the same value back.
		isStartGesture = getSharedPreferences("isStartGesture",MODE_PRIVATE).getBoolean("GestureState", true);
		mRememberCheckBox.setChecked(isStartGesture);
		
		mActionView = findViewById(R.id.tv_account_action);
		mActionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The name is read at click time so that the getpassword request uses what is
				// currently typed. It also overwrites mTempName, which the confirm handler reads
				// again anyway.
				mTempName = mNameEdit.getText().toString();
				if(!LibUtility.isValidMobPhone(mTempName)){	
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_for_login_alert, null);
					
					final AlertDialog alterDialog = builder.create();
					// The custom layout is set with zero spacing on all four sides; its confirm
					// label only cancels the dialog.
					alterDialog.setView(ll,0,0,0,0);
					alterDialog.show();
					TextView tv = (TextView)alterDialog.getWindow().findViewById(R.id.dialog_textview_sure);	
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alterDialog.cancel();
						}
					});
				} 
				else
				{
					// The countdown starts before the request is sent, so the action label is
					// disabled for 60 seconds whether or not the request succeeds.
					LoginActivity.this.startCountDownNextGetPsd(60);
					mGetPasswordTask = new GetPasswordTask(mTempName);
					mGetPasswordTask.setTaskName("getPassword");
					mGetPasswordTask.execute(new String[] {URLHandler
							.getReqeust("getpassword", 
									"uid", mTempName
									)});
				}
			}
		});
		
		// Any edit to the name drops the chosen meeting ID, so a meeting picked under one name is
		// not reused for another.
		mNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSelectedMeetingID = null;
            }
        });
		
		mPswdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			    if (!TextUtils.isEmpty(s.toString().trim())) {
			    	TextUtils.isEmpty(mNameEdit.getEditableText().toString().trim());
			    }
			}
		});
		
		// When the name field gains focus, the keyboard is forced visible if either stored
		// credential is empty.
		mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (TextUtils.isEmpty(mTempName)
                            || TextUtils.isEmpty(mTempPswd) ) {
                        LoginActivity.this
                                .getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        
                        sLogger.d("Login dialog focus change");
                    }
                }
            }
        });
		
		// The keyboard starts hidden only when both stored credentials are present.
		if (!TextUtils.isEmpty(mTempName) && !TextUtils.isEmpty(mTempPswd)) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
		mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are copied before SSOLoginAccount, because the task is built from
                // these values and its result handler reads them again.
                mTempName = mNameEdit.getText().toString();
                mTempPswd = mPswdEdit.getText().toString();
                if(!LibUtility.isValidMobPhone(mTempName)){						
					Toast.makeText(LoginActivity.this, getString(R.string.toast_account_name_invalid), Toast.LENGTH_SHORT).show();
				}
                else if (TextUtils.isEmpty(mTempName)) {
                    notifyUserInputUsername(R.string.dialog_no_meeting_title,
                            R.string.str_hint_account_name);// 账号为空
                } else {

                    // hide the soft keyboard before logging in
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
                    
                    // The reserved "guest" name is refused here regardless of letter case.
                    if ("guest".equalsIgnoreCase(mTempName)) {
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.toast_can_not_use_reserv_account),
                                Toast.LENGTH_SHORT).show();
                    } else {
                            // true marks the password as typed by the user and is passed through
                            // to SSOVerifyTask.
                            SSOLoginAccount(true, IS_VISITOR_NO);
                    }
                }
            }
        });
	}
	
	private void SSOLoginAccount(boolean originalPswd, String isVisitor) {
		// A new task is built per attempt because an AsyncTask-style task can execute only once;
		// the URL comes from URLHandler's "userlogin" key.
		mSSOLoginTask = new SSOLoginTask(mTempName, mTempPswd, isVisitor, originalPswd);
		String targetURL = URLHandler.getReqeust("userlogin");
		sLogger.i("targetURL: "+targetURL);
		mSSOLoginTask.execute(new String[] { targetURL });
	}
	
	
	private void loginAccount(boolean originalPswd) {
		// Precondition: mTempMeetingNode must be non-null, since its ID is read here.
		mLoginTask = new LoginTask(mTempName, mTempMeetingNode.mMeetingID,
				mTempPswd, originalPswd);
		String targetURL = URLHandler.getReqeust("login");
		sLogger.i("targetURL: "+targetURL);
		mLoginTask.execute(new String[] { targetURL });
	}
	
	
	/**
	 * lockUI and unlockUI form a pair. Each task's onPreExecute locks the controls and each
	 * failure path unlocks them. Success paths leave the controls locked because the activity
	 * either starts the next task or finishes.
	 */
	private void lockUI() {
		mOkButton.setEnabled(false);
		mRememberCheckBox.setEnabled(false);
		mNameEdit.setEnabled(false);
		mPswdEdit.setEnabled(false);
		mActionView.setEnabled(false);
	}

	private void unlockUI() {
		mOkButton.setEnabled(true);
		mRememberCheckBox.setEnabled(true);
		mNameEdit.setEnabled(true);
		mPswdEdit.setEnabled(true);
		mActionView.setEnabled(true);
	}
	
	/**
	 * Fallback duration used when startCountDownNextGetPsd gets a value below 1.
	 */
	public final static int countTimeForGetPsd = 60;
	
	private void startCountDownNextGetPsd(int time) {
		// The first run happens immediately, then once every 1000 ms on the Timer's thread, so
		// views are only touched through getPsdHandler. Example for time = 60: runs at 0 to 59 s
		// send 60 down to 1, with the decrement following each send; the run at 60 s finds 0,
		// sends isCountDown=false and cancels the task.
		TimerTask task = new TimerTask() {
			int num;
			{
				if(time < 1) {
					num = countTimeForGetPsd;
				} else {
					num = time;
				}
			}
			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				if(num == 0) {
					data.putBoolean("isCountDown", false);
					msg.setData(data);
					getPsdHandler.sendMessage(msg);
					this.cancel();
				} else {
					data.putBoolean("isCountDown", true);
					data.putInt("time", num--);
					msg.setData(data);
					getPsdHandler.sendMessage(msg);
				}
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	
	/**
	 * Created as a field initializer, so it is bound to the UI thread's looper and handleMessage
	 * may change the action label. While counting, the label shows the remaining seconds and is
	 * disabled; otherwise the default text returns and the label is enabled again.
	 */
	Handler getPsdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if(data.getBoolean("isCountDown")) {
				((TextView)mActionView).setEnabled(false);
				((TextView)mActionView).setText(new StringBuilder().append(data.getInt("time")).append("秒后重试").toString());
			} else {
				((TextView)mActionView).setText("获取密码");
				((TextView)mActionView).setEnabled(true);
			}
		}

	};

	/*
	 * 将得到的会议下的模块信息存储
	 */
	private class GetMeetingFuncListTask extends HttpGetTask {
		/**
		 * Each element of the returned JSON array becomes a ModuleInfo and a MeetingFuncItem.
		 * Modules are saved per selected meeting ID and as the raw array, and MessageFetchingTask
		 * is then started. The progress view stays up until that task finishes the login.
		 */
		public GetMeetingFuncListTask(String remindLogin) {
			super();
			setTaskName(remindLogin);
		}

		@Override
		protected void onPreExecute() {
			mGetMeetingFuncProgress.setVisibility(View.VISIBLE);
			lockUI();
		}

		@Override
		protected void onCancelled() {
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_progress_is_canceled),
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Once the activity is finishing, no views are touched.
			if (LoginActivity.this.isFinishing()) {
				sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
				return;
			}
			int code = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Login Code:" + code + " Response:" + result);
			sLogger.d("--------------------------------------------");
			// 200 with a body is parsed; 401 counts as a credential failure; any other code, or a
			// null body, counts as a network failure.
			if (code == 200 && result != null) {
				try {
					JSONArray jMeetingArray = new JSONArray(result);
					
					List<ModuleInfo> moduleList = new ArrayList<ModuleInfo>(
							jMeetingArray.length());
					mMeetingArray.clear();
					for (int i = 0; i < jMeetingArray.length(); i++) {
						JSONObject jb = jMeetingArray.getJSONObject(i);
						ModuleInfo mi = ModuleInfo.getFromJSONObject(jb);
						sLogger.e("---LoginActiviity-----671行-----------ModuleInfo mi--------"+mi);
						// An element that yields no ModuleInfo is skipped for the module list but
						// still produces a MeetingFuncItem.
						if (mi != null){
							moduleList.add(mi);
						}
					
						MeetingFuncItem pMfd = MeetingFuncItem
								.getFromServerJSONObject(jb);
						mMeetingFuncArray.add(pMfd);
						sLogger.d("get meeting list confFuncName = "
								+ pMfd.mName + "   confFunIntent ="
								+ pMfd.mStartIntent);
					}
					if(moduleList!=null)
					{
						// Keyed by mSelectedMeetingID, which edits to the name field reset to
						// null.
						ModuleManager_new.getInstance(getApplicationContext()).saveModuleListByMeetingID(mSelectedMeetingID, moduleList);
					}

					ModuleManager.getInstance().saveModuleListArray(
							jMeetingArray);
					// The progress view is not hidden here; MessageFetchingTask hides it after its
					// delay.
					MessageFetchingTask task = new MessageFetchingTask();
					task.execute(new String[] { "http://meeting.example/server/notifypull" });
				} catch (JSONException e) {
					onNetworkError("JSON Parse Fail");
					e.printStackTrace();
				}
			} else if (code == 401) {
				onVerifyError();
			} else {
				onNetworkError("Non-200 Response");
			}
		}
		
		private void onNetworkError(String detail) {
			// Both error handlers hide the function progress view and unlock the controls; they
			// differ only in the toast shown.
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_network_failed),
					Toast.LENGTH_SHORT).show();
		}

		private void onVerifyError() {
			mGetMeetingFuncProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_verify_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private class GetPasswordTask extends HttpGetTask {
		/**
		 * There is no onPreExecute, so the controls are not locked during this request. The error
		 * handlers still hide mGetMeetingProgress and unlock.
		 */
		public GetPasswordTask(String remindLoginTask) {
			super();
			setTaskName(remindLoginTask);
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// The reference is cleared before the finishing check so that it is released on every
			// path.
			mGetPasswordTask = null;
			if (LoginActivity.this.isFinishing()) {
				sLogger.d("login activity isn't finished and come back!!!!!!!!!!!!!!!!");
				return;
			}
			int code = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Login Code:" + code + " Response:" + result);
			sLogger.d("--------------------------------------------");
			
			if (code == 200 && result != null) {
				try {
					JSONObject jobj = new JSONObject(result);
					boolean status = jobj.getBoolean("status");
					// getString runs before status is tested, so a reply without "message" throws
					// and lands in the catch, with no toast even when status is true.
					String message = jobj.getString("message");
					if(status) {
						Toast.makeText(LoginActivity.this,"短信发送成功！", Toast.LENGTH_LONG).show();
					} else if(message != null){
						Toast.makeText(LoginActivity.this,message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					sLogger.e("loginActivity happens wrong when get password from server!");
					e.printStackTrace();
				}
			} else if (code == 401) {
				onVerifyError();
			} else {
				onNetworkError("Non-200 Response");
			}
		}
		
		private void onNetworkError(String detail) {
			mGetMeetingProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_network_failed),
					Toast.LENGTH_SHORT).show();
		}

		private void onVerifyError() {
			mGetMeetingProgress.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_verify_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private class LoginTask extends VerifyTask {
		/**
		 * Whether the password came from user input; stored here but not read in this class.
		 */
		private boolean mUserInputPswd;
		/**
		 * Sends name, meeting ID and password through VerifyTask. On success it records the login,
		 * makes the meeting current, optionally remembers the user, then requests the meeting's
		 * apps.
		 */
		public LoginTask(String name, String id, String pswd,
				boolean originalPswd) {

			super(name, id, pswd);
			setTaskName("LoginTask");
			mUserInputPswd = originalPswd;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressView.setVisibility(View.VISIBLE);
			lockUI();
		}

		@Override
		protected void onCancelled() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_progress_is_canceled),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (LoginActivity.this.isFinishing()) {
				sLogger.d("Login activity is finished when login task come back!!!!!!!!!!!!!!!!");
				return;
			}
			int code = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Login Code:" + code + " Response:" + result);
			sLogger.d("--------------------------------------------");
			
			if (code == 200 && result != null) {
				try {
					JSONObject jobj = new JSONObject(result);
					// The login progress view is hidden but the controls stay locked;
					// GetMeetingFuncListTask shows its own progress view next.
					mProgressView.setVisibility(View.GONE);
					lockUI();
					if (jobj.getBoolean("login")) {
						String displayname = jobj.getString("uname");
						AuthManager am = AuthManager.getInstance();
						am.setLoginStatus(true);
						UserInfo ui = new UserInfo();
	        	        ui.mName = displayname;
	        	        ui.mUID = mTempName;
						AuthManager_new.getInstance(mContext).resetLoginUser("token.login", ui);
						AuthManager_new.getInstance(mContext).resetPswByUID("token.login", mTempName,
								mTempPswd);
						
						// 给新对象赋值
						ConfInfo ci = new ConfInfo();
	        	        ci.mCID = mTempMeetingNode.mMeetingID;
	        	        ci.mName = mTempMeetingNode.mMeetingName;
	        	        ci.mWelcome = mTempMeetingNode.mWelcome;
	        	        // Both the validate and need-password flags come from the meeting node's
	        	        // mPsdLogin.
	        	        ci.mValidate = mTempMeetingNode.mPsdLogin;
	        	        ci.mNeedPsw = mTempMeetingNode.mPsdLogin;
						ConfManager.getInstance(getApplicationContext()).resetCurrConf("token.login", ci);
						
						am.updateAccount(mTempName, displayname,
								mTempMeetingNode, mTempPswd, false);
						// The user, meeting and password are remembered only when the checkbox is
						// ticked.
						if (mRememberCheckBox.isChecked() && mLgnUserMn!= null) {
							mLgnUserMn
									.addLoginedUser(mTempName,
											mTempMeetingNode.mMeetingID,
											mTempMeetingNode.mMeetingName,
											mTempPswd);
						}
						GetMeetingFuncListTask task = new GetMeetingFuncListTask(
								"GetMeetingFuncListTask");
						String localLangure = Locale.getDefault()
								.getLanguage();
						String targetURL = "";
						sLogger.i("localLangure: "+localLangure);
						
						// Any default language other than "zh" adds lang=en_US; Chinese locales
						// send no lang parameter.
						if (!TextUtils.equals(localLangure, "zh")) {
							targetURL = URLHandler.getReqeust(
									"userapps", "uid",
									mTempName, "confid",
									mSelectedMeetingID,"lang","en_US");
						} else {
							targetURL = URLHandler.getReqeust(
									"userapps", "uid",
									mTempName, "confid",
									mSelectedMeetingID);
						}
						sLogger.i("targetURL: "+targetURL);
						task.execute(new String[] { targetURL });
					} else {
						onVerifyError();
					}

				} catch (JSONException e) {
					mProgressView.setVisibility(View.GONE);
					unlockUI();
					onNetworkError("JSON Parse Fail");
					e.printStackTrace();
				}
			} else if (code == 401) {
				onVerifyError();
			} else {
				onNetworkError("Non-200 Response");
			}
		}
		

		private void onNetworkError(String detail) {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_network_failed),
					Toast.LENGTH_SHORT).show();
		}

		private void onVerifyError() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_verify_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
	private class CheckTicketTask extends HttpGetTask {
		@Override
		protected void onPostExecute(String result) {
			if (LoginActivity.this.isFinishing()) {
				return;
			}
			int code = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Ticket Code:" + code + " Response:" + result);
			sLogger.d("--------------------------------------------");
		}
		
	}
	
	  
    private class MessageFetchingTask extends HttpGetTask {
        @Override
        protected void onPostExecute(String result) {
            if (LoginActivity.this.isFinishing()) {
                return;
            }
            int code = getResponseCode();
            if (code == 200 && result != null) {
                MessageContainer mc = new MessageContainer(LoginActivity.this);
                mc.addMessages(result);
            } else {
                sLogger.d("Fail to fetch message");
            }
            // finish the login after a short delay
            mGetMeetingFuncProgress.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mGetMeetingFuncProgress.setVisibility(View.GONE);
                    unlockUI();
                    onLoginSuccess();
                }
            }, 800);

        }

    }
	/**
	 * finish() removes the login screen, so Back from the main activity does not return here.
	 */
	private void onLoginSuccess() {
		Toast.makeText(LoginActivity.this,
				getString(R.string.toast_login_verify_success),
				Toast.LENGTH_SHORT).show();
		// Start new activity
		loginIntent = new Intent(this, MeetingMainActivity.class);
		startActivity(loginIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the event, so the superclass never sees
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Sets the meeting ID used for the userapps request and for saving modules; a later edit to
	 * the name field resets it.
	 */
	public void setSelectMeetingId(String selectedID) {
		mSelectedMeetingID = selectedID;
	}
	
	public class SSOLoginTask extends SSOVerifyTask {
		/**
		 * Holds whichever screen is chosen after a successful login.
		 */
		private Intent toMeetingList;
		
		/**
		 * Success is signalled by a true "status" in the JSON reply. The handler then records the
		 * login, updates the account with an empty display name, stores or removes the remembered
		 * user, and routes to the next screen.
		 */
		public SSOLoginTask(String name, String pswd, String isVisitor,
				boolean getPswdSucc) {
			super(name, pswd, isVisitor, getPswdSucc);
		}
		
		@Override
		protected void onPreExecute() {
			mProgressView.setVisibility(View.VISIBLE);
			lockUI();
		}
		
		@Override
		protected void onCancelled() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_progress_is_canceled),
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (LoginActivity.this.isFinishing()) {
				sLogger.d("Login activity is finished when login task come back!!!!!!!!!!!!!!!!");
				return;
			}
			int code = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Login Code:" + code + " Response:" + result);
			sLogger.d("--------------------------------------------");
			
			if (code == 200 && result != null) {
				try {
					JSONObject jobj = new JSONObject(result);
					mProgressView.setVisibility(View.GONE);
					// Controls stay locked after the progress view is hidden; on success the
					// activity finishes, and a false status unlocks them through onVerifyError.
					lockUI();
					if (jobj.getBoolean("status")) {
						AuthManager am = AuthManager.getInstance();
						am.setLoginStatus(true);
						UserInfo ui = new UserInfo();
	        	        ui.mUID = mTempName;
						AuthManager_new.getInstance(mContext).resetLoginUser("token.login", ui);
						AuthManager_new.getInstance(mContext).resetPswByUID("token.login", mTempName,
								mTempPswd);
						
						am.updateAccount(mTempName, "",
								mTempMeetingNode, mTempPswd, false);
						
						if (mRememberCheckBox.isChecked() && mLgnUserMn!= null) {
							// Meeting ID and name are stored empty because SSO login has no
							// meeting yet; an unticked box removes this uid from the remembered
							// users.
							mLgnUserMn.addLoginedUser(mTempName, "", "", mTempPswd);
						}else {
							mLgnUserMn.deleteLoginedUserByUid(mTempName);
						}
						
						//获得保存在SharedPreferences中的手势密码
						String usePassword = getSharedPreferences("GesturePassword", 
								MODE_PRIVATE).getString("password", "");
						
						/***** 查看是否开启了手势密码功能*/
						SharedPreferences sharedPreference = getSharedPreferences("isStartGesture",MODE_PRIVATE);
						isStartGesture = sharedPreference.getBoolean("GestureState",true);
						// The meeting list opens only when all of these hold: a login was already
						// recorded, the name equals loginedName, and either gestures are off or a
						// gesture password is stored. Example: an account with no stored name
						// leaves loginedName empty, so any entered name fails the match and
						// gesture setup opens.
						if (AuthManager_new.getInstance(LoginActivity.this).isLogined() && 
								(loginedName.equals(mTempName))&&((!isStartGesture)||((
										!usePassword.equals("")) && (usePassword!=null)))) {
							
							toMeetingList = new Intent(LoginActivity.this, MeetingListActivity.class);
							toMeetingList.putExtra("uid", mTempName);
						}else {
							// Marks the user as logged in before opening gesture setup, passing
							// isUsed() as the first-login extra.
							AuthManager_new.getInstance(LoginActivity.this).setLogined();
							toMeetingList = new Intent(LoginActivity.this, SetPasswordActivity.class);
							toMeetingList.putExtra("mIsFirstLogin", AuthManager_new.getInstance(LoginActivity.this).isUsed());
							toMeetingList.putExtra("uid", mTempName);
						}
						startActivity(toMeetingList);
						// Finishing drops the login screen from the back stack.
						finish();
					} else {
						onVerifyError();
					}

				} catch (JSONException e) {
					mProgressView.setVisibility(View.GONE);
					unlockUI();
					onNetworkError("JSON Parse Fail");
					e.printStackTrace();
				}
			} else if (code == 401) {
				onVerifyError();
			} else {
				onNetworkError("Non-200 Response");
			}
		}
		

		/**
		 * Both error handlers hide the login progress view and unlock the controls; only the toast
		 * differs.
		 */
		private void onNetworkError(String detail) {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_network_failed),
					Toast.LENGTH_SHORT).show();
		}

		private void onVerifyError() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(LoginActivity.this,
					getString(R.string.toast_login_verify_failed),
					Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
