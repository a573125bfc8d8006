/*
 * Exercises the questionnaire module: the list of questionnaires with their open or answered
 * status, answering and submitting one, and the draft a questionnaire screen leaves under the
 * app's files directory. Each test opens the list, taps a row through questions() and builds
 * Questionaire2Activity from the intent the list asked to start, since Robolectric does not launch
 * it. Several tests edit server.data in place to reshape the second questionnaire. They put it
 * back in a finally block so the edit does not outlast the test.
 */
package universal.meeting.questionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;

public class QuestionaireTest extends AppTest {

	/** Answered / unanswered suits; a suit is answered (choices and blanks, unfinished refused), sent, and shows answered. */
	@Test
	public void answerAQuestionnaire() throws Exception {
		QuestionaireListActivity suits = openModule(enterMeeting("13800000001", "246810", "12"),
				"universal.meeting.Show_QuestionaireListActivity", QuestionaireListActivity.class).get();
		ListView list = (ListView) suits.findViewById(R.id.list_question);
		// Row 0 is still open and row 1 was already answered. Tapping row 1 must therefore only
		// toast and start nothing.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(suits.getString(R.string.question_suit_status_polling), status(list, 0));
		assertEquals(suits.getString(R.string.question_suit_status_polled), status(list, 1));
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(suits.getString(R.string.toast_question_is_commit_before), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(suits).getNextStartedActivity());

		list.getAdapter().getView(0, null, list).performClick();
		Intent started = shadowOf(suits).getNextStartedActivityForResult().intent;
		Questionaire2Activity q = Robolectric.buildActivity(Questionaire2Activity.class, started).setup().get();
		ListView questions = (ListView) q.findViewById(R.id.list_questionaire);
		waitFor(() -> questions.getAdapter().getCount() == 3);
		// Submitting before every question is answered is refused with a toast, and the screen
		// stays open.
		click(q, R.id.btn_submit);
		assertEquals(q.getString(R.string.questionaire_toast_unfinished), ShadowToast.getTextOfLatestToast());

		option(questions, 0, 1);                         // "Good" finishes question 1, question 2 opens
		View row = questions.getAdapter().getView(1, null, questions);
		option(row, 2);                                  // "Other" asks for a name in its blank
		assertTrue(radio(row, 2).isChecked());
		assertFalse(radio(row, 1).isChecked());
		((EditText) questions.getAdapter().getView(1, null, questions).findViewById(R.id.edit_blank_small)).setText("A friend");
		// Clicking position 2 with a null view and id 2 opens the third, free-text question so its
		// big blank can be filled.
		questions.performItemClick(null, 2, 2);
		((EditText) questions.getAdapter().getView(2, null, questions).findViewById(R.id.edit_blank_big)).setText("More coffee");
		click(q, R.id.btn_submit);
		waitFor(q::isFinishing);
		assertEquals(q.getString(R.string.questionaire_toast_submit_successful), ShadowToast.getTextOfLatestToast());
		// The answers are stored under the suit's answers, keyed by the number used to log in.
		// Each entry carries the chosen option's kID under oi and the blank texts under bi. Option
		// index 1 of question 1 is sent as kID "2".
		org.json.JSONArray sent = server.data.getJSONArray("social_suits").getJSONObject(0).getJSONObject("answers").getJSONArray("13800000001");
		assertEquals("2", sent.getJSONObject(0).getJSONObject("oi").getString("kID"));
		assertEquals("A friend", sent.getJSONObject(1).getJSONArray("bi").getJSONObject(0).getString("qAns"));
		assertEquals("More coffee", sent.getJSONObject(2).getJSONArray("bi").getJSONObject(0).getString("qAns"));

		// The status check below depends on this result being handed back to the list by hand.
		shadowOf(suits).receiveResult(started, Activity.RESULT_OK, shadowOf(q).getResultIntent());
		assertEquals(suits.getString(R.string.question_suit_status_polled), status(list, 0));
	}

