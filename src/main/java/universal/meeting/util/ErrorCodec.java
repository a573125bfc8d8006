/*
 * This class builds error codes as "A" + a two-digit module + an interface index from URLHandler +
 * a three-digit reason, and fills a shared error view. checkAndHandleRequestError takes either a
 * custom reason string or the HTTP response code and encodes it. When a code results and a view is
 * given, it shows the failure message, the code, a retry label and a network icon.
 * handleNothingError fills the same view for an empty result instead: a no-content message, the
 * code frame hidden, a refresh label and a logo icon.
 */
package universal.meeting.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import universal.meeting.R;

@SuppressLint("DefaultLocale")
public class ErrorCodec {
	// 以下是Error Code中代表模块的部分
	public final static String APP_MODEL_AGENDA = "01";
	public final static String APP_MODEL_DOC = "02";
	public final static String APP_MODEL_CONTACT = "03";
	public final static String APP_MODEL_MAP = "04";
	public final static String APP_MODEL_JOURNEY = "05";
	public final static String APP_MODEL_LODGE = "06";
	public final static String APP_MODEL_GROUP = "07";
	public final static String APP_MODEL_SIGN = "08";
	public final static String APP_MODEL_LIVE = "09";
	public final static String APP_MODEL_WEIBO = "10";
	public final static String APP_MODEL_QUESTION = "11";
	public final static String APP_MODEL_TOPIC = "12";
	public final static String APP_MODEL_VOTE = "13";
	public final static String APP_MODEL_QUESTIONAIR = "14";
	public final static String APP_MODEL_EXHIBITION = "15";
	public final static String APP_MODEL_SERVICE = "16";
	public final static String APP_MODEL_FEEDBACK = "17";
	public final static String APP_MODEL_MEAL = "18";
	public final static String APP_MODEL_MSG = "19";
	public final static String APP_MODEL_CUSTOM = "20";
	public final static String APP_MODEL_LOGIN = "21";
	public final static String APP_MODEL_REPSW = "22";
	public final static String APP_MODEL_UPDATE = "23";
	public final static String APP_MODEL_ABOUT = "24";
	public final static String APP_MODEL_HOME = "25";
	public final static String APP_MODEL_ACTION_LIST = "26";
	public final static String APP_MODEL_MEETINGROOM = "27";
	
	// 错误代码依次由A、模块、功能、返回码拼接而成
	
	private static final MyLogger sLogger = MyLogger.getLogger("ErrorCodec");
	
	/**
	 * RS_ values are ready-made three-digit reasons for the String overload of encode.
	 */
	public final static String RS_NOTHING = "000";
	public final static String RS_NO_CONN = "001";
	public final static String RS_WRONG_JSON = "002";
	
	/**
	 * These ints go through the int overload, which pads 1 to "001", matching RS_NO_CONN.
	 */
	public final static int ERROR_CODE_NO_CONN = 1;
	public final static int ERROR_CODE_WRONG_JSON = 2;
	
	public static String encode(String tModule, String tFunction, String tReason) {
		String result = null;
		// If any argument is empty, the result is null and nothing is logged.
		if(!TextUtils.isEmpty(tModule) && !TextUtils.isEmpty(tFunction) && !TextUtils.isEmpty(tReason)) {
			// 获取接口对应的编号
			String funIndex = URLHandler.getInterfaceIndex(tFunction);
			if(TextUtils.isEmpty(funIndex)) {
				sLogger.e("Can not find fun-index: " + tFunction);
				// An unknown interface is logged and falls back to "00", so a code is still
				// produced.
				funIndex = "00";
			}
			
			// 格式化,将各个部分拼接起来
			result = String.format("A%s%s%s", tModule, funIndex, tReason);
		}
		return result;
	}
	
