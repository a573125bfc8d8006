/*
 * Each instance logs through android.util.Log under AppConfig.APP_LOG_TAG followed by the caller's
 * tag; every method checks AppConfig.APP_LOG_OUTPUT on each call.
 */
package universal.meeting.util;

import android.util.Log;

import universal.meeting.AppConfig;

/**
 * The app's logger: android.util.Log under AppConfig.APP_LOG_TAG followed by the caller's tag,
 * silent when AppConfig.APP_LOG_OUTPUT is off.
 */
public class MyLogger {

	private final String mTag;

	private MyLogger(String tag) {
		mTag = AppConfig.APP_LOG_TAG + tag;
	}

	public static MyLogger getLogger(String tag) {
		// A new logger on every call; it holds nothing but its tag.
		return new MyLogger(tag);
	}

	public void v(String msg) {
		if (AppConfig.APP_LOG_OUTPUT) {
			// String.valueOf logs a null message as the text "null".
			Log.v(mTag, String.valueOf(msg));
		}
	}

	public void d(String msg) {
		if (AppConfig.APP_LOG_OUTPUT) {
			Log.d(mTag, String.valueOf(msg));
		}
	}

	public void i(String msg) {
		if (AppConfig.APP_LOG_OUTPUT) {
			Log.i(mTag, String.valueOf(msg));
		}
	}

	public void w(String msg) {
		if (AppConfig.APP_LOG_OUTPUT) {
			Log.w(mTag, String.valueOf(msg));
		}
	}

	public void e(String msg) {
		if (AppConfig.APP_LOG_OUTPUT) {
			Log.e(mTag, String.valueOf(msg));
		}
	}

	public void e(String msg, Throwable tr) {
		if (AppConfig.APP_LOG_OUTPUT) {
			Log.e(mTag, String.valueOf(msg), tr);
		}
	}
}
