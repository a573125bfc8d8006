/*
 * Starts a background thread that waits for pushed IQs through XmppUtils.receiveIQMsg. It performs
 * no login itself and uses whatever connection XmppConnection.getConnection yields.
 */
package net.quavora.qapush.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.quavora.qapush.utils.Utils;
import net.quavora.qapush.utils.XmppUtils;

import org.jivesoftware.smack.XMPPException;

public class PushIQReceivedService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("pushStatus", "启动推送消息监听服务:" + Utils.getSpValue(getApplicationContext(), "username"));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = getApplicationContext();
					// This blocks until getIQs stops receiving packets, so it must stay off the
					// main thread.
					XmppUtils.receiveIQMsg(context);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
