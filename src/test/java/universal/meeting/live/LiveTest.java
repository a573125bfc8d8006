/*
 * Follows the live module from its topic list into a live feed and on to its video list. The first
 * topic row shows a title, a time and an in-progress state drawable, and tapping it opens
 * LiveShowActivity. That feed holds three text entries, and a picture thumbnail appears once it
 * has been fetched. The right-hand title button switches to the videos, and a video's play button
 * hands the file to an outside player through a view intent.
 */
package universal.meeting.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import universal.meeting.R;
import universal.meeting.agenda.ModuleTest;

public class LiveTest extends ModuleTest {

	@Test
	public void liveTextWithPicturesAndVideosThatOpenInThePlayer() {
		LiveListActivity a = open(LI, "Live", LiveListActivity.class).get();
		final ListView topics = (ListView) a.findViewById(R.id.real_list);
		// Waiting for more than one row means the list has been filled from the server, not only
		// built.
		waitFor(() -> topics.getAdapter().getCount() > 1);
		View row = topics.getAdapter().getView(0, null, topics);
		assertEquals("云计算的下一个十年", text(row, R.id.tv_title));
		assertEquals("09:30-10:30", text(row, R.id.tv_time));
		// The state icon is checked by the resource it was created from, live_going_bg for a topic
		// that is under way.
		assertEquals(R.drawable.live_going_bg, shadowOf(((ImageView) row.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
		row.performClick();

		final LiveShowActivity live = next(a, LiveShowActivity.class);
		final ListView text = (ListView) live.findViewById(R.id.real_list);
		waitFor(() -> text.getAdapter().getCount() == 3);
		assertEquals("Questions from the floor.", text(text.getAdapter().getView(0, null, text), R.id.real_title));
		// the entry with a picture shows its thumbnail once it has been fetched
		waitFor(() -> text.getAdapter().getView(1, null, text).findViewById(R.id.real_pic).getVisibility() == View.VISIBLE);

		click(live, R.id.tv_right);
		final ListView videos = (ListView) live.findViewById(R.id.video_list);
		waitFor(() -> videos.getAdapter().getCount() == 2);
		View video = videos.getAdapter().getView(0, null, videos);
		assertEquals("Capacity plans", text(video, R.id.video_title));
		video.findViewById(R.id.video_play).performClick();
		Intent play = shadowOf(live).getNextStartedActivity();
		// The player is left to the system to choose: a view action with a generic video type and
		// the file's address as data.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://meeting.example/files/video/2.mp4", play.getDataString());
	}
}
