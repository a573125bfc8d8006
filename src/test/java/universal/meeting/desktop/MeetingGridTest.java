/*
 * Logs a user into meeting 12 and checks the module grid against the server's stub data. Tile
 * titles must match the server's module list in order, and every tile icon must become the
 * server's 72 px bitmap. The welcome bars and page indicator must match, a slow swipe must turn to
 * the second page, and tapping a tile must start its action. A second test checks that the message
 * badge counts a pulled notice once, even after a second login, and that the badge button opens
 * the message centre.
 */
package universal.meeting.desktop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.CoreApi;
import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.message.MessageCenterActivity;
import universal.meeting.view.BenchItemView;
import universal.meeting.view.DragBench;

public class MeetingGridTest extends AppTest {

	/**
	 * Walks the view tree depth first and keeps every BenchItemView in layout order without
	 * descending into it; the assertions below that compare lists rely on this order.
	 */
	static List<BenchItemView> tiles(View v, List<BenchItemView> out) {
		if (v instanceof BenchItemView) {
			out.add((BenchItemView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tiles(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The names of the modules that the server gives a meeting, in its order. */
	private List<String> modulesOf(String meeting) throws Exception {
		List<String> names = new ArrayList<String>();
		// Only keys beginning with "apps" are read, and the result follows the order in which the
		// keys and array entries are iterated.
		for (Iterator<String> it = server.data.keys(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith("apps")) {
				JSONArray apps = server.data.getJSONArray(key);
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					// A module counts when the stub's CoreApi.contains reports the meeting id in
					// that app's "meetings" array.
					if (CoreApi.contains(app.getJSONArray("meetings"), meeting)) {
						names.add(app.getString("appname"));
					}
				}
			}
		}
		return names;
	}

	/**
	 * Assumes the centre image holds a BitmapDrawable; any other drawable fails the test with a
	 * ClassCastException rather than a false result.
	 */
	private static int iconWidth(BenchItemView tile) {
		return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.image_center)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void theGridShowsTheMeetingsModulesWithTheirIconsAndStartsATileByItsAction() throws Exception {
		// the picture store of an earlier version of the app is still on the phone
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("pic_local_path.db", 0, null);
		// The stored user_version is the only state given to the file, and closing it releases the
		// handle before the app opens the same file during login.
		old.setVersion(9);
		old.close();
		MeetingMainActivity grid = enterMeeting("13800000001", "246810", "12");
		DragBench bench = (DragBench) grid.findViewById(R.id.drag_bench);
		List<String> expected = modulesOf("12");
		List<String> shown = new ArrayList<String>();
		for (BenchItemView tile : tiles(bench, new ArrayList<BenchItemView>())) {
			shown.add(((TextView) tile.findViewById(R.id.icon_title)).getText().toString());
		}
		// List equality checks order as well as content, so the grid must lay tiles out in the
		// server's order.
		assertEquals(expected, shown);
		// the icons come from the server (72 px squares) in place of the launcher icon
		waitFor(() -> {
			for (BenchItemView tile : tiles(bench, new ArrayList<BenchItemView>())) {
				if (iconWidth(tile) != 72) {
					return false;
				}
			}
			return true;
		});
		// The welcome bar must equal the format resource filled with the user's name and then the
		// meeting's name, in that order.
		assertEquals(grid.getString(R.string.title_welcom, "Zhang Wei", "Partner Summit 2030"),
				((TextView) grid.findViewById(R.id.tv_user_info_bar)).getText().toString());
		assertEquals("Welcome to the Partner Summit", ((TextView) grid.findViewById(R.id.tv_bottom_info_bar)).getText().toString());
		// The bottom indicator has exactly one child per bench page.
		assertEquals(bench.getPageCount(), ((ViewGroup) grid.findViewById(R.id.bottom_indicator)).getChildCount());
		// a slow swipe to the left, in small steps, turns to the second page
		bench.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bench.getWidth() - 10, 50, 0));
		for (int x = bench.getWidth() - 13, t = 10; x > 10; x -= 3, t += 10) {
			bench.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		bench.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 50, 0));
		// Pages are counted from 0, so 1 is the second page.
		assertEquals(1, bench.getCurrPage());

		// The tile index is taken from the expected list, which is valid only because the order
		// was asserted equal above.
		BenchItemView platform = tiles(bench, new ArrayList<BenchItemView>()).get(expected.indexOf("Platform"));
		platform.findViewById(R.id.image_center).performClick();
		// The tile starts its module by an intent action string and passes its title as the
		// "module_title" extra.
		Intent started = shadowOf(grid).getNextStartedActivity();
		assertEquals("universal.meeting.Show_PlatformMainActivity", started.getAction());
		assertEquals("Platform", started.getStringExtra("module_title"));
	}

	@Test
	public void theMessageCentreButtonShowsThePulledMessagesCount() throws Exception {
		MeetingMainActivity grid = enterMeeting("13800000001", "246810", "12");
		TextView badge = (TextView) grid.findViewById(R.id.tv_msg_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge is shown with the count of notices pulled during login.
		assertEquals("1", badge.getText().toString());
		// the next login on this phone counts each notice once
		newStart();
		// After newStart, logging in again pulls the same notice, and the badge must still read 1,
		// not 2.
		grid = enterMeeting("13800000001", "246810", "12");
		assertEquals("1", text(grid, R.id.tv_msg_count));
		click(grid, R.id.iv_msg_center);
		// The message centre is started for a result, so it appears among the for-result starts,
		// not among the plain ones.
		Intent started = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals(MessageCenterActivity.class.getName(), started.getComponent().getClassName());
	}
}
