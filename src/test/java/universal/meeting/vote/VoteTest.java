/*
 * Drives the vote module end to end: after entering meeting "12" it loads the vote list, casts one
 * ballot, and checks the result screen and the ballot kept in the server's data. It then reopens
 * list items. The order matters: the list must hold its three votes before it is clicked, and the
 * empty submit is tried before any option is chosen.
 */
package universal.meeting.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;

public class VoteTest extends AppTest {

	/** The vote list; an open vote is cast once (an option is required) and shows its bars; a closed one opens its result. */
	@Test
	public void castAVoteAndSeeTheResult() throws Exception {
		VoteMainActivity main = openModule(enterMeeting("13800000001", "246810", "12"), "universal.meeting.SHOW_VoteMainActivity",
				VoteMainActivity.class).get();
		waitFor(() -> main.voteItems.size() == 3);
		ListView list = (ListView) main.findViewById(R.id.vote_item_list);
		// List positions run one ahead of voteItems (see row - 1 below), so position 1 is the
		// first vote.
		list.performItemClick(null, 1, 0);
		VoteContentActivity content = next(main, VoteContentActivity.class);
		assertEquals("Where should the next summit take place?", text(content.findViewById(R.id.subject_layout), R.id.vote_title));

		// Submitting with no option picked only raises the please_check toast and leaves the
		// screen open.
		click(content, R.id.vote_btn);
		assertEquals(content.getString(R.string.please_check), ShadowToast.getTextOfLatestToast());
		content.rBList.get(0).performClick();
		click(content, R.id.vote_btn);
		// A valid ballot closes the content screen and starts the result screen.
		assertTrue(content.isFinishing());

		VoteResultActivity result = next(content, VoteResultActivity.class);
		waitFor(() -> ((ViewGroup) result.findViewById(R.id.result_list)).getChildCount() == 3);
		assertEquals(result.getString(R.string.vote_succeed), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the bars are filled in 100 ms later
		// After this ballot the vote shows a count of 2.
		assertEquals("2" + result.getString(R.string.vote_num), text(result.findViewById(R.id.subject_layout), R.id.vote_num));
		assertEquals("13800000001 voted for Shanghai", "11", server.data.getJSONArray("social_votes").optJSONObject(0)
				.optJSONObject("ballots").optString("13800000001"));

		// back on the list the voted item opens its result, and so does the closed vote, which stays "Not voted"
		for (int row : new int[] { 1, 3 }) {
			list.performItemClick(null, row, 0);
			VoteResultActivity shown = next(main, VoteResultActivity.class);
			assertEquals(VoteContentActivity.VOTE_ACTION_VIEW, shown.getIntent().getStringExtra(VoteContentActivity.VOTE_ACTION));
			assertEquals(main.voteItems.get(row - 1).opinion_List.size(), ((ViewGroup) shown.findViewById(R.id.result_list)).getChildCount());
			// Unlike the content screen, a result opened from the list stays open.
			assertFalse(shown.isFinishing());
			assertEquals(shown.getString(row == 1 ? R.string.vote_isvoted_str : R.string.vote_unvoted_str),
					text(shown.findViewById(R.id.subject_layout), R.id.vote_status));
		}
	}
}
