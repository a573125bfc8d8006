/*
 * Lets a user ask the server to send back a meeting password for a phone number and a chosen
 * meeting. The phone number and meeting arrive as intent extras and prefill the form. Editing the
 * number clears the meeting choice, and tapping the meeting field fetches that number's meetings
 * with GetMeetingListTask, then shows them in a picker that sets mMeetingName and mMeetingNum. The
 * OK button checks the number and the chosen meeting id, then RetrieveTask sends the request and
 * closes the screen shortly after a success reply. Each task shows mProgressView and disables the
 * inputs through lockUI while its request runs.
 */
package universal.meeting.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.LibUtility;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class RetrievePasswordActivity extends AnayzerActivity implements View.OnClickListener {

	private static final MyLogger sLogger = MyLogger.getLogger("RetrievePasswordActivity");

	/**
	 * Intent extra keys a caller uses to prefill the phone number, meeting name and meeting id;
	 * they are public so the starting screen can use the same keys.
	 */
	public static final String KEY_PHONE_NUMBER = "_phnm";
	public static final String KEY_MEETING_NAME = "_mtname";
	public static final String KEY_MEETING_NUMBER = "_mtnum";

	private EditText mUsernameInput;

	private final int DISABLE_COLOR = 0xFF848484;
	private final int ENABLE_COLOR = 0xFFF3F3F3;

	private TextView mMeetingTextView;

	/**
	 * mMeetingNum is the id of the selected meeting. retrievePassword needs it to be non-empty, so
	 * this field, not the displayed name, marks a meeting as chosen.
	 */
	private String mPhoneNumber;
	private String mMeetingName;
	private String mMeetingNum;
	private Button mOkButton;

	private View mProgressView;
	private AlertDialog mMeetingSelecter;

	/**
	 * mMeetingArray and mMeetingNameArray are filled in the same order, so a picker index maps a
	 * name to its node: picking which = 1 shows mMeetingNameArray[1] and sends
	 * mMeetingArray.get(1).mMeetingID.
	 */
	private ArrayList<MeetingNode> mMeetingArray = new ArrayList<MeetingNode>();
	/**
	 * The one-entry placeholder is replaced by a freshly sized array each time a non-empty meeting
	 * list arrives.
	 */
	String[] mMeetingNameArray = new String[] { "Select Meeting" };
	private Button mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_retrieve_pswd);
		Intent intent = getIntent();
		if (intent != null) {
			mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
			mMeetingName = intent.getStringExtra(KEY_MEETING_NAME);
			mMeetingNum = intent.getStringExtra(KEY_MEETING_NUMBER);
			sLogger.d("mPhone Number = " + mPhoneNumber + "    mMeetingName = " + mMeetingName + "   mMeetingNum = " + mMeetingNum);
		}

		mProgressView = findViewById(R.id.include_layout_loading);
		mOkButton = (Button) findViewById(R.id.bt_ok);
		mOkButton.setOnClickListener(this);
		mBackButton = (Button) findViewById(R.id.psw_nav_back_btn);
		this.setBackButton(mBackButton);
		
		((TextView) mProgressView.findViewById(R.id.hint_text)).setText(R.string.str_hint_retrieving_pswd_back);

		mUsernameInput = (EditText) this.findViewById(R.id.et_phone_number);

		mMeetingTextView = (TextView) this.findViewById(R.id.et_meeting_number);
		mMeetingTextView.setText(mMeetingName.trim());
		String tempPhoneString = mPhoneNumber.trim();

		mMeetingTextView.setText(mMeetingName);
		mUsernameInput.setText(tempPhoneString);
		// The listener is attached after the prefill on the line above, so the intent's meeting
		// choice survives setup; only later edits clear it.
		mUsernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// a changed phone number invalidates the selected meeting
				mPhoneNumber = s.toString().trim();
				mMeetingName = null;
				mMeetingNum = null;
				// Shows the hint string in place of the old name, so the user can see that a
				// meeting must be picked again.
				mMeetingTextView.setText(R.string.str_hint_account_meeting_name);
			}

		});

		this.mMeetingTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first, so it does not cover the dialog that follows.
				InputMethodManager imm = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mMeetingTextView.getWindowToken(), 0);
				String pUsername = mUsernameInput.getText().toString().trim();
				sLogger.d("user put his user name = " + pUsername);

				// An empty number opens a hint dialog and sends no request.
				if (TextUtils.isEmpty(pUsername)) {

					notifyUserInputUsername(R.string.dialog_fill_uname_title, R.string.dialog_fill_uname_hint);
				} else {
					GetMeetingListTask task = new GetMeetingListTask(pUsername);
					task.setTaskName("GetMeetingListTask");
					// Requests the "mymeeting" list with the typed number as "uid"; the reply is
					// handled in GetMeetingListTask.onPostExecute.
					task.execute(new String[] { URLHandler.getReqeust("mymeeting", "uid", pUsername) });
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			retrievePassword();
			break;
		default:
			break;
		}
	}

	private void retrievePassword() {
		// Re-reads the field so that validation and the request use exactly the text on screen.
		mPhoneNumber = mUsernameInput.getText().toString().trim();
		// Checks run in order, phone number first and then meeting id; each failure shows a toast
		// and returns before any request is made.
		if (!LibUtility.isValidMobPhone(mPhoneNumber)) {
			Toast.makeText(this, this.getString(R.string.toast_account_name_invalid), Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(mMeetingNum)) {
			Toast.makeText(this, this.getString(R.string.toast_account_meeting_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) RetrievePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUsernameInput.getWindowToken(), 0);

		RetrieveTask task = new RetrieveTask();
		task.setTaskName("RetrieveTask");
		// Sends the "findpsd" action with the phone number as "uid" and the chosen meeting id as
		// "meetingid".
		String targetURL = URLHandler.getReqeust("findpsd", "uid", mPhoneNumber, "meetingid", mMeetingNum);
		sLogger.d("targetURL = " + targetURL);
		task.execute(new String[] { targetURL });

	}

	/**
	 * Loads the meetings for one phone number and turns a successful reply into the meeting picker
	 * dialog.
	 */
	private class GetMeetingListTask extends HttpGetTask {

		public GetMeetingListTask(String name) {
			this.setTaskName(name);
		}

		@Override
		protected void onPreExecute() {
			mProgressView.setVisibility(View.VISIBLE);
			((TextView) mProgressView.findViewById(R.id.hint_text)).setText(R.string.str_loading_hint);
			lockUI();
		}

		@Override
		protected void onCancelled() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_login_progress_is_canceled),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			// When the activity is finishing, all UI work is skipped, including hiding the
			// progress view.
			if (RetrievePasswordActivity.this.isFinishing()) {

				sLogger.d("get meeting list activity isn't finished and come back!!!!!!!!!!!!!!!!");
				return;
			}

			mProgressView.setVisibility(View.GONE);
			unlockUI();
			int responseCode = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Login Code:" + responseCode + " Response:" + result);
			sLogger.d("--------------------------------------------");
			// Only a 200 reply with a body is parsed; 401 goes to onVerifyError, and any other
			// code to onNetworkError. An empty JSON array opens a no-meeting dialog instead of the
			// picker.
			if (responseCode == 200 && result != null) {
				JSONArray jMeetingArray;
				try {
					jMeetingArray = new JSONArray(result);
					if (jMeetingArray.length() < 1) {
						sLogger.d("loginActivity: user don't put into his username");
						notifyUserInputUsername(R.string.dialog_no_meeting_title, R.string.str_hint_account_no_meeting);
					} else {
						// Clearing first keeps repeated taps from piling up nodes from earlier
						// replies. The name array is rebuilt to the new length so its indexes line
						// up with mMeetingArray.
						mMeetingArray.clear();
						mMeetingNameArray = new String[jMeetingArray.length()];
						for (int i = 0; i < jMeetingArray.length(); i++) {
							JSONObject jb = jMeetingArray.getJSONObject(i);
							MeetingNode pMd = MeetingNode.getFromServerJSONObject(jb);
							mMeetingArray.add(pMd);
							mMeetingNameArray[i] = pMd.mMeetingName;
							sLogger.d("get meeting list confid = " + pMd.mMeetingID + "   confname =" + pMd.mMeetingName);
						}

						// The parsed list is handed to MeetingManager before the picker is shown.
						MeetingManager.getInstance(RetrievePasswordActivity.this).saveMeetingList(mMeetingArray);
						sLogger.d("start to show meeting list");
						mMeetingSelecter = new AlertDialog.Builder(RetrievePasswordActivity.this)
								.setTitle(R.string.str_dialog_meeting_list)
								.setItems(mMeetingNameArray, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mMeetingTextView.setText(mMeetingNameArray[which]);
										mMeetingName = mMeetingNameArray[which];
										// The id is taken from the node at the same index as the
										// picked name; setting it is what lets the OK button pass
										// its meeting check.
										mMeetingNum = mMeetingArray.get(which).mMeetingID;
										mMeetingTextView.setText(mMeetingName);
									}
								}).create();
						mMeetingSelecter.show();
					}
				} catch (JSONException e1) {
					// A malformed array or element ends up here. Nodes added before the failure
					// stay in mMeetingArray until the next successful load clears it.
					onNetworkError("JSON Parse Fail");
					e1.printStackTrace();
				}
			} else if (responseCode == 401) {
				onVerifyError();
			} else {
				onNetworkError("Non-200 Response");
			}
		}

		private void onNetworkError(String detail) {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_login_network_failed),
					Toast.LENGTH_SHORT).show();
		}

		private void onVerifyError() {
			mProgressView.setVisibility(View.GONE);
			unlockUI();
			Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_login_verify_failed),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the password request and reports the outcome. A success reply also closes the
	 * activity.
	 */
	private class RetrieveTask extends HttpGetTask {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int responseCode = getResponseCode();
			sLogger.d("--------------------------------------------");
			sLogger.d("Retrieve Code:" + responseCode + " Response:" + result);
			sLogger.d("--------------------------------------------");
			if (responseCode == 200 && result != null) {
				try {
					// The reply must be a JSON object with a boolean "submit". A missing key or
					// non-JSON text throws, and the catch below shows the same failure toast.
					JSONObject jobj = new JSONObject(result);
					boolean submit = jobj.getBoolean("submit");
					if (submit) {
						Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_retrieve_pswd_success),
								Toast.LENGTH_SHORT).show();
						// Waits 800 ms after the success toast before calling finish(), using
						// mProgressView to post the delayed runnable.
						mProgressView.postDelayed(new Runnable() {

							@Override
							public void run() {
								RetrievePasswordActivity.this.finish();
							}
						}, 800);
					} else {
						// The server's "reason" is only logged; the user sees the generic failure
						// toast. If "reason" is missing, the exception goes to the catch below.
						String strReason = jobj.getString("reason");
						sLogger.i("server ack: strReason:" + strReason);
						Toast.makeText(RetrievePasswordActivity.this, R.string.toast_retrieve_pswd_fail_network, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_retrieve_pswd_fail_network),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordActivity.this.getString(R.string.toast_retrieve_pswd_fail_network),
						Toast.LENGTH_SHORT).show();
			}
			// On every path through the reply, the progress view is hidden and the inputs are
			// re-enabled after the toast.
			mProgressView.setVisibility(View.GONE);
			unlockUI();
		}

		@Override
		protected void onPreExecute() {
			// Resets the hint text, because GetMeetingListTask may have replaced it with the
			// loading hint.
			super.onPreExecute();
			((TextView) mProgressView.findViewById(R.id.hint_text)).setText(R.string.str_hint_retrieving_pswd_back);
			mProgressView.setVisibility(View.VISIBLE);
			lockUI();
		}
	}

	/**
	 * Disables the button, the number field and the meeting field, so no second request or edit
	 * can start while one is running; unlockUI reverses exactly these three.
	 */
	private void lockUI() {
		mOkButton.setEnabled(false);
		mUsernameInput.setEnabled(false);
		mMeetingTextView.setEnabled(false);
	}

	private void unlockUI() {
		mOkButton.setEnabled(true);
		mUsernameInput.setEnabled(true);
		mMeetingTextView.setEnabled(true);
	}
	
	/**
	 * Shows a dialog with the given title and message resources and a single dismiss button. It
	 * serves both the empty-number case and the empty-meeting-list case.
	 */
	private void notifyUserInputUsername(int title, int message) {
		sLogger.d("loginActivity: user don't put into his username");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_btn_cancel, null);
		AlertDialog ad = builder.create();
		ad.show();

	}
	
	@Override
	public void setBackButton(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
