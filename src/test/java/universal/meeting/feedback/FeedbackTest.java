/*
 * Sends feedback through the feedback module of meeting 12 and checks the stub server's
 * "services_advice" array. Text is trimmed before it is stored, and the screen closes after a
 * short delay. Blank text is refused without adding a record, input is cut at 280 characters, and
 * leaving with text asks first: cancel keeps the screen and confirm closes it.
 */
package universal.meeting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import universal.meeting.R;
import universal.meeting.ServicesTest;
import universal.meeting.desktop.MeetingMainActivity;

public class FeedbackTest extends ServicesTest {

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		FeedbackActivity a = open(ZHANG, "feedback", FeedbackActivity.class).get();
		((EditText) a.findViewById(R.id.et_comment)).setText("  The shuttle at 8:00 was full  ");
		click(a, R.id.btn_publish);
		waitFor(() -> a.getString(R.string.toast_publish_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		JSONArray kept = server.data.getJSONArray("services_advice");
		// The newest record is at the end of the array.
		JSONObject last = kept.getJSONObject(kept.length() - 1);
		assertEquals("13800000001", last.getString("uid"));
		assertEquals("12", last.getString("meeting"));
		assertEquals("The shuttle at 8:00 was full", last.getString("advise"));
		// The screen finishes on its own, after a delay of no more than 800 ms of main-looper
		// time.
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void blankFeedbackIsRefusedLongFeedbackCutAndLeavingWithTextAsksFirst() throws Exception {
		MeetingMainActivity grid = grid(ZHANG, "12");
		FeedbackActivity a = openModule(grid, "feedback", FeedbackActivity.class).get();
		EditText text = (EditText) a.findViewById(R.id.et_comment);
		// Counts the records first, so the refusal can be shown to store nothing.
		int kept = server.data.getJSONArray("services_advice").length();
		// Text made only of spaces and a newline counts as empty.
		text.setText(" \n ");
		click(a, R.id.btn_publish);
		assertEquals(a.getString(R.string.toast_feedback_can_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(kept, server.data.getJSONArray("services_advice").length());
		// With no real text, back closes the screen without asking.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		a = openModule(grid, "feedback", FeedbackActivity.class).get();
		text = (EditText) a.findViewById(R.id.et_comment);
		// Enters 300 characters; the field keeps 280.
		text.setText(new String(new char[300]).replace('\0', 'x'));
		assertEquals(280, text.getText().length());
		// The hint is the format string filled with 280.
		assertEquals(String.format(a.getString(R.string.topic_hint_how_many_more_you_can_input), 280),
				((TextView) a.findViewById(R.id.tv_input_hint)).getText().toString());
		click(a, R.id.nav_back_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.feedback_back_dialog_content), ((TextView) ask.findViewById(R.id.info_title)).getText().toString());
		// Cancel closes the dialog and keeps the screen open.
		ask.findViewById(R.id.bt_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// Back with text asks again, and confirming closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		assertTrue(a.isFinishing());
	}
}
