/*
 * Each time this service is started, it drops the current XMPP session and logs in again on a
 * background thread. It retries every three seconds until userLogin succeeds. It then starts a
 * second thread that blocks in receiveIQMsg to collect pushed IQs. The credentials come from
 * OpenfirePushReceive's static fields, so init must have run first.
 */
package net.quavora.qapush.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.quavora.qapush.main.OpenfirePushReceive;
import net.quavora.qapush.utils.XmppUtils;

import org.jivesoftware.smack.XMPPException;

public class LoginService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				XmppUtils.userLogout(); // 注销登陆
				while (!XmppUtils.userLogin(OpenfirePushReceive.username, OpenfirePushReceive.PWD)) { // 重新用户登陆
					Log.i("pushStatus", "LoginService：重新登陆失败");
					try {
						// An interrupt only prints the trace, and the loop keeps retrying.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i("pushStatus", "LoginService：重新登陆成功");

				
				/**
				 *  登陆成功，无论何时登陆成功都应启动接收消息监听服务
				 */
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Context context = getApplicationContext();
							XmppUtils.receiveIQMsg(context);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}
}
