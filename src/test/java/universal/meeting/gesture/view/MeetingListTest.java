/*
 * Drives the meeting list and its search screen as a user would. After login, the first page shows
 * meetings up to 28. A tap on the last row's load-more view fetches the next page, and a downward
 * drag from the top pulls earlier meetings in above the later ones. The drawer is checked for a
 * user with and without the room-booking right. Search filters by name, highlights the match and
 * enters the chosen meeting. Rows are found by meeting id through rowOf, and -1 stands for an id
 * that is not listed.
 */
package universal.meeting.gesture.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.auth.ConfManager;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.desktop.MoreActivity;
import universal.meeting.meetingroom.engine.CompanyIdEngine;

public class MeetingListTest extends AppTest {

	@Test
	public void theListLoadsLaterMeetingsPageByPageAndPullsEarlierOnes() {
		MeetingListActivity list = login("13800000001", "246810");
		ListView rows = (ListView) list.findViewById(R.id.lsv_meeting_list);
		waitFor(() -> rowOf(rows, "28") >= 0);
		// The first page stops before meeting 29, so its absence shows that paging, not the first
		// load, brings it in.
		assertEquals(-1, rowOf(rows, "29"));

		// The adapter's last position is the footer row, and its load-more layout is clicked on a
		// freshly built view of that position.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.load_more_meet_layout).performClick();
		waitFor(() -> rowOf(rows, "29") >= 0);

		// One pull gesture: down near the top at y 10, a move 590 pixels further down within 100
		// ms, then up at the same spot.
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> rowOf(rows, "7") >= 0);
		// Earlier meetings must land above later ones, so meeting 7's row index has to be smaller
		// than meeting 12's.
		assertTrue(rowOf(rows, "7") < rowOf(rows, "12"));
	}

	@Test
	public void theDrawerOpensSettingsAndRefusesTheRoomBookingWithoutTheRight() {
		MeetingListActivity list = login("13700000003", "112233");
		// The drawer acts on the user's rights, so the test waits until the user info has been
		// fetched before tapping.
		waitFor(() -> CompanyIdEngine.userInfo != null);
		ListView menu = (ListView) list.findViewById(R.id.meeting_menu_list);
		// Drawer position 1 is room booking and position 2 opens the settings screen,
		// MoreActivity.
		menu.performItemClick(null, 1, 1);
		assertEquals("You have no right to book meeting rooms", ShadowToast.getTextOfLatestToast());
		menu.performItemClick(null, 2, 2);
		next(list, MoreActivity.class);
	}

	@Test
	public void theDrawerOpensTheRoomBookingForAUserWithTheRight() {
		MeetingListActivity other = login("13800000001", "246810");
		// This user is waited on until the fetched info carries a true status, the case in which
		// booking opens instead of a refusal toast.
		waitFor(() -> CompanyIdEngine.userInfo != null && CompanyIdEngine.userInfo.status);
		((ListView) other.findViewById(R.id.meeting_menu_list)).performItemClick(null, 1, 1);
		Intent booking = shadowOf(other).getNextStartedActivity();
		// The booking screen is started by action name rather than by class, so the intent's
		// action is what is checked.
		assertEquals("universal.meeting.Show_MeetingRoomActivity", booking.getAction());
	}

	@Test
	public void searchFindsMeetingsByNameHighlightsTheMatchAndEntersOne() {
		MeetingListActivity list = login("13800000001", "246810");
		click(list, R.id.btn_meeting_list_search);
		MeetSearchActivity search = next(list, MeetSearchActivity.class);
		View none = search.findViewById(R.id.ll_search_none);
		((EditText) search.findViewById(R.id.et_meeting_search)).setText("no such meeting");
		// An unmatched term shows the no-result view. Waiting for the field to be enabled again
		// keeps the next text change from landing while that search is still pending.
		waitFor(() -> none.getVisibility() == View.VISIBLE && search.findViewById(R.id.et_meeting_search).isEnabled());
		((EditText) search.findViewById(R.id.et_meeting_search)).setText("summit");
		ListView rows = (ListView) search.findViewById(R.id.lsv_meeting_list);
		waitFor(() -> rowOf(rows, "12") >= 0);
		assertEquals(View.GONE, none.getVisibility());
		// Meeting 15 does not match the term, so it must be filtered out.
		assertEquals(-1, rowOf(rows, "15"));
		int row = rowOf(rows, "12");
		TextView title = (TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.meeting_list_title);
		Spanned text = (Spanned) title.getText();
		ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// The lower-case term still marks the capitalised word in the title, so the first colour
		// span covers exactly the matching text.
		assertEquals("Summit", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// Entering a meeting happens asynchronously, so the test waits until a start has been
		// requested before taking it.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		next(search, MeetingMainActivity.class);
		// The chosen row becomes the current conference, identified by its id.
		assertEquals("12", ConfManager.getInstance(search).getCurrConf().mCID);
	}
}
