/*
 * Shows the progress and comment form for one action item passed in the launching Intent, then
 * posts the feedback to the server. The seek bar's value is mirrored into a percentage label, and
 * a text watcher caps the comment at 280 characters while showing how many remain. On submit, a
 * loading view covers the form and an HTTP POST task sends the item id, the cleaned comment and
 * the progress. When the server confirms, the task copies the new values into the item and returns
 * it to the caller with RESULT_OK; on any failure it shows a toast and keeps the form open.
 */
package universal.meeting.actionlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.UserInfo;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class ActionListFeedBackActivity extends AnayzerActivity {
	private static final MyLogger sLogger = MyLogger.getLogger(ActionListFeedBackActivity.class.getSimpleName());
	private static final int MAX_INPUT_LENGTH = 280;

	/**
	 * Changed only on a confirmed submit, and only that path calls setResult.
	 */
	private int mRetCode = RESULT_CANCELED;
	/**
	 * Read from the Intent in onCreate and needed by initView for the starting progress, so a
	 * launch without this extra cannot build the form.
	 */
	private ActionItem mItem = null;
	private TextView mProgress = null;
	private SeekBar mSeekBar = null;
	private TextView mSubmitBtn = null;
	private EditText mViewComment = null;
	private TextView mViewInputHint = null;
	private View mLoadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list_feedback_activity_layout);
		setBackButton(findViewById(R.id.nav_back_btn));

		mItem = getIntent().getParcelableExtra(ActionListMainActivity.TAG_ACTION_ITEM);

		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when the screen leaves the foreground, because requestFocus in
		// initView may have opened it.
		imm.hideSoftInputFromWindow(mViewComment.getWindowToken(), 0);
	}
	
	private void initView() {
		mLoadingView = findViewById(R.id.include_layout_loading);
		((TextView)findViewById(R.id.hint_text)).setText(R.string.action_submit_feedback);
		mLoadingView.setVisibility(View.GONE);

		mProgress = (TextView) findViewById(R.id.progress_percent);
		mProgress.setText(mItem.mProgress + "%");

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setProgress(mItem.mProgress);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mProgress.setText(progress + "%");
			}
		});

		mViewComment = (EditText)findViewById(R.id.et_feedback);
		mViewInputHint = (TextView)findViewById(R.id.tv_input_hint);
		// Before any typing, the hint shows the full limit of 280 characters.
		mViewInputHint.setText(String.format(getString(R.string.topic_hint_how_many_more_you_can_input), MAX_INPUT_LENGTH));
		mViewComment.requestFocus();
		mViewComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters, for example 280 - 275 = 5, or 280 - 290 = -10 after a
				// paste.
				int inputMore = MAX_INPUT_LENGTH - s.length();
				
				if (inputMore > 0) {
					String hint = String.format(getString(R.string.topic_hint_how_many_more_you_can_input), inputMore);
					mViewInputHint.setText(hint);
				} else if (inputMore == 0) {
					String hint = String.format(getString(R.string.topic_hint_how_many_more_you_can_input), 0);
					mViewInputHint.setText(hint);
				} else {
					String hint = String.format(getString(R.string.topic_hint_how_many_more_you_can_input), 0);
					mViewInputHint.setText(hint);
					s.delete(MAX_INPUT_LENGTH, s.length());
					mViewComment.setText(s);
					mViewComment.setSelection(mViewComment.getText().length());
				}
			}
		});

		mSubmitBtn = (TextView) findViewById(R.id.report_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedBack();
			}
		});
	}

	private void submitFeedBack() {
		String trim = "";
		// Newlines become spaces and outer blanks are trimmed, so "  done\nnext  " is sent as
		// "done next".
		String feedback = mViewComment.getText().toString();
		if (feedback == null) {
			trim = "";
		} else {
			trim = feedback.replaceAll("\n", " "); //replace enter with space
			trim = trim.trim(); //trim begin & end blank
		}

		int process = mSeekBar.getProgress();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mViewComment.getWindowToken(), 0);
		
		// The loading view stays visible until FeedBackTask.onPostExecute hides it.
		mLoadingView.setVisibility(View.VISIBLE);
		FeedBackTask task = new FeedBackTask();
		task.setTaskName("FeedBackTask");
		// The server receives the item id, the cleaned comment and the seek bar value from 0 to
		// its maximum.
		task.addNameValuePair("actionid", String.valueOf(mItem.mActionId));
		task.addNameValuePair("actionlog", trim);
		task.addNameValuePair("process", String.valueOf(process));
		String url = URLHandler.getReqeust("actionlogsubmit");
		task.execute(url);
	}

	private class FeedBackTask extends HttpPostTask {
		@Override
		protected void onPostExecute(String result) {
			sLogger.v("FeedBackTask onPostExecute() ---> Enter");

			mLoadingView.setVisibility(View.GONE);

			if (result == null) {
				ToastManager.getInstance().show(ActionListFeedBackActivity.this,
						R.string.action_submit_feedback_fail, Toast.LENGTH_SHORT);
			} else {
				sLogger.d("submit result: " + result);
				try {
					JSONObject jo = new JSONObject(result);
					boolean isOk = jo.getBoolean("submit");
					if (isOk) {
						// The comment is read and cleaned again from the field, in the same way as
						// in submitFeedBack, rather than reusing the text that was sent.
						String trim = "";
						String feedback = mViewComment.getText().toString();
						if (feedback == null) {
							trim = "";
						} else {
							trim = feedback.replaceAll("\n", " "); //replace enter with space
							trim = trim.trim(); //trim begin & end blank
						}
						int process = mSeekBar.getProgress();
						mItem.mLog = trim;
						// The item records the logged-in user's name as the logger and the current
						// time formatted with the item's own date format.
						UserInfo userInfo = AuthManager_new.getInstance(ActionListFeedBackActivity.this).getLoginUser();
						mItem.mLogger = userInfo.mName;
						Date date=new Date(System.currentTimeMillis());
						mItem.mLogTime = ActionItem.sDateParser.format(date);
						mItem.mProgress = process;
						mRetCode = RESULT_OK;
						Intent intent = new Intent();
						intent.putExtra(ActionListMainActivity.TAG_ACTION_ITEM, mItem);
						// The updated item goes back to ActionListMainActivity.onActivityResult,
						// which copies these fields into its list entry with the same action id.
						setResult(mRetCode, intent);

						ToastManager.getInstance().show(ActionListFeedBackActivity.this,
								R.string.action_submit_feedback_ok, Toast.LENGTH_SHORT);
						finish();
					} else {
						ToastManager.getInstance().show(ActionListFeedBackActivity.this,
								R.string.action_submit_feedback_fail, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastManager.getInstance().show(ActionListFeedBackActivity.this,
							R.string.action_submit_feedback_fail, Toast.LENGTH_SHORT);
				}
			}

			sLogger.v("FeedBackTask onPostExecute() ---> Exit");
		}
	}
}