	/** A draft longer than 10 KB (150 questions): answer one, go back, and it reopens with the answer. */
	@Test
	public void aLongDraftReopens() throws Exception {
		// Index 1 of social_suits is the questionnaire the list shows at position 1.
		JSONObject hotel = server.data.getJSONArray("social_suits").getJSONObject(1);
		JSONArray one = hotel.getJSONArray("questions");
		// The original array is kept in one and replaced by 150 copies of its first question. The
		// finally block restores it.
		hotel.put("questions", new JSONArray());
		try {
			for (int i = 0; i < 150; i++) {
				hotel.getJSONArray("questions").put(one.get(0));
			}
			QuestionaireListActivity suits = suits(grid(LI, "12"));
			ActivityController<Questionaire2Activity> q = questions(suits, 1);
			ListView questions = (ListView) q.get().findViewById(R.id.list_questionaire);
			waitFor(() -> questions.getAdapter().getCount() == 150);
			option(questions, 0, 0);
			// Pausing, stopping and destroying the controller is the path on which the draft is
			// expected to be saved. Reopening the same row then reads it back.
			q.pause().stop().destroy();
			ListView reopened = (ListView) questions(suits, 1).get().findViewById(R.id.list_questionaire);
			// There is no waitFor here: the reopened screen must have all 150 questions right
			// after setup, with the first still marked answered.
			assertEquals(150, reopened.getAdapter().getCount());
			assertEquals(View.VISIBLE, reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.img_question_answered).getVisibility());
		} finally {
			hotel.put("questions", one);
		}
	}

	/** A draft that reads back empty (a write cut short) gives way to the questionnaire from the server. */
	@Test
	public void anUnreadableDraftIsFetchedAgain() throws Exception {
		QuestionaireListActivity suits = suits(grid(LI, "12"));
		ActivityController<Questionaire2Activity> q = questions(suits, 1);
		ListView questions = (ListView) q.get().findViewById(R.id.list_questionaire);
		waitFor(() -> questions.getAdapter().getCount() == 1);
		q.pause().stop().destroy();
		// Opening a FileOutputStream on each draft and closing it without writing truncates the
		// file to zero bytes.
		for (File draft : new File(q.get().getFilesDir(), "questionaire").listFiles()) {
			new FileOutputStream(draft).close();
		}
		ListView reopened = (ListView) questions(suits, 1).get().findViewById(R.id.list_questionaire);
		// The screen still fills with the single question, which must come from the server because
		// the draft holds nothing.
		waitFor(() -> reopened.getAdapter().getCount() == 1);
	}

	/** A draft of a questionnaire changed since it was opened is dropped, however often the list was loaded since. */
	@Test
	public void aChangedQuestionnaireDropsTheDraft() throws Exception {
		JSONObject hotel = server.data.getJSONArray("social_suits").getJSONObject(1);
		MeetingMainActivity grid = grid(LI, "12");
		ActivityController<Questionaire2Activity> q = questions(suits(grid), 1);
		ListView questions = (ListView) q.get().findViewById(R.id.list_questionaire);
		waitFor(() -> questions.getAdapter().getCount() == 1);
		option(questions, 0, 0);
		q.pause().stop().destroy();
		// Appending a copy of the first question and raising updatetimemillis by one makes the
		// questionnaire differ from the one-question draft saved above.
		hotel.getJSONArray("questions").put(hotel.getJSONArray("questions").get(0));    // the organisers add a question
		hotel.put("updatetimemillis", hotel.getLong("updatetimemillis") + 1);
		try {
			// The list is loaded once more before reopening, so dropping the draft must not depend
			// on the first load after the change.
			suits(grid);
			ListView fresh = (ListView) questions(suits(grid), 1).get().findViewById(R.id.list_questionaire);
			waitFor(() -> fresh.getAdapter().getCount() > 0);
			// Two questions show that the server's version was used and not the one-question
			// draft.
			assertEquals(2, fresh.getAdapter().getCount());
		} finally {
			// Both edits are undone, so the questionnaire is back to one question and its old
			// timestamp.
			hotel.getJSONArray("questions").remove(1);
			hotel.put("updatetimemillis", hotel.getLong("updatetimemillis") - 1);
		}
	}

	/** The text typed for "Other" is not sent when another option is chosen after it. */
	@Test
	public void anAbandonedOthersTextIsNotSent() throws Exception {
		Questionaire2Activity q = questions(suits(grid(LI, "12")), 0).get();
		ListView questions = (ListView) q.findViewById(R.id.list_questionaire);
		waitFor(() -> questions.getAdapter().getCount() == 3);
		option(questions, 0, 1);
		option(questions, 1, 2);                                                       // "Other", named
		((EditText) questions.getAdapter().getView(1, null, questions).findViewById(R.id.edit_blank_small)).setText("A friend");
		// Question 2 switches from option 2 to option 0 after its blank was named. The entry sent
		// below must then carry kID "1" and an empty blank.
		option(questions, 1, 0);                                                       // then "Colleagues"
		((EditText) questions.getAdapter().getView(2, null, questions).findViewById(R.id.edit_blank_big)).setText("More coffee");
		click(q, R.id.btn_submit);
		waitFor(q::isFinishing);
		JSONArray sent = server.data.getJSONArray("social_suits").getJSONObject(0).getJSONObject("answers").getJSONArray(LI);
		assertEquals("1", sent.getJSONObject(1).getJSONObject("oi").getString("kID"));
		assertEquals("", sent.getJSONObject(1).getJSONArray("bi").getJSONObject(0).getString("qAns"));
	}

	/** The module's list of questionnaires, loaded. */
	private static QuestionaireListActivity suits(MeetingMainActivity grid) {
		QuestionaireListActivity suits = openModule(grid, "universal.meeting.Show_QuestionaireListActivity", QuestionaireListActivity.class).get();
		ListView list = (ListView) suits.findViewById(R.id.list_question);
		// Waiting for both questionnaires lets callers tap rows at fixed positions.
		waitFor(() -> list.getAdapter().getCount() == 2);
		return suits;
	}

	/** Taps a questionnaire of the list: its screen, created and shown. */
	private static ActivityController<Questionaire2Activity> questions(QuestionaireListActivity suits, int position) {
		ListView list = (ListView) suits.findViewById(R.id.list_question);
		list.getAdapter().getView(position, null, list).performClick();
		// setup() runs create, start and resume, so the returned controller can later be paused,
		// stopped and destroyed by the caller.
		return Robolectric.buildActivity(Questionaire2Activity.class, shadowOf(suits).getNextStartedActivityForResult().intent).setup();
	}

	private static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.suit_status)).getText().toString();
	}

	private static RadioButton radio(View row, int i) {
		// Each option is a child of layout_options holding its own opinion_choose radio button,
		// and i is the option's index in that layout.
		return (RadioButton) ((ViewGroup) row.findViewById(R.id.layout_options)).getChildAt(i).findViewById(R.id.opinion_choose);
	}

	private static void option(View row, int i) {
		radio(row, i).performClick();
	}

	private static void option(ListView questions, int position, int i) {
		// A fresh view is asked of the adapter for every click, instead of reusing one inflated
		// earlier.
		option(questions.getAdapter().getView(position, null, questions), i);
	}
}
