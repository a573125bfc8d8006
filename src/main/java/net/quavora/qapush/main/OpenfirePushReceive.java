/*
 * Holds the push client's settings in static fields and starts registration. init must run first.
 * It stores the context, username, tags and app key, and builds the PushMsgUtil that
 * IQPushRequest.Provider later uses to acknowledge messages. It then queues a RegisterTags task.
 * LoginService, LoginTimerTask and the IQ provider read these fields directly, so any of them
 * running before init sees nulls.
 */
package net.quavora.qapush.main;

import android.content.Context;
import android.util.Log;

import net.quavora.qapush.asynctask.RegisterTags;
import net.quavora.qapush.utils.XmppContacts;

import quavora.quantong.shinestar.client.PushMsgUtil;

public class OpenfirePushReceive {

	public static Context context = null;

	public static String username = null;
	public static final String PWD = "123456";
	public static String[] tags = {""};
	public static String appKey = null;
	public static final String PLATFORM = "android";
	public static final String device = "android";

	//登录次数
	public static int loginCount = 0;

	public static boolean regiterStatus = false;

	public static PushMsgUtil pushMsgUtil = null;
	
	/**
	 * 
	 * @param  username  openfire 用户名（唯一标识）
	 */
	public static void init(Context context2,String username2,String tags2[],String appKey2){
		context = context2;
		username = username2;
		tags = tags2;
		appKey = appKey2;
		pushMsgUtil = new PushMsgUtil(System.getProperty("qapush.api.url", XmppContacts.URL_APPLY_API));
		
		// 注册用户
		new RegisterTags(context2).execute(username,PLATFORM,appKey,device);
		
		// This is logged as soon as the task is queued, so registration may still be running or
		// may later fail.
		Log.i("初始化","用户已经注册，正在登陆");
	}

}
