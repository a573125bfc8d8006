/*
 * Runs the meeting-room module end to end. It covers the month calendar with the user's booked
 * days marked, and the day grid of room columns with paging, a people-count filter and room
 * details. It also covers the booking form with its time and room wheels, the details screen that
 * lets the owner cancel and others call, and the user's own booking list. Every test reaches its
 * screens as a user would, through openRooms, openDay, bookFromButton and myBookings. The helpers
 * wait for the progress or remind dialogs that mark each server answer. Tests that switch users
 * call newStart in between, and one test appends bookings to the shared server data and removes
 * them afterwards.
 */
package universal.meeting.meetingroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.meetingroom.adapter.HListViewAdapter;
import universal.meeting.meetingroom.adapter.MeetingRoomCalendarLVAdapter;
import universal.meeting.meetingroom.dao.db.MyBookedMeeting;
import universal.meeting.meetingroom.tool.HorizontalListView;
import universal.meeting.meetingroom.tool.MeetingRoomDetailsDialog;
import universal.meeting.meetingroom.tool.RemindDialog;
import universal.meeting.meetingroom.wheelview.WheelView;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.view.BenchItemView;

/** The meeting-room jobs: calendar, day grid, booking, booking details, my bookings. */
public class MeetingRoomTest extends AppTest {

	/**
	 * Id of the user whose bookings the calendar, the grid and the lists are checked against.
	 */
	private static final String ME = "13800000001";
	/**
	 * The action the meeting-room tile starts the calendar with; it is used both to find the tile
	 * and to check the started intent.
	 */
	private static final String ROOMS = "universal.meeting.Show_MeetingRoomActivity";

	@Test
	public void calendarMarksTheDaysOfMyBookings() {
		MeetingRoomMainActivity cal = openRooms(ME).get();
		View may = month(cal, 2030, 5);
		// A booked day shows its background marker, while a day without a booking keeps it
		// invisible rather than gone.
		assertEquals(View.VISIBLE, dayView(may, "10", "hy_meetingroom_calendar_month_day_iv_bg_").getVisibility());
		assertEquals(View.INVISIBLE, dayView(may, "13", "hy_meetingroom_calendar_month_day_iv_bg_").getVisibility());
		// a day of every month opens that month's own day, 1970 and 1982 too
		dayView(month(cal, 1970, 3), "1", "hy_meetingroom_calendar_month_day_ll_").performClick();
		// The date extra is year, month and day without zero padding, and it must name the tapped
		// month even for months far back in the list.
		assertEquals("1970-3-1", shadowOf(cal).getNextStartedActivity().getStringExtra(MeetingRoomMainActivity.INTENT_KEY_DATE));
		dayView(month(cal, 1982, 3), "1", "hy_meetingroom_calendar_month_day_ll_").performClick();
		assertEquals("1982-3-1", shadowOf(cal).getNextStartedActivity().getStringExtra(MeetingRoomMainActivity.INTENT_KEY_DATE));
	}

	/** Another user's booked days, downloaded on this phone, leave mine stored. */
	@Test
	public void anotherUsersDaysLeaveMine() throws Exception {
		openRooms(ME);
		newStart();
		openRooms(LI);
		newStart();
		// After the other user's days have been fetched on the same device, the first user's set
		// still holds their own booked day.
		assertTrue(calendar(openRooms(ME).get()).getMyBookedDateHashSet().contains("2030-05-10"));
	}

