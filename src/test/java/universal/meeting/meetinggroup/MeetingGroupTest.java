/*
 * Checks the group list, the seat-map viewer it opens and its member search. Rows show the date,
 * start time, title and host. They hide the description when it is empty and the date when it
 * repeats, and bold the logged-in user's name among the members. A group without a seat map hides
 * its seat button. The search screen filters groups by member name regardless of case.
 */
package universal.meeting.meetinggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import universal.meeting.R;
import universal.meeting.ServicesTest;
import universal.meeting.map.SubjectMapActivity;

public class MeetingGroupTest extends ServicesTest {

	@Test
	public void groupsByDateTheSeatMapPictureAndMemberSearch() {
		MeetingGroupMainActivity a = open(ZHANG, "group", MeetingGroupMainActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.meetinggroup_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount());
		View workshop = list.getAdapter().getView(0, null, list);
		assertEquals("2030/05/11", text(workshop, R.id.date));
		assertEquals("14:00", text(workshop, R.id.start_time));
		assertEquals("Partner workshop A", text(workshop, R.id.group_title));
		assertEquals("Zhao Lei", text(workshop, R.id.group_host));
		// The first group has no description, so that line is hidden.
		assertEquals(View.GONE, workshop.findViewById(R.id.group_info_des).getVisibility());
		assertEquals("Zhang Wei", bold((TextView) workshop.findViewById(R.id.group_member)));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.date).getVisibility());
		// The third group has no seat map, so its button is gone.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.seat_btn).getVisibility());

		// The seat button hands the picture to SubjectMapActivity, which shows the image once it
		// is downloaded.
		workshop.findViewById(R.id.seat_btn).performClick();
		SubjectMapActivity seats = next(a, SubjectMapActivity.class);
		ImageView picture = (ImageView) seats.findViewById(R.id.iv_content);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		assertNotNull(picture.getDrawable());

		click(a, R.id.search_bar_touch_view);
		MeetingGroupSearchActivity search = next(a, MeetingGroupSearchActivity.class);
		ListView found = (ListView) search.findViewById(R.id.meetinggroup_list);
		((EditText) search.findViewById(R.id.keypad_key_txt)).setText("li na");
		// A lower-case full name matches two groups, and the second of them is the briefing.
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("Press briefing", text(found.getAdapter().getView(1, null, found), R.id.group_title));
	}
}
