/*
 * Drives the message centre screen against the server's notification list. Each test appends
 * notices for meeting 12 to the server data, reads the list back as rows of bracketed group titles
 * and messages, and checks which activity a tap starts and which rows are left. The rows, tap and
 * refresh helpers touch only adapter-built views and the refresh header, so the screen is read the
 * way a user sees it. notice records the array's length before the first append, and dropNotices
 * trims the array back to that length after each test.
 */
package universal.meeting.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.weibo.WeiboDetailActivity;
import universal.meeting.weibo.WeiboItem;

public class MessageCenterTest extends AppTest {

	/** The rows as shown: a module's title, then its messages. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built fresh from the adapter instead of being read from the
			// ListView's children, so rows that are off screen or not yet laid out still count.
			View v = a.getView(i, null, list);
			TextView title = (TextView) v.findViewById(R.id.tv_module_title);
			// A view with a module title is a group header and is shown bracketed, e.g.
			// "[Agenda]". Any other row is read through tv_message; a row with neither would throw
			// a NullPointerException.
			out.add(title != null ? "[" + title.getText() + "]" : ((TextView) v.findViewById(R.id.tv_message)).getText().toString());
		}
		return out;
	}

	/**
	 * Clicks the first row whose message text equals the given one exactly. Header rows have no
	 * tv_message, so the null check skips them. Fails the test with an AssertionError when no row
	 * matches.
	 */
	private static void tap(ListView list, String message) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView text = (TextView) v.findViewById(R.id.tv_message);
			if (text != null && text.getText().toString().equals(message)) {
				// The click goes to a detached, freshly built view, so it only works if getView
				// wires the row's own click handling.
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no message " + message);
	}

	/** The list's refresh header, as the user taps it. */
	private static void refresh(ListView list) {
		// The text itself need not be clickable: the loop climbs parents until one has a click
		// listener. If no ancestor has one, the climb ends in an exception.
		View v = list.findViewById(R.id.pull_to_refresh_text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Length of the server's notification array before this test added anything; 0 means nothing
	 * has been added yet.
	 */
	private int mSeeded;

	/** A new notification of meeting 12 on the server. */
	private void notice(String time, String message, int module, String additional) throws Exception {
		JSONArray all = server.data.getJSONArray("notifications");
		// Set only on the first call, so later notices in the same test keep the original length.
		// For example, with 1 seeded notice and two appends, mSeeded stays 1 while the length
		// reaches 3.
		mSeeded = mSeeded == 0 ? all.length() : mSeeded;
		all.put(new JSONObject().put("meetingid", "12").put("timestamp", time).put("message", message).put("module", module)
				.put("additional", additional));
	}

	@After
	public void dropNotices() throws Exception {
		JSONArray all = server.data.getJSONArray("notifications");
		// Removes entries from the end until the seeded length is reached. The mSeeded > 0 guard
		// covers tests that never called notice. JUnit makes a new instance per test, so mSeeded
		// starts at 0 each time.
		while (mSeeded > 0 && all.length() > mSeeded) {
			all.remove(all.length() - 1);
		}
	}

	@Test
	public void theMessageCentreGroupsTheMeetingsNoticesByModuleAndOpensTheirModules() throws Exception {
		MeetingMainActivity grid = enterMeeting("13800000001", "246810", "12");
		click(grid, R.id.iv_msg_center);
		MessageCenterActivity centre = next(grid, MessageCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.msg_list);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("[[Agenda], The agenda of day one has changed]", rows(list).toString());
		// the centre's own first pull ends before the new notices, so that the refresh below is not refused as running
		finishTasks();

		notice("2030/05/10-09:10:00", "Li Na posted on the wall", 300, "3");
		notice("2030/05/10-08:00:00", "The slides of the keynote are online", 200, "");
		refresh(list);
		// Two new notices in two new groups add 2 headers and 2 messages to the first 2 rows: 6.
		waitFor(() -> rows(list).size() == 6);
		assertEquals("[[Weibo], Li Na posted on the wall, [Documents], The slides of the keynote are online, "
				+ "[Agenda], The agenda of day one has changed]", rows(list).toString());

		tap(list, "Li Na posted on the wall");
		waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
		Intent post = shadowOf(centre).getNextStartedActivity();
		assertEquals(WeiboDetailActivity.class.getName(), post.getComponent().getClassName());
		// The notice's additional value "3" reaches the detail screen as the wid of the parcelled
		// WeiboItem.
		assertEquals(3, ((WeiboItem) post.getParcelableExtra("_wei_k")).wid);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// After half a second of main-looper time, the opened notice and its now-empty group
		// header are gone: 6 - 2 = 4 rows.
		assertEquals(4, rows(list).size());

		tap(list, "The agenda of day one has changed");
		assertEquals("universal.meeting.Show_AgendaMainActivity", shadowOf(centre).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Opening the agenda notice removes that group too, leaving one header and one message.
		assertEquals("[[Documents], The slides of the keynote are online]", rows(list).toString());

		click(centre, R.id.btn_clear_all);
		assertEquals(0, rows(list).size());
		// With no rows left, the screen shows its loading-failed layout.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.include_layout_loading_failed).getVisibility());
	}

	@Test
	public void twoQuickTapsRemoveTheWeiboNoticesThatWereOpened() throws Exception {
		// Both posts are seeded before the meeting is entered, so the first load shows the agenda
		// group plus one group holding both posts: 2 + 3 = 5 rows.
		notice("2030/05/10-09:00:00", "A post that is gone", 300, "99");
		notice("2030/05/10-09:10:00", "Li Na posted on the wall", 300, "3");
		MeetingMainActivity grid = enterMeeting(ZHANG, "246810", "12");
		click(grid, R.id.iv_msg_center);
		MessageCenterActivity centre = next(grid, MessageCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.msg_list);
		View looking = centre.findViewById(R.id.include_layout_publishing);
		waitFor(() -> rows(list).size() == 5);

		tap(list, "A post that is gone");
		// Waiting until the publishing layout is hidden means the first tap's lookup has ended
		// before the second tap.
		waitFor(() -> looking.getVisibility() == View.GONE);
		tap(list, "Li Na posted on the wall");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitFor(() -> looking.getVisibility() == View.GONE);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Both post notices are removed together with their group header, including the one whose
		// post no longer opens.
		assertEquals("[[Agenda], The agenda of day one has changed]", rows(list).toString());
	}
}
