/*
 * Checks the map viewer that a forum topic's navigation button opens from one agenda day. When its
 * picture is not on the server, the viewer finishes itself and shows the download-failure toast.
 */
package universal.meeting.map;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.R;
import universal.meeting.agenda.AgendaMainActivity;
import universal.meeting.agenda.AgendaSingleDayActivity;
import universal.meeting.agenda.ModuleTest;

public class SubjectMapTest extends ModuleTest {

	@Test
	public void aPictureThatCannotBeDownloadedIsToldAndTheViewerClosed() {
		// the finance forum's bird's-eye view is not on the server
		AgendaSingleDayActivity day = day(open(ZHANG, "Agenda", AgendaMainActivity.class).get(), "2030-05-11");
		ListView halls = (ListView) day.findViewById(R.id.lv_conf_hall);
		// The first hall row opens its own day screen, whose first topic carries the navigation
		// button.
		halls.getAdapter().getView(0, null, halls).performClick();
		AgendaSingleDayActivity forum = next(day, AgendaSingleDayActivity.class);
		ListView topics = (ListView) forum.findViewById(R.id.lv_topics);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.btn_nav_in).performClick();
		SubjectMapActivity viewer = next(forum, SubjectMapActivity.class);
		// The viewer closes on its own after the failed download, so the test waits for it to
		// finish instead of reading an image.
		waitFor(viewer::isFinishing);
		assertEquals(viewer.getString(R.string.pic_down_fail), ShadowToast.getTextOfLatestToast());
	}
}
