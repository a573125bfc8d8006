/*
 * Drives the questions module from start to finish under Robolectric. It opens the topic list,
 * taps the first topic into its detail screen and replies to the one existing question through the
 * comment-submitting screen. It then deletes that reply and reopens the list. The steps only hold
 * in this order, because each screen is built from the intent or result the previous one leaves
 * behind. The detail list's count goes from 1 to 2 and back to 1 as the shared data changes.
 */
package universal.meeting.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import universal.meeting.R;
import universal.meeting.agenda.ModuleTest;
import universal.meeting.topic.SubmitCommentsActivity;

public class QuestionTest extends ModuleTest {

	@Test
	public void aQuestionIsAskedInReplyListedAndDeletedByItsAuthor() {
		QuestionMainActivity a = open(ZHANG, "Questions", QuestionMainActivity.class).get();
		final ListView topics = (ListView) a.findViewById(R.id.topic_list);
		// Loading is asynchronous, so the adapter is polled until all three topics have arrived,
		// before any row is inflated.
		waitFor(() -> topics.getAdapter().getCount() == 3);
		View row = topics.getAdapter().getView(0, null, topics);
		assertEquals("云计算的下一个十年", text(row, R.id.topic_title));
		assertEquals("Questions: 1", text(row, R.id.comments_count));
		row.performClick();

		final QuestionDetailActivity d = next(a, QuestionDetailActivity.class);
		final ListView list = (ListView) d.findViewById(R.id.new_comment_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View hers = list.getAdapter().getView(0, null, list);
		// The existing question's delete button is hidden, while the reply posted later in this
		// test shows one.
		assertEquals(View.GONE, hers.findViewById(R.id.del_btn).getVisibility());
		hers.findViewById(R.id.reply_btn).performClick();

		// Robolectric does not launch the reply screen itself. The test builds it from the intent
		// the detail screen asked to start, then hands the result back with receiveResult.
		ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		final SubmitCommentsActivity reply = Robolectric.buildActivity(SubmitCommentsActivity.class, req.intent).setup().get();
		EditText box = (EditText) reply.findViewById(R.id.et_comment);
		assertEquals("//@Li Na:How do partners share spare capacity?", box.getText().toString());
		box.getText().insert(0, "And at what price? ");
		click(reply, R.id.btn_publish);
		waitFor(reply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// The detail list is expected to refresh once this RESULT_OK arrives. Without it the count
		// would still be 1.
		shadowOf(d).receiveResult(req.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View mine = list.getAdapter().getView(0, null, list);
		assertTrue(text(mine, R.id.answer_content_tv).startsWith("And at what price? //@Li Na:"));

		mine.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		QuestionMainActivity again = Robolectric.buildActivity(QuestionMainActivity.class, a.getIntent()).setup().get();
		final ListView topics2 = (ListView) again.findViewById(R.id.topic_list);
		waitFor(() -> topics2.getAdapter().getCount() == 3);
		// The list is rebuilt from the same intent, so the count matching the start shows that the
		// deletion reached the stored data and not only the screen.
		assertEquals("Questions: 1", text(topics2.getAdapter().getView(0, null, topics2), R.id.comments_count));
	}
}