	@Test
	public void dayGridPagesFiltersAndShowsRoomDetails() {
		MyBookedRoomTimeActivity grid = openDay(openRooms(ME).get(), "10").get();
		HorizontalListView columns = (HorizontalListView) grid.findViewById(R.id.book_room_time_hlistview);
		HListViewAdapter rooms = (HListViewAdapter) columns.getAdapter();
		// The first page holds six room columns, in the order the server sends them.
		assertEquals(6, rooms.getCount());
		assertEquals("Partner briefing", rooms.getData().get(0).getTitle());
		assertEquals("Press call", rooms.getData().get(1).getTitle());
		// dragged to its right end, the grid loads the next page: the seventh room (the eighth is locked)
		for (int i = 0; i < 5 && rooms.getCount() < 7; i++) {
			drag(columns, columns.getWidth() - 5, 5);
		}
		// Exactly seven columns: no further page may add the locked room.
		assertEquals(7, rooms.getCount());

		click(grid, R.id.book_room_time_btn_filter);
		EditText people = (EditText) grid.findViewById(R.id.book_room_time_search_et);
		// Non-digit text gets the plain prompt to enter a number.
		people.getText().append("ten");
		assertToast(grid, R.id.book_room_time_search_btn, R.string.input_people_num);
		people.setText("20000");
		// A number above the limit is refused with the limit message.
		assertToast(grid, R.id.book_room_time_search_btn, R.string.input_people_num_limit);
		people.setText("99999999999");
		// Eleven digits are beyond the int range and must still get the limit message.
		assertToast(grid, R.id.book_room_time_search_btn, R.string.input_people_num_limit);
		people.setText("50");
		click(grid, R.id.book_room_time_search_btn);
		waitLoaded();
		// A capacity of 50 leaves two rooms.
		assertEquals(2, rooms.getCount());

		// Tapping a column's room name opens the details dialog, which shows the room's capacity.
		column(columns, "Hall A").findViewById(R.id.tv1).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof MeetingRoomDetailsDialog);
		assertEquals("可容纳人数：200", text(details.findViewById(R.id.people_num)));
	}

	/** A search that no room matches leaves no room on the grid. */
	@Test
	public void searchWithNoRoomEmptiesTheGrid() {
		MyBookedRoomTimeActivity grid = openDay(openRooms(ME).get(), "10").get();
		click(grid, R.id.book_room_time_btn_filter);
		((EditText) grid.findViewById(R.id.book_room_time_search_et)).setText("500");
		click(grid, R.id.book_room_time_search_btn);
		// The always-true wait gives the grid a pass to lay out before its children are counted.
		waitFor(() -> true);
		// Child views are counted rather than the adapter, because an empty answer must leave no
		// column on screen.
		assertEquals(0, ((HorizontalListView) grid.findViewById(R.id.book_room_time_hlistview)).getChildCount());
	}

	@Test
	public void bookingShowsInGridAndCalendarAndBadOnesAreRefused() {
		ActivityController<MeetingRoomMainActivity> cal = openRooms(ME);
		ActivityController<MyBookedRoomTimeActivity> grid = openDay(cal.get(), "11");
		BookAMeetingRoomActivity form = bookFromButton(grid.get());
		// An empty title is refused before the times are checked.
		assertToast(form, R.id.book_meeting_room_ok_btn, R.string.action_meeting_name_not_empty);
		// An end before the start is refused by the time check, while picking wheel item 0 fills
		// the room field.
		fill(form, "Design review", "10:00", "9:00", 0);
		assertEquals("Room 101", text(form.findViewById(R.id.book_meeting_room_et)));
		assertToast(form, R.id.book_meeting_room_ok_btn, R.string.action_book_meeting_time_judge);
		// Only the end time changes here; the title, start and room stay from the previous fill.
		fill(form, null, null, "11:00", -1);
		// Success shows a remind dialog, and its OK closes the form.
		click(answer(form, R.id.book_meeting_room_ok_btn, R.string.success_meeting_room), R.id.remind_dialog_ok);
		assertTrue(form.isFinishing());

		BookAMeetingRoomActivity again = bookFromButton(grid.get());
		// A half-hour overlap with the booking just made, in the same room, is refused with a
		// message naming the span already taken.
		fill(again, "Overlap", "10:30", "11:30", 0);
		Dialog refused = answer(again, R.id.book_meeting_room_ok_btn, R.string.fail_meeting_room);
		assertEquals("Room 101 is already booked from 10:00 to 11:00", text(refused.findViewById(R.id.remind_dialog_content)));

		// Pausing and resuming makes the grid load again from the server.
		grid.pause().resume();
		waitLoaded();
		TextView start = (TextView) column((HorizontalListView) grid.get().findViewById(R.id.book_room_time_hlistview), "Room 101").findViewById(R.id.tv22);
		// The booked cell shows its start time followed by a newline, and its tag_isorder tag
		// holds 0.
		assertEquals("10:00\n", text(start));
		assertEquals(0, start.getTag(R.id.tag_isorder));
		cal.pause().resume();
		// After reloading, the calendar gains the new booking's day.
		waitFor(() -> calendar(cal.get()).getMyBookedDateHashSet().contains("2030-05-11"));
	}

	/** A free cell tapped twice opens the form with the day and the cell's start time, 14:00 included. */
	@Test
	public void freeCellBooksFromItsStartTime() {
		MyBookedRoomTimeActivity grid = openDay(openRooms(ME).get(), "11").get();
		View cell = column((HorizontalListView) grid.findViewById(R.id.book_room_time_hlistview), "Room 102").findViewById(R.id.tv30);
		cell.performClick();
		cell.performClick();
		BookAMeetingRoomActivity form = next(grid, BookAMeetingRoomActivity.class);
		// The form shows the day as year.month.day without padding, and the start time comes from
		// the tapped cell.
		assertEquals("2030.5.11", text(form.findViewById(R.id.book_meeting_room_tv_todaytime)));
		assertEquals("14:00", text(form.findViewById(R.id.book_meeting_room_starttime_et)));
		assertEquals("Room 102", text(form.findViewById(R.id.book_meeting_room_et)));
		// An end of 13:30 lies before the 14:00 start, so the time check refuses it; 15:00 then
		// passes.
		fill(form, "Interview", null, "13:30", -1);
		assertToast(form, R.id.book_meeting_room_ok_btn, R.string.action_book_meeting_time_judge);
		fill(form, null, null, "15:00", -1);
		answer(form, R.id.book_meeting_room_ok_btn, R.string.success_meeting_room);
	}

	/** The room confirmed with OK is booked, not the one the wheel was turned to after without OK. */
	@Test
	public void bookingSendsTheRoomConfirmedWithOk() {
		ActivityController<MyBookedRoomTimeActivity> grid = openDay(openRooms(ME).get(), "14");
		BookAMeetingRoomActivity form = bookFromButton(grid.get());
		fill(form, "Design review", "10:00", "11:00", 0);
		click(form, R.id.book_meeting_room_et);
		((WheelView) form.findViewById(R.id.wheelview_room)).setCurrentItem(4);
		click(form, R.id.book_meeting_room_show_ll);
		answer(form, R.id.book_meeting_room_ok_btn, R.string.success_meeting_room);
		grid.pause().resume();
		waitLoaded();
		HorizontalListView columns = (HorizontalListView) grid.get().findViewById(R.id.book_room_time_hlistview);
		// The booking lands in the room confirmed earlier, wheel item 0, as the 10:00 cell in its
		// column shows.
		assertEquals("10:00\n", text(column(columns, "Room 101").findViewById(R.id.tv22)));
	}

	@Test
	public void detailsLetTheOwnerCancelAndOthersCall() {
		MyBookedRoomTimeActivity grid = openDay(openRooms(ME).get(), "12").get();
		HorizontalListView columns = (HorizontalListView) grid.findViewById(R.id.book_room_time_hlistview);
		// Room 201's booking belongs to the user, so its details offer cancellation.
		column(columns, "Room 201").findViewById(R.id.tv20).performClick();
		BookMeetingDetailsActivity mine = next(grid, BookMeetingDetailsActivity.class);
		assertEquals("Sales sync", text(mine.findViewById(R.id.meeting_name)));
		assertEquals(mine.getString(R.string.cancel_reservation), text(mine.findViewById(R.id.book_meeting_ok)));
		// Title 0 accepts any remind dialog, here the cancel confirmation, whose OK sends the
		// cancellation.
		click(answer(mine, R.id.book_meeting_ok, 0), R.id.remind_dialog_ok);
		// The success dialog only comes once the server answers, so its title is waited for.
		waitFor(() -> title(ShadowDialog.getLatestDialog()).equals(mine.getString(R.string.meeting_room_cancel_success)));
		click(ShadowDialog.getLatestDialog(), R.id.remind_dialog_ok);
		assertTrue(mine.isFinishing());

		// Room 102's booking belongs to another user, so the button offers to call the booker and
		// opens the dialer.
		column(columns, "Room 102").findViewById(R.id.tv22).performClick();
		BookMeetingDetailsActivity theirs = next(grid, BookMeetingDetailsActivity.class);
		assertEquals(theirs.getString(R.string.contact_book_people), text(theirs.findViewById(R.id.book_meeting_ok)));
		click(theirs, R.id.book_meeting_ok);
		Intent dial = shadowOf(theirs).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void myBookingsListAndCancel() {
		MyBookedMeetingActivity mine = myBookings(ME);
		ListView list = (ListView) mine.findViewById(R.id.hy_meetingroom_mybookedmeeting_lv);
		// Rows appear only after loading, and the vendor demo must never be listed.
		waitFor(() -> row(list, "Budget review") != null);
		assertNull(row(list, "Vendor demo"));
		row(list, "Budget review").findViewById(R.id.remove).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.remind_dialog_ok);
		// The expected title joins the two string resources with an exclamation mark.
		String done = mine.getString(R.string.meetingroom_cancel) + mine.getString(R.string.meetingroom_success) + "!";
		waitFor(() -> title(ShadowDialog.getLatestDialog()).equals(done));
		// The cancelled row leaves the list while the user's other bookings stay.
		waitFor(() -> row(list, "Budget review") == null);
		assertNotNull(row(list, "Partner briefing"));
	}

	/** Another user's earlier bookings, downloaded on this phone, leave my list (all upcoming) at its top. */
	@Test
	public void anotherUsersEarlierBookingsLeaveMyListAtItsTop() throws Exception {
		JSONArray bookings = server.data.getJSONArray("rooms_bookings");
		int seeded = bookings.length();
		try {
			for (int i = 1; i <= 12; i++) {
				// Entries 1 to 4 belong to the other user on earlier days, and entries 5 to 12
				// belong to ME on later days, so ME's list holds only upcoming bookings; ids run
				// from 101 to 112.
				bookings.put(new JSONObject().put("id", String.valueOf(100 + i)).put("room_id", "1").put("title", "Booking " + i)
						.put("dateday", i <= 4 ? "2026-03-0" + i : "2030-06-1" + (i - 4)).put("start_time", "09:00:00")
						.put("end_time", "10:00:00").put("description", "").put("status", "1").put("uid", i <= 4 ? LI : ME)
						.put("update_time", "2024-01-01 08:00:00"));
			}
			// Opening the other user's list first fetches their earlier bookings onto the device.
			myBookings(LI);
			newStart();
			// ME's list must open scrolled to its first row.
			assertEquals(0, ((ListView) myBookings(ME).findViewById(R.id.hy_meetingroom_mybookedmeeting_lv)).getFirstVisiblePosition());
		} finally {
			// Removing at the seeded index again and again drops the appended entries, since each
			// removal shifts the rest down. This leaves the shared fixture as it was for the other
			// tests.
			while (bookings.length() > seeded) {
				bookings.remove(seeded);
			}
		}
	}

	// ---- helpers: the screens as the user reaches them

	/** Opens My bookings from the calendar, its list loaded. */
	private MyBookedMeetingActivity myBookings(String uid) {
		MeetingRoomMainActivity cal = openRooms(uid).get();
		// The edit button on the calendar opens the user's own bookings.
		click(cal, R.id.bt_edit);
		MyBookedMeetingActivity mine = next(cal, MyBookedMeetingActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.hy_meetingroom_mybookedmeeting_lv);
		// The list counts as loaded once the loading view is gone and at least one row exists, so
		// a user with no bookings would never get past this wait.
		waitFor(() -> mine.findViewById(R.id.include_layout_loading).getVisibility() == View.GONE && list.getCount() > 0);
		return mine;
	}

	/** Logs in, enters meeting 12 and taps its meeting-room tile: the calendar, loaded. */
	private ActivityController<MeetingRoomMainActivity> openRooms(String uid) {
		MeetingMainActivity main = grid(uid, "12");
		// taps the tile until the grid has the meeting-room right (before, it asks to wait)
		waitFor(() -> {
			// The tile is looked up by its action on every pass, since it may not be in the view
			// tree yet.
			BenchItemView tile = tile(main.getWindow().getDecorView(), ROOMS);
			if (tile != null) {
				tile.findViewById(R.id.image_center).performClick();
			}
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		// The started intent carries only an action, so its component is resolved through the
		// package manager before the activity is built.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ROOMS, i.getAction());
		ActivityController<MeetingRoomMainActivity> c = Robolectric.buildActivity(MeetingRoomMainActivity.class,
				i.setComponent(i.resolveActivity(main.getPackageManager()))).setup();
		MeetingRoomCalendarLVAdapter days = calendar(c.get());
		// The calendar counts as loaded once the loading view is gone and at least one booked day
		// is known, so every user passed here needs a booking.
		waitFor(() -> c.get().findViewById(R.id.include_layout_loading).getVisibility() == View.GONE && days.getMyBookedDateHashSet().size() > 0);
		return c;
	}


	private static MeetingRoomCalendarLVAdapter calendar(MeetingRoomMainActivity cal) {
		// The calendar's month list adapter, which holds the set of booked days that the tests
		// read.
		return (MeetingRoomCalendarLVAdapter) ((ListView) cal.findViewById(R.id.hy_meetingroom_calendar_lv)).getAdapter();
	}

	/** The calendar's row of a month, as its list shows it. */
	private static View month(MeetingRoomMainActivity cal, int year, int month) {
		ListView lv = (ListView) cal.findViewById(R.id.hy_meetingroom_calendar_lv);
		// getTargetPosition maps a year and month to an adapter position, and a fresh row view is
		// built for it whatever the list's scroll state.
		return calendar(cal).getView(calendar(cal).getTargetPosition(year, month), null, lv);
	}

	/** The view of a day cell (by prefix) whose number reads day. */
	private static View dayView(View month, String day, String prefix) {
		// The day cells are numbered 0 to 41, and the first cell whose text equals day is used.
		// Its index picks the same-numbered view under the given prefix, so one search serves both
		// the tap area and the marker.
		for (int i = 0; i < 42; i++) {
			TextView tv = (TextView) month.findViewById(id(month, "hy_meetingroom_calendar_month_tv_day_" + i));
			if (tv.getText().toString().equals(day)) {
				return month.findViewById(id(month, prefix + i));
			}
		}
		// If no cell matches, the test fails and names the day.
		throw new AssertionError("no day " + day);
	}

	/** Taps a day of May 2030 in the calendar and waits for the day's grid. */
	private ActivityController<MyBookedRoomTimeActivity> openDay(MeetingRoomMainActivity cal, String day) {
		dayView(month(cal, 2030, 5), day, "hy_meetingroom_calendar_month_day_ll_").performClick();
		ActivityController<MyBookedRoomTimeActivity> c = Robolectric.buildActivity(MyBookedRoomTimeActivity.class,
				shadowOf(cal).getNextStartedActivity()).setup();
		// The grid's request shows a progress dialog, and waiting for it to close means the
		// columns are filled.
		waitLoaded();
		return c;
	}

	private static BookAMeetingRoomActivity bookFromButton(MyBookedRoomTimeActivity grid) {
		click(grid, R.id.book_room_time_btn_book_room);
		return next(grid, BookAMeetingRoomActivity.class);
	}

	/** Fills the form as the user does, the times and the room with the wheels; null or -1 leaves a field. */
	private static void fill(BookAMeetingRoomActivity form, String title, String start, String end, int room) {
		// Each field is filled only when it is given, so a later call can change a single field.
		if (title != null) {
			((EditText) form.findViewById(R.id.book_meeting_room_conference_name_et)).setText(title);
		}
		if (start != null) {
			pickTime(form, R.id.book_meeting_room_starttime_et, start);
		}
		if (end != null) {
			pickTime(form, R.id.book_meeting_room_endtime_et, end);
		}
		// The room is picked by wheel index and confirmed with the room OK button, and a negative
		// index skips the picker.
		if (room >= 0) {
			click(form, R.id.book_meeting_room_et);
			((WheelView) form.findViewById(R.id.wheelview_room)).setCurrentItem(room);
			click(form, R.id.book_meeting_room_room_ok);
		}
	}

	private static void pickTime(BookAMeetingRoomActivity form, int field, String label) {
		click(form, field);
		((WheelView) form.findViewById(R.id.wheelview_time)).setCurrentItem(Arrays.asList(form.times).indexOf(label));
		click(form, R.id.book_meeting_room_time_ok);
	}

	private static void assertToast(Activity a, int button, int message) {
		click(a, button);
		// The toast is read right after the click, so the refusal must be shown at once.
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** Clicks and waits for the RemindDialog that follows (with the given title, or any for 0). */
	private static Dialog answer(Activity a, int id, int title) {
		// The dialog shown before the click is remembered, so an older remind dialog with the same
		// title cannot satisfy the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, id);
		// The wait needs a new RemindDialog; title 0 accepts any, otherwise its title must equal
		// the string resource.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof RemindDialog
				&& (title == 0 || title(ShadowDialog.getLatestDialog()).equals(a.getString(title))));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the day grid's request is answered (its progress dialog gone). */
	private static void waitLoaded() {
		// Only the latest dialog is read, so this depends on the last dialog shown being the
		// grid's progress dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The grid column of a room, among those laid out. */
	private static View column(HorizontalListView columns, String room) {
		// Only laid-out children are searched, so the room's column must be on screen; the wait
		// lets layout happen first.
		waitFor(() -> true);
		for (int i = 0; i < columns.getChildCount(); i++) {
			if (text(columns.getChildAt(i).findViewById(R.id.tv1)).equals(room)) {
				return columns.getChildAt(i);
			}
		}
		throw new AssertionError("no column " + room);
	}

	/** The row of My bookings with this title, scrolled into view, or null. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared by title, and the first match wins.
			if (((MyBookedMeeting) list.getItemAtPosition(i)).getTitle().equals(title)) {
				// Selecting scrolls the row into view. Its child index is then the position minus
				// the first visible position, since the list keeps views only for visible rows.
				list.setSelection(i);
				waitFor(() -> true);
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Null means no item has that title, which the tests use to confirm a removal.
		return null;
	}

	/** A slow drag (no fling) across a view. */
	private static void drag(View v, float fromX, float toX) {
		// The drag runs along the view's vertical middle.
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves over 200 ms carry the pointer from fromX to toX in equal steps, e.g. from 295
		// to 5 on a 300-pixel view in 29-pixel steps.
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * k / 10, y, 0));
		}
		// A last move at the same spot 800 ms later brings the speed down to zero, so the release
		// does not fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, toX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, toX, y, 0));
		waitFor(() -> true);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		waitFor(() -> true);
	}

	private static String title(Dialog d) {
		// An empty string comes back when there is no dialog or no title view, so wait conditions
		// can compare titles before any remind dialog exists.
		View t = d == null ? null : d.findViewById(R.id.remind_dialog_title);
		return t == null ? "" : text(t);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int id(View v, String name) {
		// Resolves an id by its resource name, for the numbered calendar cell views.
		return v.getResources().getIdentifier(name, "id", v.getContext().getPackageName());
	}
}
