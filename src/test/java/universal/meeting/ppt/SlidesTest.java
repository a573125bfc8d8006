/*
 * Exercises the slide viewer reached from an agenda topic and the picture gallery reached from an
 * exhibition product. The slides helper walks agenda, day, topic and its show-slides action, so
 * both slide tests start on the same three-page document as different users. The presenter sees
 * the sync button and can post and delete comments; a follower's sync attempt is refused with a
 * toast. Comments are written in PPTCommentActivity, built from the intent the viewer started for
 * a result, and its result code is handed back by the test. SelectionChanges makes spinner
 * selection report changes only, for screens where two galleries follow each other.
 */
package universal.meeting.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

import universal.meeting.R;
import universal.meeting.agenda.AgendaMainActivity;
import universal.meeting.agenda.AgendaSingleDayActivity;
import universal.meeting.agenda.ModuleTest;
import universal.meeting.agenda.SubjectDetailActivity;
import universal.meeting.exhibition.ExhibitionMainActivity;
import universal.meeting.exhibition.ProductDetailActivity;

public class SlidesTest extends ModuleTest {

	/** The agenda of May 10, the cloud talk's detail and its show-slides button: the talk's slides. */
	private ShowPPTActivity slides(String uid) {
		AgendaSingleDayActivity day = day(open(uid, "Agenda", AgendaMainActivity.class).get(), "2030-05-10");
		ListView topics = (ListView) day.findViewById(R.id.lv_topics);
		// Row 1 of the day's topic list is the topic with slides. The row is clicked as the
		// adapter builds it.
		topics.getAdapter().getView(1, null, topics).performClick();
		final SubjectDetailActivity topic = next(day, SubjectDetailActivity.class);
		// The show-slides frame becomes visible only once the topic details have loaded, so the
		// action is tapped after that.
		waitFor(() -> topic.findViewById(R.id.frame_show_ppt).getVisibility() == View.VISIBLE);
		click(topic, R.id.frame_action_show_ppt);
		return next(topic, ShowPPTActivity.class);
	}

