/*
 * Lets a signed-in user change their password. The three fields are validated on submit, then the
 * user's uid, the old password and the new password are posted by ChangePwdTask to the URL built
 * for the updatepassword request. The task shows a progress view while it runs and parses the JSON
 * reply. It then either reports an error through the shared ExitDialog or shows a success alert
 * that restarts the app at LoginActivity in a fresh task. Other controls toggle password
 * visibility and show a clear button beside each field only while that field has text.
 */
package universal.meeting.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;
import universal.meeting.http.HttpPostTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class ChangePwdActivity extends AnayzerActivity implements ExitDialog.ChangePwdCallBack
{

    /**
     * One dialog is reused for every validation and server error; each show call only replaces its
     * text.
     */
    private ExitDialog mExitDialog;
    public EditText etOldPwd;
    /**
     * These strings are snapshots taken after trimming on each submit click and are refreshed only
     * there.
     */
    public String strOldPwd;
    public EditText etNewPwd;
    public String strNewpwd;
    public EditText etConfirmPwd;
    public Button btBack;
    public Button btSubmitpwd;
    public String strConfrimPwd;
    public MyLogger slogger;
    private Context mContext;
    public Button mClearOldPwd;
    public Button mClearNewPwd;
    public Button mClearCfmPwd;
    public CheckBox mShowPwd;
    /**
     * Progress overlay shown from the task's onPreExecute until its onPostExecute.
     */
    public View mProgressView;
    /**
     * Created lazily in startLoginActivity and used only to delay finish() after login is started.
     */
    private Handler mUiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept so the inner listeners can hand a Context to AuthManager_new.
        mContext = this;
        slogger = MyLogger.getLogger("ChangePwd");
        setContentView(R.layout.activity_change_pswd);
        // The dialog is built before the views are looked up, and this activity registers itself
        // as its ChangePwdCallBack.
        mExitDialog = new ExitDialog(this);
        mExitDialog.setCallBack(this);
        mProgressView = findViewById(R.id.layout_submit_newpwd);
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        mClearOldPwd = (Button) findViewById(R.id.bt_clear_old_pwd);
        mClearNewPwd = (Button) findViewById(R.id.bt_clear_new_pwd);
        mClearCfmPwd = (Button) findViewById(R.id.bt_clear_confirm_pwd);
        btSubmitpwd = (Button) findViewById(R.id.bt_submit_pwd);
        btBack = (Button) findViewById(R.id.pwd_nav_back_btn);
        mShowPwd = (CheckBox) findViewById(R.id.ck_show_pwd);
        // Resolves to the override below, so the nav button behaves like the system back key.
        setBackButton(btBack);

        mShowPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checked state is read after the click has toggled it. All three fields
                // switch together between visible text and masked password input.
                if (mShowPwd.isChecked())
                {
                    etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        mClearOldPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                etOldPwd.setText("");
            }
        });
        mClearNewPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                etNewPwd.setText("");
            }
        });
        mClearCfmPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                etConfirmPwd.setText("");
            }
        });
        etOldPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                // The clear button is INVISIBLE rather than GONE, so it keeps its layout space
                // while hidden. The two watchers below repeat this for the other fields.
                if (s.length() == 0)
                {
                    mClearOldPwd.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mClearOldPwd.setVisibility(View.VISIBLE);
                }
            }

        });
        etNewPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() == 0)
                {
                    mClearNewPwd.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mClearNewPwd.setVisibility(View.VISIBLE);
                }
            }

        });
        etConfirmPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() == 0)
                {
                    mClearCfmPwd.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mClearCfmPwd.setVisibility(View.VISIBLE);
                }
            }

        });
        btSubmitpwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChangePwdTask cpt;

                // Surrounding spaces are trimmed before checking and sending, so " abc " in one
                // field and "abc" in the other count as equal.
                strOldPwd = etOldPwd.getText().toString().trim();
                strNewpwd = etNewPwd.getText().toString().trim();
                strConfrimPwd = etConfirmPwd.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty old password, then
                // empty new password, then an empty or mismatching confirmation. Each failure
                // shows its own message with isLogout false, so the dialog's OK only dismisses it.
                if (TextUtils.isEmpty(strOldPwd))
                {
                    mExitDialog.show(false, R.string.changepwd_input_oldpwd_error);
                }
                else if (TextUtils.isEmpty(strNewpwd))
                {
                    mExitDialog.show(false, R.string.changepwd_input_newpwd_error);
                }
                else if (TextUtils.isEmpty(strConfrimPwd) || !strConfrimPwd.equals(strNewpwd))
                {
                    mExitDialog.show(false, R.string.changepwd_input_newpwd_no_equal);
                }
                else
                {
                    cpt = new ChangePwdTask();
                    cpt.setTaskName("ChangePwdTask");
                    // Needs a logged-in user here, because the result of getLoginUser() is
                    // dereferenced without a check.
                    cpt.addNameValuePair("uid", AuthManager_new.getInstance(mContext).getLoginUser().mUID);
                    cpt.addNameValuePair("expsd", strOldPwd);
                    cpt.addNameValuePair("newpsd", strNewpwd);
                    // The pairs uid, expsd and newpsd are posted to the URL that URLHandler
                    // returns for updatepassword.
                    cpt.execute(URLHandler.getReqeust("updatepassword"));
                }
            }
        });
    }

    /**
     * An inner class, so its callbacks can reach the enclosing activity's progress view, dialog
     * and logger.
     */
    private class ChangePwdTask extends HttpPostTask
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shown before the request starts; onPostExecute hides it first, whatever the outcome.
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result)
        {
            System.out.println(result);
            mProgressView.setVisibility(View.GONE);
            // A null result gets the generic no-reason message.
            if (result == null)
            {
                mExitDialog.show(false, R.string.changepwd_error_no_reason);
            }
            else
            {
                slogger.d("http response:" + result);
                try
                {
                    // The reply must be a JSON object with a boolean status and a message.
                    // getBoolean and getString throw when a key is missing, and that lands in the
                    // catch with the generic error. Because message is read before status is
                    // tested, even a successful reply needs it.
                    JSONObject obj = new JSONObject(result);
                    boolean isOk = obj.getBoolean("status");
                    String reason = obj.getString("message");
                    if (isOk)
                    {
                        onSuccess();
                    }
                    else if (reason.length() == 0)
                    {
                        mExitDialog.show(false, R.string.changepwd_error_no_reason);
                    }
                    else
                    {
                        mExitDialog.show(false, reason);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mExitDialog.show(false, R.string.changepwd_error_no_reason);
                }
            }
        }

        private void onSuccess()
        {
            // The alert cannot be cancelled, so back or outside taps cannot skip it. Its only
            // button calls startLoginActivity, so the user has to log in again.
            new AlertDialog.Builder(ChangePwdActivity.this)
                    .setCancelable(false)
                    .setMessage("修改成功，点击确定重新登录！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            startLoginActivity();
                        }
                    }).show();
        }
    }

    public void startLoginActivity()
    {

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts LoginActivity as the root of a new task and
        // clears the activities that were in the old one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (mUiHandler == null)
        {
            mUiHandler = new Handler();
        }
        // finish() runs 500 ms later on the handler instead of at once. The handler is reused if
        // this method runs again.
        mUiHandler.postDelayed(new Runnable()
            {
                @Override
            public void run()
                {
                ChangePwdActivity.this.finish();
                }
        }, 500L);
    }

    @Override
    public void setBackButton(View view)
    {
        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Sends the nav button through onBackPressed, which only defers to the default
                // behavior.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onExit(boolean tClickedOK)
    {
        // Reached only when ExitDialog was shown with isLogout true and its OK was clicked; every
        // show call in this activity passes false.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
