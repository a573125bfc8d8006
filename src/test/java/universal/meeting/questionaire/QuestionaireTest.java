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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;

public class QuestionaireTest extends AppTest {

	/** Answered / unanswered suits; a suit is answered (choices and blanks, unfinished refused), sent, and shows answered. */
	@Test
	public void answerAQuestionnaire() throws Exception {
		QuestionaireListActivity suits = openModule(enterMeeting("13800000001", "246810", "12"),
				"universal.meeting.Show_QuestionaireListActivity", QuestionaireListActivity.class).get();
		ListView list = (ListView) suits.findViewById(R.id.list_question);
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
		click(q, R.id.btn_submit);
		assertEquals(q.getString(R.string.questionaire_toast_unfinished), ShadowToast.getTextOfLatestToast());

		option(questions, 0, 1);                         // "Good" finishes question 1, question 2 opens
		View row = questions.getAdapter().getView(1, null, questions);
		option(row, 2);                                  // "Other" asks for a name in its blank
		assertTrue(radio(row, 2).isChecked());
		assertFalse(radio(row, 1).isChecked());
		((EditText) questions.getAdapter().getView(1, null, questions).findViewById(R.id.edit_blank_small)).setText("A friend");
		questions.performItemClick(null, 2, 2);
		((EditText) questions.getAdapter().getView(2, null, questions).findViewById(R.id.edit_blank_big)).setText("More coffee");
		click(q, R.id.btn_submit);
		waitFor(q::isFinishing);
		assertEquals(q.getString(R.string.questionaire_toast_submit_successful), ShadowToast.getTextOfLatestToast());
		org.json.JSONArray sent = server.data.getJSONArray("social_suits").getJSONObject(0).getJSONObject("answers").getJSONArray("13800000001");
		assertEquals("2", sent.getJSONObject(0).getJSONObject("oi").getString("kID"));
		assertEquals("A friend", sent.getJSONObject(1).getJSONArray("bi").getJSONObject(0).getString("qAns"));
		assertEquals("More coffee", sent.getJSONObject(2).getJSONArray("bi").getJSONObject(0).getString("qAns"));

		shadowOf(suits).receiveResult(started, Activity.RESULT_OK, shadowOf(q).getResultIntent());
		assertEquals(suits.getString(R.string.question_suit_status_polled), status(list, 0));
	}

	private static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.suit_status)).getText().toString();
	}

	private static RadioButton radio(View row, int i) {
		return (RadioButton) ((ViewGroup) row.findViewById(R.id.layout_options)).getChildAt(i).findViewById(R.id.opinion_choose);
	}

	private static void option(View row, int i) {
		radio(row, i).performClick();
	}

	private static void option(ListView questions, int position, int i) {
		option(questions.getAdapter().getView(position, null, questions), i);
	}
}
