/*
 * Tests the discussion module: the topic list with its comment count, a topic's comments newest
 * first, posting a comment and deleting one's own. The same detail list is followed as it grows
 * from 2 to 3 and drops back to 2. The topic list is then rebuilt to show the count unchanged from
 * the start.
 */
package universal.meeting.topic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.R;
import universal.meeting.agenda.ModuleTest;

public class TopicTest extends ModuleTest {

	@Test
	public void commentsAreListedPostedAndDeletedByTheirAuthor() {
		final TopicMainActivity a = open(ZHANG, "Discussion", TopicMainActivity.class).get();
		final ListView topics = (ListView) a.findViewById(R.id.topic_list);
		waitFor(() -> topics.getAdapter().getCount() > 1);
		View row = topics.getAdapter().getView(0, null, topics);
		assertEquals("How should partners share cloud capacity?", text(row, R.id.topic_title));
		assertEquals("(2)", text(row, R.id.comments_count));
		row.performClick();

		final TopicDetailActivity d = next(a, TopicDetailActivity.class);
		final ListView list = (ListView) d.findViewById(R.id.new_comment_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// newest first; only one's own comments can be deleted
		assertEquals("A shared pool works better.", text(list.getAdapter().getView(0, null, list), R.id.answer_content_tv));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.del_btn).getVisibility());
		assertEquals("Li Na", text(list.getAdapter().getView(1, null, list), R.id.answer_name_tv));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.del_btn).getVisibility());

		EditText box = (EditText) d.findViewById(R.id.embedded_text_editor);
		// The subeva call count is taken before a blank submit, to show that no request is made
		// for it.
		int sent = server.calls("subeva");
		// Spaces and a newline count as empty: a toast is shown and nothing is sent.
		box.setText(" \n ");
		click(d, R.id.send_button);
		assertEquals(d.getString(R.string.topic_comments_be_null), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.calls("subeva"));

		box.setText("Pools need rules.");
		click(d, R.id.send_button);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The new comment appears first, as newest-first ordering requires, under the current
		// user's name.
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("Pools need rules.", text(mine, R.id.answer_content_tv));
		assertEquals("Zhang Wei", text(mine, R.id.answer_name_tv));

		mine.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Rebuilding the topic list from the same intent reloads the count, which is back to 2
		// after the deletion.
		TopicMainActivity again = Robolectric.buildActivity(TopicMainActivity.class, a.getIntent()).setup().get();
		final ListView topics2 = (ListView) again.findViewById(R.id.topic_list);
		waitFor(() -> topics2.getAdapter().getCount() > 1);
		assertEquals("(2)", text(topics2.getAdapter().getView(0, null, topics2), R.id.comments_count));
	}
}
