/*
 * Drives the action-items module of meeting 12 for the first test user: the list of owned and
 * followed items, an item's detail, and a progress report filed from that detail. After each child
 * screen finishes, returnTo hands its result back, so the detail and then the list show the new
 * progress. Opening the module again from the same grid checks that the report was kept.
 */
package universal.meeting.actionlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import universal.meeting.R;
import universal.meeting.ServicesTest;
import universal.meeting.desktop.MeetingMainActivity;

public class ActionListTest extends ServicesTest {

	private ListView loaded(ActionListMainActivity a) {
		// The adapter is read only after the list turns visible, which the test takes as the sign
		// that loading is done.
		ListView list = (ListView) a.findViewById(R.id.action_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void ownedAndFollowedItemsDetailAndAProgressReportShownOnReturnAndKept() {
		MeetingMainActivity grid = grid(ZHANG, "12");
		ActivityController<ActionListMainActivity> main = openModule(grid, "action", ActionListMainActivity.class);
		ListView list = loaded(main.get());
		assertEquals("Action items (3)", text(main.get(), R.id.tv_title_tag));
		assertEquals(3, list.getAdapter().getCount());
		View venue = list.getAdapter().getView(1, null, list);
		// Each section's title sits on its first row and carries the section's count. Rows 0 and 1
		// are the two owned items, and row 2 is the one followed item.
		assertEquals("My action items (2)", text(list.getAdapter().getView(0, null, list), R.id.section_title));
		View followed = list.getAdapter().getView(2, null, list);
		assertEquals("Action items I follow (1)", text(followed, R.id.section_title));
		// Only owned items offer a report button; a followed row hides it.
		assertEquals(View.GONE, followed.findViewById(R.id.report_btn).getVisibility());
		assertEquals("0%", text(venue, R.id.progress_text));
		assertEquals("2030/05/12--2030/07/01", text(venue, R.id.time));

		venue.performClick();
		// The row opened its detail for a result, so the detail is built from that request's
		// intent and returnTo can later pass its result back.
		ActivityController<ActionListDetailActivity> detail = Robolectric.buildActivity(ActionListDetailActivity.class,
				shadowOf(main.get()).getNextStartedActivityForResult().intent).setup();
		assertEquals("Venue for next year", text(detail.get(), R.id.title));
		// No log line shows before any report has been filed.
		assertEquals(View.GONE, detail.get().findViewById(R.id.logger_line).getVisibility());
		click(detail.get(), R.id.report_btn);
		ActionListFeedBackActivity report = next(detail.get(), ActionListFeedBackActivity.class);
		((SeekBar) report.findViewById(R.id.seek_bar)).setProgress(30);
		((EditText) report.findViewById(R.id.et_feedback)).setText("Shortlist of\nthree venues ");
		// The typed text has a line break and a trailing space. The log shows it on one line with
		// the trailing space dropped.
		click(report, R.id.report_btn);
		waitFor(report::isFinishing);

		// Results travel up one level at a time: first from the report to the detail, then, after
		// back, from the detail to the list.
		returnTo(detail, report);
		assertEquals("30%", text(detail.get(), R.id.progress_percent));
		assertEquals("Zhang Wei", text(detail.get(), R.id.logger_name));
		assertEquals(detail.get().getString(R.string.action_log, "Shortlist of three venues"), text(detail.get(), R.id.log_content));
		detail.get().onBackPressed();
		returnTo(main, detail.get());
		assertEquals("30%", text(list.getAdapter().getView(1, null, list), R.id.progress_text));

		// A fresh module screen reloads the items, so the 30% here comes from the stored report
		// and not from the earlier screen.
		ListView again = loaded(openModule(grid, "action", ActionListMainActivity.class).get());
		assertEquals("30%", text(again.getAdapter().getView(1, null, again), R.id.progress_text));
	}
}
