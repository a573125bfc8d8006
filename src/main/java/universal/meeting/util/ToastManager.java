/*
 * A lazily created singleton that keeps the last toast it showed and cancels it before showing the
 * next, so messages don't queue up.
 */
package universal.meeting.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen.
 */
public class ToastManager {

	private static ToastManager sInstance = null;
	private Toast mToast;

	public static synchronized ToastManager getInstance() {
		if (sInstance == null) {
			sInstance = new ToastManager();
		}
		return sInstance;
	}

	private ToastManager() {
	}

	public void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	public void show(Context context, String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		// The application context keeps the toast from holding on to the calling activity.
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		mToast.show();
	}
}
