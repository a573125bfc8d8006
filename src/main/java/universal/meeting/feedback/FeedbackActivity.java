/*
 * A screen where the logged-in user types feedback of at most 280 characters and posts it to the
 * server. A text watcher updates a character hint and cuts any input beyond the limit. Publishing
 * is blocked on blank text and while a request is running. The result is read from the response's
 * "submit" flag: on success the screen closes shortly after, and on any failure the input controls
 * are re-enabled so the user can retry. Pressing back with unsent text asks for confirmation
 * first.
 */
package universal.meeting.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.view.CustomerDialog;

/**
 * 提交意见反馈
 */
public class FeedbackActivity extends AnayzerActivity {
    /**
     * Limit enforced by the text watcher in afterTextChanged.
     */
    private final int MAX_INPUT_LENGTH = 280;
    private EditText mViewComment;
    private TextView mViewInputHint;

    private View mProgressView;

    /**
     * True from the moment a request starts until it fails; success leaves it set because the
     * screen closes.
     */
    private boolean mIspublingshing = false;
    private Button mPublishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_activity_main);
        this.setBackButton(findViewById(R.id.nav_back_btn));
        resetModuleTitle();

        mProgressView = findViewById(R.id.include_layout_loading);
        ((TextView) mProgressView.findViewById(R.id.hint_text)).setText(R.string.str_progress_publish_feedback);

        mViewComment = (EditText) findViewById(R.id.et_comment);
        mViewInputHint = (TextView) findViewById(R.id.tv_input_hint);
        // The hint is filled with the current input length, starting at 0 for an empty box.
        mViewInputHint.setText(String.format(getString(R.string.topic_hint_how_many_more_you_can_input), 0));

        mViewComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it opens with focus already in the comment box.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        mViewComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String hint = String.format(getString(R.string.topic_hint_how_many_more_you_can_input), s.length());
                mViewInputHint.setText(hint);

                // trim the input back to the maximum length
                int inputMore = MAX_INPUT_LENGTH - s.length();
                // Only true when the text is over the limit: 285 characters give -5 and are cut
                // back to 280, while exactly 280 gives 0 and is left alone.
                if (inputMore <= 0 && inputMore != 0) {
                    s.delete(MAX_INPUT_LENGTH, s.length());
                    // setText fires this watcher again, but the text is now 280 characters long,
                    // so no further trim happens.
                    mViewComment.setText(s);
                    // Moves the cursor to the end, because setText would otherwise reset its
                    // position.
                    mViewComment.setSelection(mViewComment.getText().length());
                }

            }
        });

        mPublishButton = (Button) findViewById(R.id.btn_publish);
        mPublishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publishFeedback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The confirm dialog appears only when the box holds some non-whitespace text; otherwise
        // back closes the screen at once.
        if (!TextUtils.isEmpty(mViewComment.getEditableText().toString().trim())) {
            final CustomerDialog dialog = new CustomerDialog(this, R.style.Theme_CustomDialog);
            View mLoadDialogView = LayoutInflater.from(this).inflate(R.layout.desktop_dialog_exit_confirm, null);
            dialog.setContentView(mLoadDialogView);
            
            TextView infoTitle = (TextView)mLoadDialogView.findViewById(R.id.info_title);
            infoTitle.setText(R.string.feedback_back_dialog_content);
            
            mLoadDialogView.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeedbackActivity.this.finish();
				}
			});
            
            mLoadDialogView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
            
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void publishFeedback() {
        // Text that is blank after trimming is rejected with a toast and no request is made.
        if (TextUtils.isEmpty(mViewComment.getEditableText().toString().trim())) {
            ToastManager.getInstance().show(this,
                    getString(R.string.toast_feedback_can_not_empty),
                    Toast.LENGTH_SHORT);
        } else if (!mIspublingshing){

            // The flag and the disabled button together keep a second tap from sending a duplicate
            // request.
            mIspublingshing = true;
            mPublishButton.setEnabled(false);
            mViewComment.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mViewComment.getWindowToken(), 0);
            mProgressView.setVisibility(View.VISIBLE);

            FeedbackTask task = new FeedbackTask();
            task.setTaskName("FeedbackTask");
            // The trimmed text is posted as "advise" together with the logged-in user's ID as
            // "uid".
            task.addNameValuePair("uid", AuthManager_new.getInstance(this).getLoginUser().mUID);
            task.addNameValuePair("advise", mViewComment.getEditableText().toString().trim());
            task.execute(URLHandler.getReqeust("advise"));
        }
    }

    /**
     * Posts the feedback and shows the result, using the activity's views and publishing state.
     */
    private class FeedbackTask extends HttpPostTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The box is locked while the request runs and unlocked in onPostExecute whatever the
            // outcome.
            mViewComment.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressView.setVisibility(View.GONE);
            mViewComment.setEnabled(true);
            // A null result is handled like a rejected submission: a failure toast, then the
            // publishing state and button are reset.
            if (result == null) {
                onFail();
                mIspublingshing = false;
                mPublishButton.setEnabled(true);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // The body must be JSON with a boolean "submit"; unparsable text or a missing
                    // key throws and takes the same failure path in the catch.
                    boolean isOk = json.getBoolean("submit");
                    if (isOk) {
                        onSuccess();
                    } else {
                    	onFail();
                        mIspublingshing = false;
                        mPublishButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail();
                    mIspublingshing = false;
                    mPublishButton.setEnabled(true);
                }
            }
        }

        private void onSuccess() {
            ToastManager.getInstance().show(FeedbackActivity.this,
                    getString(R.string.toast_publish_feedback_success),
                    Toast.LENGTH_SHORT);
            // finish runs 800 ms later through the progress view; the button stays disabled until
            // the screen closes.
            mProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 800);
        }
        
        private void onFail() {
            ToastManager.getInstance().show(FeedbackActivity.this,
                    getString(R.string.toast_publish_feedback_fail),
                    Toast.LENGTH_SHORT);
        }
    }
}
