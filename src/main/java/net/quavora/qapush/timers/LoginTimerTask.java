/*
 * On each run, starts a LoginTask with the context saved by OpenfirePushReceive.init, which must
 * have been called before the timer fires.
 */
package net.quavora.qapush.timers;

import java.util.TimerTask;

import net.quavora.qapush.asynctask.LoginTask;
import net.quavora.qapush.main.OpenfirePushReceive;

public class LoginTimerTask extends TimerTask {

	/**
	 * 	触发用户重新登陆
	 */
	@Override
	public void run() {
		new LoginTask(OpenfirePushReceive.context).execute();
	}
}
