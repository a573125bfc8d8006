/* Stand-in for the Umeng analytics SDK (not served by any registry): the calls the app makes, doing nothing. */
package com.mobclick.android;

import android.app.Activity;
import android.content.Context;

public class MobclickAgent {
	public static void setSessionContinueMillis(long millis) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
