/*
 * Static helpers used by the services and the parser. They check and convert API JSON into
 * ResultBean and interpret registration and user-lookup codes. They also run the IQ receive call,
 * send the in-app broadcast, and log in and out on XmppConnection's shared connection.
 */
package net.quavora.qapush.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Iterator;

import net.quavora.qapush.entity.ResultBean;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppUtils {
	private static int HELLO_ID = 0;

	public static boolean isRegularJsonString(String result_json) {
		boolean is = false;
		// Empty text, or text without a brace, returns false without parsing. A null argument
		// reaches contains and throws NullPointerException.
		if (!"".equals(result_json) && result_json.contains("{")) {
			JsonParser parser = new JsonParser();
			try {
				parser.parse(result_json);
				is = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	public static ResultBean json2Object(String result_json) {
		// Returns null when Gson throws, so callers must check the result before reading codes.
		ResultBean resultBean = null;
		try {
			System.out.println("json = " + result_json);
			Gson gson = new Gson();
			resultBean = gson.fromJson(result_json, ResultBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBean;
	}

	public static String object2Json(ResultBean resultBean) {
		Gson gson = new Gson();

		return gson.toJson(resultBean);
	}

	public static String getCurrentTime() {
		// Milliseconds since the epoch, as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean getRegisterResult(ResultBean resultBean) {
		boolean isSuccessed = false;
		
		String resultCode = resultBean.getCode();
		String msg = resultBean.getMsg();
		// Codes 3001 and 3003 count as success. Any other code, including null, logs the message
		// and returns false. A null resultBean throws at getCode.
		if ("3001".equals(resultCode) || "3003".equals(resultCode)) {
			String openfireUser = resultBean.getValue();
			Log.i("pushStatus", "注册用户成功:" + openfireUser);
			isSuccessed = true;
		} else {
			Log.i("pushStatus", "注册用户失败:" + msg);
		}
		
		return isSuccessed;
	}
	
	public static String obtainGetUserResult(ResultBean resultBean) {
		String result = null;
		String resultCode = resultBean.getCode();
		// Only code 3004 yields the value; every other code returns null.
		if ("3004".equals(resultCode)) {
			result = resultBean.getValue();
			Log.i("pushStatus", "获取用户成功:" + result);
		} else {
			Log.i("pushStatus", "获取用户成功失败");
		}
		
		return result;
	}
	
	public static void receiveIQMsg(final Context context) throws XMPPException {
		IQPushRequest.Provider provider = new IQPushRequest.Provider(context);
		// Registering again replaces any provider for this element and namespace, so each call
		// rebinds parsing to this context.
		ProviderManager.getInstance().addIQProvider(IQPushRequest.ELEMENT, IQPushRequest.NAME_SPACE, provider);
		
		IQPushManager rm = new IQPushManager(XmppConnection.getConnection());
		// getIQs blocks until a reply timeout passes with no packet. Messages are handled by the
		// provider as packets are parsed, so this loop only logs them.
		for (Iterator<IQ> i = rm.getIQs(); i.hasNext();) {
			IQ pushed_msg = (IQ) i.next();
			Log.i("pushStatus", "pushed_msg is " + pushed_msg.getChildElementXML());
		}
	}

	public static void sendBroascast(Context context, String contacts) {
		Intent intent = new Intent();
		intent.setAction("openfire.qapush.receiver");
		// Delivery is limited to receivers in this app. Because the broadcast is ordered,
		// receivers run one at a time by priority and may abort it.
		intent.setPackage(context.getPackageName());
		intent.putExtra("contacts", contacts);
		context.sendOrderedBroadcast(intent, null);
	}

	
	public static boolean userLogin(String username, String pwd) {
		XmppConnection.conn = null;
		boolean success = false;
		try {
			XmppConnection.conn = XmppConnection.getConnection();
			// When not yet authenticated, an unavailable presence is sent before login and an
			// available one after it. An already authenticated connection only announces
			// availability again.
			if (!XmppConnection.conn.isAuthenticated()) {
				Presence unavailablePresence = new Presence(Presence.Type.unavailable);
				XmppConnection.conn.sendPacket(unavailablePresence);
				XmppConnection.conn.login(username, pwd);
				Presence presence = new Presence(Presence.Type.available);
				XmppConnection.conn.sendPacket(presence);
				Log.i("pushStatus", "登陆成功");
				System.out.println("登陆成功");
			} else {
				Presence presence = new Presence(Presence.Type.available);
				XmppConnection.conn.sendPacket(presence);
			}
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
			XmppConnection.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	
	public static void userLogout() {
		// 关闭连接
		XMPPConnection conn = XmppConnection.getConnection();
		Presence presence = new Presence(Presence.Type.unavailable);
		conn.sendPacket(presence);
		XmppConnection.closeConnection();
		Log.i("pushStatus", "注销登陆");
	}
}
