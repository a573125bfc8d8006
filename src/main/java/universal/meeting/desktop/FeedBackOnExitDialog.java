/*
 * Builds an exit or logout confirmation dialog that, once per app version, also asks for a star
 * rating and written feedback. A per-version flag in SharedPreferences decides whether the
 * feedback frame is shown. On OK, the feedback is sent as a logout request only if the flag is
 * unset. The dialog then resets the login user and the current conference, logs out of XMPP on a
 * background thread and reports to the callback. The flag is set only when that request returns
 * HTTP 200, so feedback that fails to send is asked for again on the next exit.
 */
package universal.meeting.desktop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import net.quavora.qapush.utils.XmppUtils;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.ConfManager;
import universal.meeting.http.HttpGetTask;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;
import universal.meeting.view.CustomerDialog;

public class FeedBackOnExitDialog extends CustomerDialog implements
        android.view.View.OnClickListener {
    private static final String SP_FEED_BACK_STATE = "pref_feed_back";
    private static final String KEY_FEED_BACK = "KEY_feed_back";

    private FeedBackCallBack mCallBack;

    public static final MyLogger sLogger = MyLogger
            .getLogger("FeedBackOnExitDialog");

    /**
     * onBtClick gets true for OK, after the session reset has started, and false for any other
     * button.
     */
    public interface FeedBackCallBack {
        void onBtClick(boolean isOkBt);
    }

    public FeedBackOnExitDialog(Context context, boolean isLogout) {
        super(context, R.style.Theme_CustomDialog);
        setContentView(R.layout.desktop_dialog_exit_confirm);

        View frame_feed_back = (View) findViewById(R.id.frame_feed_back);
        // Checked once, when the dialog is built.
        if (hasBeenDoneBefore()) {
            frame_feed_back.setVisibility(View.GONE);
        } else {
            frame_feed_back.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        TextView info_title = (TextView) findViewById(R.id.info_title);

        // isLogout changes only the title; the OK button behaves the same either way.
        if (isLogout) {
            info_title.setText(R.string.back_dialog_title_logout);
        } else {
            info_title.setText(R.string.back_dialog_title_exit);
        }
    }

    public void setCallBack(FeedBackCallBack tCallBack) {
        mCallBack = tCallBack;
    }

    /**
     * The key is KEY_FEED_BACK followed by the versionCode, so versionCode 12 gives
     * "KEY_feed_back12". If the package lookup fails, the bare key is used. Because the key
     * changes with each new version, feedback is asked for again after an upgrade. The method
     * returns false when no value is stored.
     */
    private boolean hasBeenDoneBefore() {
        String preKey = KEY_FEED_BACK;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(getContext()
                    .getPackageName(), 0);
            if (pinfo != null) {
                preKey += pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sf = getContext().getSharedPreferences(
                SP_FEED_BACK_STATE, Context.MODE_PRIVATE);
        return sf.getBoolean(preKey, false);
    }

    /**
     * Builds the key exactly as hasBeenDoneBefore does; if the two differed, the stored flag would
     * never be read.
     */
    private void setDoneTag(boolean tDone) {
        String preKey = KEY_FEED_BACK;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(getContext()
                    .getPackageName(), 0);
            if (pinfo != null) {
                preKey += pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sf = getContext().getSharedPreferences(
                SP_FEED_BACK_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // clear() removes every key in pref_feed_back, so flags from earlier versions are dropped
        // and only the current version's key is kept.
        editor.clear();
        editor.putBoolean(preKey, tDone);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.bt_ok) {

            if (!hasBeenDoneBefore()) {
                RatingBar star_rate = (RatingBar) findViewById(R.id.star_rate);
                EditText et_feed_back = (EditText) findViewById(R.id.et_feed_back);

                // Casting to int drops half stars, so a rating of 3.5 is sent as 3.
                int tGrade = (int) star_rate.getRating();
                String tFeedBack = et_feed_back.getText().toString();

                // Builds the logout request URL carrying the grade and the feedback text.
                String targetUrl = URLHandler.getReqeust("logout", "grade",
                        "" + tGrade, "feedback", tFeedBack);
                sLogger.i("post task logout: " + targetUrl);

                TaskLogout tl = new TaskLogout();
                tl.execute(targetUrl);
            }
            
            // The reset runs whether or not feedback was sent, and it does not wait for TaskLogout
            // to finish.
            AuthManager_new.getInstance(getContext()).resetLoginUser("token.dialog.exit", null);
            ConfManager.getInstance(getContext()).resetCurrConf("token.dialog.exit", null);
            // XmppUtils.userLogout runs on its own thread, so the UI thread is not blocked. The
            // callback below runs without waiting for it.
            new Thread(new Runnable() {
                public void run() {
                    XmppUtils.userLogout();
                }
            }).start();
            
            if (mCallBack != null) {
                mCallBack.onBtClick(true);
            }
        } else {
            if (mCallBack != null) {
                mCallBack.onBtClick(false);
            }
        }
    }

    private class TaskLogout extends HttpGetTask {
        public TaskLogout() {
            setTaskName("TaskLogtou");
        }

        @Override
        protected void onPostExecute(String result) {
            sLogger.i("TaskLogtou res: " + result);
            // Any response other than 200 leaves the flag unset, so the feedback frame appears
            // again the next time the dialog opens.
            if (getResponseCode() == 200) {
                setDoneTag(true);
            }
        }
    }
}
