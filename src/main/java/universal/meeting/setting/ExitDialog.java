/*
 * A themed message dialog with one OK button and a title text. show() sets the text from a string
 * or a resource id, records the logout flag and displays the dialog. A click dismisses it, and the
 * registered ChangePwdCallBack gets onExit(true) only when the last show() passed true.
 */
package universal.meeting.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import universal.meeting.R;
import universal.meeting.util.MyLogger;
import universal.meeting.view.CustomerDialog;

public class ExitDialog extends CustomerDialog implements View.OnClickListener
{
    public static final MyLogger sLogger = MyLogger.getLogger("ExitDialog");
    /**
     * Set by each show() call and read in onClick; false until show(true, ...) is used.
     */
    boolean mIsLogout;
    private ChangePwdCallBack mCallBack;

    public ExitDialog(Context context)
    {
        super(context, R.style.Theme_CustomDialog);

        setContentView(R.layout.dialog_exit_confirm);
        this.findViewById(R.id.bt_changepwd_ok).setOnClickListener(this);
        TextView view = (TextView) findViewById(R.id.info_title);
    }

    public void show(boolean isLogout, String reason)
    {
        mIsLogout = isLogout;
        TextView info_title = (TextView) findViewById(R.id.info_title);
        info_title.setText(reason);
        show();
    }

    /**
     * The int overload treats the value as a string resource id; the String overload shows its
     * text as given.
     */
    public void show(boolean isLogout, int reason)
    {
        mIsLogout = isLogout;
        TextView info_title = (TextView) findViewById(R.id.info_title);
        info_title.setText(reason);
        show();
    }

    void setReason(String reason)
    {
        TextView info_title = (TextView) findViewById(R.id.info_title);
        info_title.setText(reason);
    }

    void setReason(int reason)
    {
        TextView info_title = (TextView) findViewById(R.id.info_title);
        info_title.setText(reason);
    }

    public void setCallBack(ChangePwdCallBack tCallBack)
    {
        mCallBack = tCallBack;
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
        // The dialog is dismissed before this check, so the callback runs with it already closed.
        // A null callback is skipped.
        if ((v.getId() == R.id.bt_changepwd_ok) && mIsLogout)
        {
            if (mCallBack != null)
            {
                mCallBack.onExit(true);
            }
        }
    }

    public interface ChangePwdCallBack
    {
        void onExit(boolean tClickedOK);
    }

}
