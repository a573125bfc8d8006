package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.view.BenchItemView;

/** The modules of issue 11, opened by their tiles in the module grid of a meeting that Zhang Wei has entered. */
public abstract class ServicesTest extends AppTest {

	private MeetingMainActivity mGrid;

	/** Logs in and enters the meeting: its module grid. */
	protected MeetingMainActivity grid(String meeting) {
		mGrid = enterMeeting("13800000001", "246810", meeting);
		return mGrid;
	}

	/** Taps the module's tile in the grid (of meeting 12 unless another was entered): the screen that answers its action. */
	protected <T extends Activity> ActivityController<T> open(Class<T> expected, String appid) {
		MeetingMainActivity grid = mGrid != null ? mGrid : grid("12");
		return openModule(grid, appid, expected);
	}


	/** The child has finished: its result goes to the parent, which comes back to the front. */
	protected static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
		assertTrue(child.isFinishing());
		parent.pause().stop();
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.restart().start().resume();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The words of a member line in bold (the user's own name). */
	protected static String bold(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		StringBuilder sb = new StringBuilder();
		for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
			if (span.getStyle() == Typeface.BOLD) {
				sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
			}
		}
		return sb.toString();
	}
}
