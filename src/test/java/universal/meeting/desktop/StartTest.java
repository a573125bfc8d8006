/*
 * Drives the splash screen with Robolectric's paused main looper. Three seconds of looper time
 * must pass before the splash moves on. On a first run it opens the guide, whose pages are turned
 * by raw touch down/up pairs, and a tap on the last page leads to login and marks the app as used.
 * A user already marked as used goes straight to login, and a splash destroyed before its delay
 * starts nothing.
 */
package universal.meeting.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import universal.meeting.AppTest;
import universal.meeting.BaseApp;
import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.auth.LoginActivity;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheSplashThenTheGuideThenLogin() {
		// Checks the build flags and version name that the rest of the start flow is tested under.
		assertTrue(BaseApp.DEVELOPED);
		assertFalse(BaseApp.DEVELOPING);
		assertEquals("1.1", BaseApp.S_VERSION_NAME);

		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		TextView hint = (TextView) splash.findViewById(R.id.include_layout_logining_meetStart).findViewById(R.id.hint_text);
		assertEquals(splash.getString(R.string.logining), hint.getText().toString());
		// Nothing is started at once; the next screen waits for the delayed step.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Runs every main-looper task due within 3 seconds, which fires the splash's delayed
		// navigation.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		MeetingNaviActivity guide = next(splash, MeetingNaviActivity.class);
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.vf_meeting_navi);
		// Three right-to-left swipes of 300 px take the flipper from the first page to the fourth.
		for (int i = 0; i < 3; i++) {
			swipe(guide, 400, 100);
		}
		assertEquals(R.id.viewflipper_4, pages.getCurrentView().getId());
		// A down and up at the same x on the last page is a tap with no swipe distance, and it
		// leads on to login.
		swipe(guide, 200, 200);
		next(guide, LoginActivity.class);
		assertTrue(AuthManager_new.getInstance(guide).isUsed());
	}

	@Test
	public void aReturningUserWithoutASavedLoginGoesToLogin() {
		// Marking the app as used beforehand makes the splash skip the guide.
		AuthManager_new.getInstance(BaseApp.getInstance()).setUsed();
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		next(splash, LoginActivity.class);
	}

	@Test
	public void aSplashLeftBeforeItsTimeOpensNothing() {
		// The splash is destroyed before its delay runs out, so the later looper run must find
		// nothing to start.
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().pause().stop().destroy().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Sends only a down and an up, 100 ms apart at the same height, with no moves in between; the
	 * direction comes from fromX versus toX.
	 */
	static void swipe(MeetingNaviActivity guide, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		guide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		guide.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
