/*
 * Static wrappers send each analytics event to both MobclickAgent and UEProbAgent so the two
 * agents stay in step. doInitial configures both agents once, and the error and page hooks simply
 * forward to each.
 */
package universal.meeting.util;

import android.app.Activity;
import android.content.Context;

import cmcc.ueprob.agent.UEProbAgent;

import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

/**
 * 统计相关的工具类
 */
public class AnayzerUtility {
	
	public static void doInitial(Context context) {
		// Umeng-------------------------
		// 设置最近一次可恢复会话的最大间隔时长
		MobclickAgent.setSessionContinueMillis(3 * 60 * 1000);
		MobclickAgent.setDefaultReportPolicy(context, 1);
	
		// UEProb-------------------------
		//初始化配置
		try {
			// Any exception while building or applying this config is printed and swallowed, so
			// UEProbAgent may run without it.
			JSONObject config = new JSONObject();
			config.put("service_api","http://203.0.113.10:8080/TRACEProbeService/accept");
			// With org.json, putting a null value removes the key, so proxy_addr ends up absent
			// from the config.
			config.put("proxy_addr",null);
			config.put("upload_policy",29);
			config.put("batch_policy",11);
			UEProbAgent.InitialConfig(config);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 异常统计------------------------------------------
	public static void onError(Context context) {
		MobclickAgent.onError(context);
		UEProbAgent.onError(context);
	}
	
	// 页面------------------------------------------
	public static void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
		UEProbAgent.onResume(activity);
	}
	
	public static void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
		UEProbAgent.onPause(activity);
	}
}