	public static String encode(String tModule, String tFunction, int tCode) {
		String result = null;
		// Unlike the String overload, only module and function are checked here, since the reason
		// is a number.
		if(!TextUtils.isEmpty(tModule) && !TextUtils.isEmpty(tFunction)) {
			// 获取接口对应的编号
			String funIndex = URLHandler.getInterfaceIndex(tFunction);
			if(TextUtils.isEmpty(funIndex)) {
				sLogger.e("Can not find fun-index: " + tFunction);
				funIndex = "00";
			}
			
			// 返回码补足三位
			if(tCode >= 100) {
				// For example, with module "02" and index "07": 404 gives "A0207404", 42 gives
				// "A0207042" and 5 gives "A0207005"; values of 1000 or more print all their
				// digits.
				result = String.format("A%s%s%d", tModule, funIndex, tCode);
			} else if(tCode >= 10) {
				result = String.format("A%s%s0%d", tModule, funIndex, tCode);
			} else if(tCode >= 0){
				// A negative code matches no branch, so the result stays null.
				result = String.format("A%s%s00%d", tModule, funIndex, tCode);
			}
		}
		return result;
	}
	
	public static String checkAndHandleRequestError(View tErrorView, String tModule, String tFunction, int tResponseCode) {
		// This passes a null custom code, so the response code alone decides.
		return checkAndHandleRequestError(tErrorView, tModule, tFunction, null, tResponseCode);
	}
	
	public static String checkAndHandleRequestError(View tErrorView, String tModule, String tFunction, String tCusErroCode, int tResponseCode) {
		String errorCodeRes = null;
		// A custom reason takes precedence over the response code, even when the response is 200.
		if(!TextUtils.isEmpty(tCusErroCode)) {
			errorCodeRes = encode(tModule, tFunction, tCusErroCode);
		} else {
			// A 200 response with no custom reason leaves the result null and the view untouched.
			if(tResponseCode != 200) {
				errorCodeRes = encode(tModule, tFunction, tResponseCode);
			}
		}
		
		// The encoded code is returned even when tErrorView is null, so callers can still log or
		// report it.
		if(!TextUtils.isEmpty(errorCodeRes) && (tErrorView != null)) {
			tErrorView.setVisibility(View.VISIBLE);
			TextView tv_error_msg = (TextView)tErrorView.findViewById(R.id.tv_error_msg);
			if(tv_error_msg != null) {
				tv_error_msg.setText(R.string.public_str_error_mess_failed);
			}
			View frame_errorcode_hint = tErrorView.findViewById(R.id.frame_errorcode_hint);
			if(frame_errorcode_hint != null) {
				frame_errorcode_hint.setVisibility(View.VISIBLE);
			}
			TextView tv_error_code = (TextView)tErrorView.findViewById(R.id.tv_error_code);
			if(tv_error_code != null) {
				tv_error_code.setText(errorCodeRes);
			}
			// The retry label and the wifi icon mark a request failure, unlike the refresh label
			// and logo icon in handleNothingError.
			Button public_btn_loading_failed_retry = (Button)tErrorView.findViewById(R.id.public_btn_loading_failed_retry);
			public_btn_loading_failed_retry.setText(R.string.public_btn_error_retry);
			ImageView iv_error_icon = (ImageView)tErrorView.findViewById(R.id.iv_error_icon);
			iv_error_icon.setImageResource(R.drawable.public_icon_wrong_wifi);
		}
		
		return errorCodeRes;
	}
	
	public static void handleNothingError(View tErrorView) {
		if(tErrorView != null) {
			tErrorView.setVisibility(View.VISIBLE);
			TextView tv_error_msg = (TextView)tErrorView.findViewById(R.id.tv_error_msg);
			if(tv_error_msg != null) {
				tv_error_msg.setText(R.string.public_str_error_no_content);
			}
			View frame_errorcode_hint = tErrorView.findViewById(R.id.frame_errorcode_hint);
			if(frame_errorcode_hint != null) {
				// The code frame is hidden because an empty result has no error code to show.
				frame_errorcode_hint.setVisibility(View.GONE);
			}
			Button public_btn_loading_failed_retry = (Button)tErrorView.findViewById(R.id.public_btn_loading_failed_retry);
			public_btn_loading_failed_retry.setText(R.string.public_btn_error_refresh);
			ImageView iv_error_icon = (ImageView)tErrorView.findViewById(R.id.iv_error_icon);
			iv_error_icon.setImageResource(R.drawable.public_icon_wrong_logo);
		}
	}
}
