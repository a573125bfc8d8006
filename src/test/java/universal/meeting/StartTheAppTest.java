/*
 * Runs the app from its launch screen through the guide, login, gesture-password setup and meeting
 * list into one meeting's module grid. It prints each screen's visible texts on the way and checks
 * that the grid shows the meeting's title. show and texts walk a screen's view tree depth-first.
 * The single test drives each screen with clicks, touch events and looper idling, and waits on
 * asynchronous loads before taking the activity the previous screen started.
 */
package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import universal.meeting.auth.LoginActivity;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MeetingNaviActivity;
import universal.meeting.desktop.MeetingStartActivity;
import universal.meeting.gesture.view.MeetingListActivity;
import universal.meeting.login.gesture.SetPasswordActivity;

/**
 * The README's start command: the app from its launcher on a new phone, through the guide and the login of a user of the
 * stand-in's data, to the meeting list and the module grid of a meeting, printing what each screen shows.
 */
public class StartTheAppTest extends AppTest {

	/** Prints the texts that a screen shows, in layout order. */
	static String show(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		System.out.println("== " + a.getClass().getSimpleName() + " ==\n" + sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// isShown is false when this view or any of its ancestors is not visible, so a hidden
		// branch is skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Buttons are TextViews too, so their labels are listed. An EditText's contents are
			// bracketed, so a field holding abc prints as "  [abc]". A TextView with empty text
			// adds nothing.
			sb.append(v instanceof EditText ? "  [" : "  ").append(((TextView) v).getText()).append(v instanceof EditText ? "]\n" : "\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void startTheApp() {
		MeetingStartActivity splash = Robolectric.buildActivity(MeetingStartActivity.class).setup().get();
		show(splash);
		// The launch screen moves on after a delay, and idling the main looper for three seconds
		// of simulated time runs it.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		MeetingNaviActivity guide = next(splash, MeetingNaviActivity.class);
		for (int page = 0; page < 4; page++) {
			show(guide);
			long t = SystemClock.uptimeMillis();
			// A press at x=400 released at x=100 is a leftward swipe to the next guide page. On
			// the fourth pass the release is at the same x, a tap, after which the guide has
			// started the login screen.
			guide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
			guide.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, page < 3 ? 100 : 400, 300, 0));
		}

		LoginActivity login = next(guide, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("246810");
		show(login);
		click(login, R.id.bt_ok);
		// Login answers asynchronously, so the test waits until the login screen has started its
		// next activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		SetPasswordActivity gesture = next(login, SetPasswordActivity.class);
		show(gesture);
		click(gesture, R.id.skip_Button);
		// Skipping the gesture password asks for confirmation in a dialog, and its OK button
		// continues to the meeting list.
		ShadowDialog.getLatestDialog().findViewById(R.id.remind_dialog_ok).performClick();

		MeetingListActivity list = next(gesture, MeetingListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lsv_meeting_list);
		// The meeting list fills asynchronously. The test waits until meeting 12 has a row, then
		// looks its index up again to click it.
		waitFor(() -> rowOf(rows, "12") >= 0);
		show(list);
		int row = rowOf(rows, "12");
		// The item click is given the row's view, its position, and that same position as the id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

		MeetingMainActivity grid = next(list, MeetingMainActivity.class);
		String shown = show(grid);
		assertEquals(true, shown.contains("Partner Summit 2030"));
	}
}
