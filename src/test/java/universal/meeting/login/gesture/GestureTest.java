/*
 * Robolectric tests of the gesture-password flows: setting a pattern after login, unlocking on the
 * next start, counting down wrong drawings, and forgetting the pattern. draw turns grid indices
 * into touch events on the pad, and stored reads the saved pattern back from shared preferences.
 * withGesture stores a pattern and restarts the app so that the splash screen routes to the
 * gesture screen.
 */
package universal.meeting.login.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubserver.MeetingServer;
import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.auth.LoginActivity;
import universal.meeting.desktop.MeetingStartActivity;
import universal.meeting.gesture.view.MeetingListActivity;

public class GestureTest extends AppTest {

	/** Draws through the given points (0..8, row-major) of a gesture pad. */
	static void draw(LocusPassWordView pad, int... points) {
		// The grid is square, using a third of the shorter side per cell and centred by ox and oy;
		// on a 300x400 pad, cell is 100, ox is 0 and oy is 50, so point 5 (column 2, row 1) lands
		// at x 250, y 200.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float ox = (pad.getWidth() - cell * 3) / 2, oy = (pad.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = ox + (points[i] % 3 + 0.5f) * cell, y = oy + (points[i] / 3 + 0.5f) * cell;
			// The first point presses and the later ones move, all sharing downtime t and spaced
			// 50 ms apart; the release comes 10 ms after the last point, at the same spot.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
			if (i == points.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Runs the work queued on the main looper so that hints and saved state are updated before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers "" when no pattern is saved, which is what the clearing tests compare against.
	 */
	private static String stored(Context c) {
		return c.getSharedPreferences("GesturePassword", Context.MODE_PRIVATE).getString("password", "");
	}

	@Test
	public void aGestureSetAfterLoginUnlocksTheNextStart() throws Exception {
		SetPasswordActivity set = loginToGesture("13800000001", "246810");
		LocusPassWordView pad = (LocusPassWordView) set.findViewById(R.id.mLocusPassWordView);
		TextView hint = (TextView) set.findViewById(R.id.setgesture_toast);
		// A two-point drawing only earns the length hint; the five-point pattern must then be
		// drawn twice, and the pattern is saved only after the second drawing, as comma-joined
		// indices.
		draw(pad, 0, 1);
		assertEquals(set.getString(R.string.input_gesture_limited_length), hint.getText().toString());
		draw(pad, 0, 1, 2, 5, 8);
		assertEquals(set.getString(R.string.re_unlock_picture), hint.getText().toString());
		draw(pad, 0, 1, 2, 5, 8);
		assertEquals("0,1,2,5,8", stored(set));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		next(set, MeetingListActivity.class);

		// the next start: the splash routes to the gesture, which logs in again with the stored password
		newStart();
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		GestureLoginActivity unlock = next(splash, GestureLoginActivity.class);
		LocusPassWordView unlockPad = (LocusPassWordView) unlock.findViewById(R.id.mLocusPassWordView);
		// while the server is down, the login fails and the gesture screen comes back for another try
		MeetingServer.Handler userlogin = server.open("userlogin", r -> { throw new IOException("the server is down"); });
		try {
			draw(unlockPad, 0, 1, 2, 5, 8);
			waitFor(() -> unlock.findViewById(R.id.forget_Button).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, unlock.findViewById(R.id.include_layout_logining_gesture).getVisibility());
			assertEquals(unlock.getString(R.string.toast_login_network_failed), ShadowToast.getTextOfLatestToast());
		} finally {
			server.open("userlogin", userlogin);
		}
		// Counting calls before the retry proves that the second unlock really logged in against
		// the server.
		int before = server.calls("userlogin");
		draw(unlockPad, 0, 1, 2, 5, 8);
		waitFor(() -> org.robolectric.Shadows.shadowOf(unlock).peekNextStartedActivity() != null);
		assertTrue(server.calls("userlogin") > before);
		next(unlock, MeetingListActivity.class);
	}

	@Test
	public void wrongDrawingsCountDownThenClearTheGestureAndGoToLogin() throws Exception {
		login("13800000001", "246810");
		GestureLoginActivity unlock = withGesture();
		LocusPassWordView pad = (LocusPassWordView) unlock.findViewById(R.id.mLocusPassWordView);
		TextView hint = (TextView) unlock.findViewById(R.id.login_toast);
		// Each of four wrong drawings shows the remaining tries (4, 3, 2, 1) in the hint; the
		// fifth opens the reminder dialog.
		for (int left = 4; left > 0; left--) {
			draw(pad, 6, 7, 8, 5);
			assertTrue(hint.getText().toString(), hint.getText().toString().contains(String.valueOf(left)));
			// A full pause and resume cycle midway checks that the count is not reset.
			if (left == 3) {    // the app goes to the background and comes back: the count goes on
				Instrumentation app = new Instrumentation();
				app.callActivityOnPause(unlock);
				app.callActivityOnStop(unlock);
				app.callActivityOnRestart(unlock);
				app.callActivityOnStart(unlock);
				app.callActivityOnResume(unlock);
			}
		}
		draw(pad, 6, 7, 8, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.remind_dialog_ok).performClick();
		next(unlock, LoginActivity.class);
		assertEquals("", stored(unlock));
	}

	@Test
	public void forgettingTheGestureClearsItAndGoesToLogin() throws Exception {
		login("13800000001", "246810");
		GestureLoginActivity unlock = withGesture();
		click(unlock, R.id.forget_Button);
		ShadowDialog.getLatestDialog().findViewById(R.id.remind_dialog_ok).performClick();
		next(unlock, LoginActivity.class);
		assertEquals("", stored(unlock));
	}

	/** A stored gesture "0,1,2,5,8" and a new start of the app: the gesture screen. */
	private GestureLoginActivity withGesture() throws Exception {
		// Stores the pattern through a pad built on the application context, before the restart
		// reads it.
		new LocusPassWordView(org.robolectric.RuntimeEnvironment.getApplication()).resetPassWord("0,1,2,5,8");
		newStart();
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return next(splash, GestureLoginActivity.class);
	}
}
