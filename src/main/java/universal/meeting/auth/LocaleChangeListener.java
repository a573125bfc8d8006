/*
 * When a broadcast arrives, asks AuthManager_new to reset the login user, passing the
 * locale-change token and null. It then broadcasts the action returned by
 * Utility.getSysEvent_APP_EXIT, so receivers of that action can react.
 */
package universal.meeting.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import universal.meeting.util.MyLogger;
import universal.meeting.util.Utility;

public class LocaleChangeListener extends BroadcastReceiver {

    private static final MyLogger sLogger = MyLogger.getLogger(LocaleChangeListener.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        sLogger.d("System language changed !!!");
        AuthManager_new.getInstance(context).resetLoginUser("token.locale.change", null);
        Intent iExit = new Intent(Utility.getSysEvent_APP_EXIT(context));
        context.sendBroadcast(iExit);
    }
}