	@Test
	public void aTopicsSlidesWithTheirCommentsPostedAndDeletedByTheirAuthor() {
		final ShowPPTActivity ppt = slides(ZHANG);
		final Gallery pages = (Gallery) ppt.findViewById(R.id.gl_main_show);
		waitFor(() -> pages.getCount() == 3);
		// the first page's picture replaces the placeholder once fetched; the presenter is offered the sync
		waitFor(() -> shadowOf(((ImageView) pages.getSelectedView()).getDrawable()).getCreatedFromResId() != R.drawable.agenda_ppt_default);
		assertEquals(View.VISIBLE, ppt.findViewById(R.id.btn_sync_doc).getVisibility());
		assertEquals("1", text(ppt, R.id.comments_number_1));

		click(ppt, R.id.slider_up);
		final ListView comments = (ListView) ppt.findViewById(R.id.comment_list);
		// Opening the comment panel loads the page's comments. The one existing comment was
		// written by another user, so its delete button is hidden.
		waitFor(() -> comments.getAdapter().getCount() == 1);
		View hers = comments.getAdapter().getView(0, null, comments);
		assertEquals("Li Na", ((TextView) hers.findViewById(R.id.comment_list_item_name)).getText().toString());
		assertEquals(View.GONE, hers.findViewById(R.id.comment_list_item_del_btn).getVisibility());

		for (String posted : new String[] { "Which regions first?", "And when?" }) {
			// Each pass posts one public comment and waits for the list to grow by one from its
			// size before the pass.
			final int before = comments.getAdapter().getCount();
			// Resetting toasts first ensures the success toast waited on below comes from this
			// post, not an earlier one.
			ShadowToast.reset();
			click(ppt, R.id.comment_btn);
			ShadowActivity.IntentForResult req = shadowOf(ppt).getNextStartedActivityForResult();
			// Robolectric records the start but does not create the comment screen, so it is built
			// from the recorded intent and set up here.
			final PPTCommentActivity write = Robolectric.buildActivity(PPTCommentActivity.class, req.intent).setup().get();
			((EditText) write.findViewById(R.id.et_content)).setText(posted);
			click(write, R.id.rd_public);
			click(write, R.id.btn_publish);
			waitFor(() -> write.getString(R.string.doc_toast_publish_comment_success).equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertTrue(write.isFinishing());
			// Half a second of looper time lets the comment screen finish. Its result code is then
			// delivered to the viewer with no data, as a returning activity's result would be.
			shadowOf(ppt).receiveResult(req.intent, shadowOf(write).getResultCode(), null);
			waitFor(() -> comments.getAdapter().getCount() == before + 1);
		}
		// 1 existing comment + 2 posted = 3.
		assertEquals("3", text(ppt, R.id.comments_number_2));
		View mine = comments.getAdapter().getView(1, null, comments);
		// The user's own comment is named with the self label followed by the public label in
		// brackets.
		assertEquals(ppt.getString(R.string.doc_comment_list_item_name_self) + "(" + ppt.getString(R.string.doc_comment_public) + ")",
				((TextView) mine.findViewById(R.id.comment_list_item_name)).getText().toString());
		mine.findViewById(R.id.comment_list_item_del_btn).performClick();
		// Confirming the dialog deletes row 1, the first posted comment, leaving 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		// the deleted comment's row is gone from the list shown
		assertEquals("And when?", ((TextView) comments.getChildAt(1).findViewById(R.id.comment_list_item_content)).getText().toString());
		click(ppt, R.id.refresh_btn);
		waitFor(() -> ppt.findViewById(R.id.comment_layout_loading).getVisibility() == View.GONE);
		// The refresh reloads from the server and still finds 2 comments, so the delete reached
		// the server.
		assertEquals(2, comments.getAdapter().getCount());

		click(ppt, R.id.bt_next);
		// Page two has no comments: the no-data layout shows and its count reads 0.
		waitFor(() -> pages.getSelectedItemPosition() == 1 && ppt.findViewById(R.id.comment_no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals("0", text(ppt, R.id.comments_number_2));
	}

	@Test
	public void aFollowerIsToldWhenThePresenterIsNotShowingTheDocument() {
		final ShowPPTActivity ppt = slides(LI);
		waitFor(() -> ((Gallery) ppt.findViewById(R.id.gl_main_show)).getCount() == 3);
		// her private comment counts for her only
		assertEquals("2", text(ppt, R.id.comments_number_1));
		click(ppt, R.id.btn_sync_doc);
		waitFor(() -> ppt.getString(R.string.toast_fail_sync_doc_in_start_as_no_sync).equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the sync label as it was.
		assertEquals(ppt.getString(R.string.tv_sync_doc), text(ppt, R.id.tv_sync_doc));
	}

	/**
	 * Robolectric's spinner shadow tells the listener of every setSelection, even of the item already selected, so two
	 * galleries that follow each other would call each other for ever; a device tells the listener of changes only.
	 */
	@Implements(AbsSpinner.class)
	public static class SelectionChanges extends ShadowAbsSpinner {
		@RealObject
		private AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			// Runs AbsSpinner's own setSelection through the reflector, bypassing
			// ShadowAbsSpinner's version that notifies the listener on every call.
			reflector(Spinner.class, real).setSelection(position);
		}

		@ForType(AbsSpinner.class)
		interface Spinner {
			@Direct
			void setSelection(int position);
		}
	}

	@Test
	@Config(shadows = SelectionChanges.class)
	public void aProductsPicturesShowFromTheTappedOneAndTurn() {
		ExhibitionMainActivity ex = open(ZHANG, "universal.meeting.Show_ExhibitionMainActivity", ExhibitionMainActivity.class).get();
		ListView products = (ListView) ex.findViewById(R.id.product_list1);
		waitFor(() -> products.getAdapter().getCount() > 0);
		products.performItemClick(products.getAdapter().getView(0, null, products), 1, 0);
		ProductDetailActivity detail = next(ex, ProductDetailActivity.class);
		Gallery pictures = (Gallery) detail.findViewById(R.id.product_img_gallery);
		waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 3);
		// Tapping picture 1 of 3 opens the gallery screen on that same picture, as the next
		// assertion shows.
		pictures.performItemClick(null, 1, 1);

		ImageGalleryActivity g = next(detail, ImageGalleryActivity.class);
		final Gallery main = (Gallery) g.findViewById(R.id.gl_main_show);
		assertEquals(1, main.getSelectedItemPosition());
		waitFor(() -> shadowOf(((ImageView) main.getSelectedView()).getDrawable()).getCreatedFromResId() != R.drawable.agenda_ppt_default);
		click(g, R.id.bt_last);
		// Going back one page moves both the main gallery and the switcher strip to 0. Without
		// SelectionChanges, the two galleries would keep selecting each other.
		waitFor(() -> main.getSelectedItemPosition() == 0 && ((Gallery) g.findViewById(R.id.gl_switcher)).getSelectedItemPosition() == 0);
	}
}
