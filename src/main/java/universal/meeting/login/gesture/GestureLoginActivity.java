/*
 * Unlocks the app with a drawn gesture. When a drawing matches the saved gesture, the stored
 * password for the current login user is sent through a TempSSOLogin request to the "userlogin"
 * URL, and a true status opens the meeting list. Each wrong drawing counts mCount_Input down and
 * shows a red hint. Once the count runs out, the saved gesture is cleared and a dialog sends the
 * user to LoginActivity. The forget button asks for confirmation through RemindDialog and then
 * clears the gesture and the login status the same way.
 */
package universal.meeting.login.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;
import universal.meeting.auth.LoginUserManager;
import universal.meeting.auth.UserInfo;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.http.SSOVerifyTask;
import universal.meeting.util.URLHandler;

public class GestureLoginActivity extends Activity {
    private LocusPassWordView mLocusPassWordView;

    private View loginProgress;

    private Context mContext;// 上下文对象

    private String mTempName;// 临时对象

    private String password;

    private UserInfo ui;

    private static Intent loginIntent;// 登录意图

    private static final String RE_LOGIN = "re_login";// 判断重新登录的标记

    /**
     * Static, so the count is shared by every instance until a drawing matches or the gesture is
     * cleared; leaving the screen keeps it.
     */
    private static int mCount_Input = 4;// 记录手势错误次数

    private static Button mForgetButton;// 忘记手势密码

    /**
     * Hint line that turns red and shows the remaining count after a wrong drawing.
     */
    private TextView mtextView; // 提示用户输入

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_login_activity);

        // 屏幕切换过程中出现的加载动画
        loginProgress = (View) findViewById(R.id.include_layout_logining_gesture);
        View v = loginProgress.findViewById(R.id.hint_text);
        ((TextView) v).setText(R.string.logining);

        mtextView = (TextView) findViewById(R.id.login_toast);
        mLocusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        mForgetButton = (Button) findViewById(R.id.forget_Button);
        mTempName = getIntent().getStringExtra("uid");

        /** Click event for the forget_Button */
        mForgetButton.setOnClickListener(new View.OnClickListener() {

            // Confirming clears the saved gesture, restores the full count, opens LoginActivity,
            // closes this screen and then drops the login state; the back button only closes the
            // dialog.
            public void onClick(View v) {
                RemindDialog.Builder dialogbuilder = new RemindDialog.Builder(
                        GestureLoginActivity.this);
                dialogbuilder.setTitle(R.string.dialog_title);
                dialogbuilder.setMessage(R.string.forget_gesture_reload);
                dialogbuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLocusPassWordView.resetPassWord("");// 清除保存的手势密码
                        // Reset here because mCount_Input is static; without this the next gesture
                        // screen would start with the reduced count.
                        mCount_Input = 4;
                        loginIntent = new Intent(GestureLoginActivity.this,
                                LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                        AuthManager.getInstance().setLoginStatus(false);// 取消登录态
                    }
                });
                dialogbuilder.setNegativeButton(R.string.public_title_btn_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogbuilder.create().show();
            }
        });
        
        mLocusPassWordView
                .setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

                    public void onComplete(String mPassword) {
                        if (mLocusPassWordView
                                .verifyPassword(mPassword)) {
                            mCount_Input = 4;
                            // The request reuses the password that LoginUserManager has stored for
                            // the current login user's UID; the gesture only unlocks that stored
                            // value.
                            ui = AuthManager_new.getInstance(GestureLoginActivity.this).getLoginUser();
                            password = LoginUserManager.getInstance(GestureLoginActivity.this)
                                    .getLoginedUserPasswordByUid(ui.mUID);
                            loginProgress.setVisibility(View.VISIBLE);
                            // Hidden while the request runs; onPostExecute shows it again only
                            // when the screen stays open.
                            mForgetButton.setVisibility(View.GONE);
                            TempSSOLogin task = new TempSSOLogin(ui.mUID, password,
                                    "0", true);
                            String targetURL = URLHandler
                                    .getReqeust("userlogin");
                            task.execute(targetURL);
                        } else {
                            // With the count starting at 4, wrong drawings show 4, 3, 2 and 1
                            // through the post-decrement and mark the pattern as wrong. The fifth
                            // wrong drawing finds 0 and lands in the else branch, so five misses
                            // in a row clear the gesture.
                            if (mCount_Input > 0) {
                                String times = getString(R.string.times);
                                String input_info = getString(R.string.gesture_error_input_times);
                                mtextView.setText(input_info
                                        + mCount_Input-- + times);
                                mtextView.setTextColor(Color.RED);
                                mLocusPassWordView.markError();
                            } else {
                                mLocusPassWordView.resetPassWord("");// 清除保存的手势密码
                                // Restored here as well, so the static count is full the next time
                                // this screen opens.
                                mCount_Input = 4;
                                RemindDialog.Builder dialogbuilder = new RemindDialog.Builder(GestureLoginActivity.this);
                                dialogbuilder.setTitle(R.string.dialog_title);
                                dialogbuilder.setMessage(R.string.gesture_password_error);
                                dialogbuilder.setPositiveButton(R.string.dialog_alert_sure,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(GestureLoginActivity.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                                // 取消登录态
                                                AuthManager.getInstance().setLoginStatus(false);
                                            }
                                        });
                                dialogbuilder.create().show();
                            }
                        }
                    }
                });
    }

    /**
     * Always returns false, and nothing in this class calls it.
     */
    protected boolean isPasswordEmpty() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes the user name, the password, the "0" mark and the save-password flag unchanged to
     * SSOVerifyTask.
     */
    private class TempSSOLogin extends SSOVerifyTask {

        public TempSSOLogin(String userName, String passwd, String smark,
                boolean isSavePassword) {
            super(userName, passwd, smark, isSavePassword);
        }

        /**
         * Left empty, so no view changes happen here; onComplete has already shown the progress
         * view before execute.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Also empty, so a cancellation changes no views.
         */
        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {
            // A 200 response with a "status" leaves this screen. Other codes, a null result and
            // unparseable JSON or a missing "status" give the gesture screen back for another try.
            if (getResponseCode() == 200 && result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("status");
                    if (status) {
                        UserInfo ui = AuthManager_new.getInstance(GestureLoginActivity.this).getLoginUser();
                        Intent intentMeetingList = new Intent(GestureLoginActivity.this,
                                MeetingListActivity.class);
                        intentMeetingList.putExtra("uid", ui.mUID);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MeetingListActivity in
                        // this task to the front instead of starting a second one.
                        intentMeetingList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intentMeetingList);
                        loginProgress.setVisibility(View.GONE);
                        mLocusPassWordView.setVisibility(View.GONE);
                        finish();
                    } else {
                        Intent intentLogin = new Intent(GestureLoginActivity.this, LoginActivity.class);
                        intentLogin.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intentLogin);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Skipped when a branch above has called finish(); otherwise the progress view goes
            // away, the forget button returns and the network-failure toast appears, whatever the
            // cause.
            if (!isFinishing()) {
                loginProgress.setVisibility(View.GONE);
                mForgetButton.setVisibility(View.VISIBLE);
                Toast.makeText(GestureLoginActivity.this, R.string.toast_login_network_failed, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
