package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.view.BenchItemView;

/** A module as the user opens it: login, meeting 12, and a tap on the grid's tile with the module's action. */
public class ModuleStart {

	public static <T extends Activity> T openModule(String action, Class<T> expected) {
		MeetingMainActivity grid = AppTest.enterMeeting("13800000001", "246810", "12");
		AppTest.waitFor(() -> {
			BenchItemView tile = tile(grid.getWindow().getDecorView(), action);
			if (tile != null) {
				tile.findViewById(R.id.image_center).performClick();
			}
			return shadowOf(grid).peekNextStartedActivity() != null;
		});
		Intent i = shadowOf(grid).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return Robolectric.buildActivity(expected, i.setComponent(i.resolveActivity(grid.getPackageManager()))).setup().get();
	}

	private static BenchItemView tile(View v, String action) {
		if (v instanceof BenchItemView && v.getTag() instanceof ModuleInfo && action.equals(((ModuleInfo) v.getTag()).mStartAction)) {
			return (BenchItemView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BenchItemView t = tile(((ViewGroup) v).getChildAt(i), action);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
