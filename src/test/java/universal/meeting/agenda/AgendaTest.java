/*
 * Walks the agenda module of meeting 12. It covers the date tabs, a day with a single forum whose
 * header and topics share one list, a topic's detail and its speaker, and a day with two forums
 * listed as halls. The test also edits one topic in server.data to a value the detail cannot read,
 * checks the failure screen, and puts the value back in a finally block.
 */
package universal.meeting.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import universal.meeting.R;
import universal.meeting.contact.EnterpriseContactDetailActivity;
import universal.meeting.map.SubjectMapActivity;

public class AgendaTest extends ModuleTest {

	@Test
	public void daysForumsAndATopicWithItsSpeakerAndVenue() throws Exception {
		AgendaMainActivity a = open(ZHANG, "Agenda", AgendaMainActivity.class).get();
		final ViewGroup days = (ViewGroup) a.findViewById(R.id.frame_category);
		// The date tabs appear once the agenda has loaded, and two days are expected.
		waitFor(() -> days.getChildCount() == 2);
		assertEquals("May 10", text(days.getChildAt(0), R.id.tv_title));

		// May 10 has one forum: its header and its topics at once
		AgendaSingleDayActivity day = day(a, "2030-05-10");
		ListView topics = (ListView) day.findViewById(R.id.lv_topics);
		// With one forum, row 0 of the topics list is the forum header and the other two rows are
		// its topics, three rows in all.
		View header = topics.getAdapter().getView(0, null, topics);
		assertEquals("Opening plenary", text(header, R.id.tv_title));
		assertEquals("2030/05/10 09:00 -- 2030/05/10 12:00", text(header, R.id.tv_time_start));
		assertEquals(3, topics.getAdapter().getCount());
		// The header's navigation button is judged by the intent it starts: its target screen and
		// its picture extra.
		header.findViewById(R.id.btn_nav_in).performClick();
		Intent map = shadowOf(day).getNextStartedActivity();
		assertEquals(SubjectMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("http://meeting-server.example/files/pic/birdview-12.png", map.getStringExtra("pic_url"));

		View row = topics.getAdapter().getView(1, null, topics);
		assertEquals("09:30", text(row, R.id.tv_from_time));
		assertEquals("张伟", text(row, R.id.tv_gest_name));
		row.performClick();
		final SubjectDetailActivity detail = next(day, SubjectDetailActivity.class);
		// The detail fills its fields after an asynchronous load, so the test waits for the title
		// before checking the guest line.
		waitFor(() -> "云计算的下一个十年".equals(text(detail, R.id.tv_sub_title)));
		assertEquals("华信科技 总经理", text(detail, R.id.tv_guest_info));
		click(detail, R.id.frame_speaker_info);
		Intent guest = shadowOf(detail).getNextStartedActivity();
		assertEquals(EnterpriseContactDetailActivity.class.getName(), guest.getComponent().getClassName());
		// The speaker's contact id travels as a string extra, not a number.
		assertEquals("1001", guest.getStringExtra("contact_id"));

		// a topic whose flag comes as 1 cannot be read: the screen says so instead of closing
		JSONObject topic = server.data.getJSONObject("agenda_meetings").getJSONObject("12").getJSONObject("topics").getJSONObject("501");
		// openspeech is otherwise the boolean true. The value 1 makes the topic unreadable, and
		// the detail shows its load-failed layout instead of finishing.
		topic.put("openspeech", 1);
		try {
			row.performClick();
			final SubjectDetailActivity unread = next(day, SubjectDetailActivity.class);
			waitFor(() -> unread.findViewById(R.id.include_layout_loading_failed).getVisibility() == View.VISIBLE);
		} finally {
			// The original value is restored even when the wait fails, so the rest of the test
			// sees the original topic.
			topic.put("openspeech", true);
		}

		// May 11 has two forums: a list of halls, each opening its topics
		days.getChildAt(1).performClick();
		day = day(a, "2030-05-11");
		ListView halls = (ListView) day.findViewById(R.id.lv_conf_hall);
		assertEquals(View.VISIBLE, halls.getVisibility());
		assertEquals(2, halls.getAdapter().getCount());
		// Row 1 is the second hall. It opens another single-day screen limited to that hall, whose
		// row 0 is the forum header and row 1 its first topic.
		halls.getAdapter().getView(1, null, halls).performClick();
		AgendaSingleDayActivity hall = next(day, AgendaSingleDayActivity.class);
		ListView hallTopics = (ListView) hall.findViewById(R.id.lv_topics);
		assertEquals("City forum", text(hallTopics.getAdapter().getView(0, null, hallTopics), R.id.tv_title));
		assertEquals("Traffic in growing cities", text(hallTopics.getAdapter().getView(1, null, hallTopics), R.id.tv_title));
	}
}
