package universal.meeting.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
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
import universal.meeting.agenda.ModuleTest;
import universal.meeting.agenda.SubjectDetailActivity;

public class SlidesTest extends ModuleTest {

	@Test
	public void aTopicsSlidesWithTheirCommentsPostedAndDeletedByTheirAuthor() {
		grid(ZHANG);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtra("topic_info", "501");
		final SubjectDetailActivity topic = Robolectric.buildActivity(SubjectDetailActivity.class, i).setup().get();
		waitFor(() -> topic.findViewById(R.id.frame_show_ppt).getVisibility() == View.VISIBLE);
		click(topic, R.id.frame_action_show_ppt);

		final ShowPPTActivity ppt = next(topic, ShowPPTActivity.class);
		final Gallery pages = (Gallery) ppt.findViewById(R.id.gl_main_show);
		waitFor(() -> pages.getCount() == 3);
		// the first page's picture replaces the placeholder once fetched; the presenter is offered the sync
		waitFor(() -> shadowOf(((ImageView) pages.getSelectedView()).getDrawable()).getCreatedFromResId() != R.drawable.agenda_ppt_default);
		assertEquals(View.VISIBLE, ppt.findViewById(R.id.btn_sync_doc).getVisibility());
		assertEquals("1", text(ppt.getWindow().getDecorView(), R.id.comments_number_1));

		click(ppt, R.id.slider_up);
		final ListView comments = (ListView) ppt.findViewById(R.id.comment_list);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		View hers = comments.getAdapter().getView(0, null, comments);
		assertEquals("Li Na", ((TextView) hers.findViewById(R.id.comment_list_item_name)).getText().toString());
		assertEquals(View.GONE, hers.findViewById(R.id.comment_list_item_del_btn).getVisibility());

		click(ppt, R.id.comment_btn);
		ShadowActivity.IntentForResult req = shadowOf(ppt).getNextStartedActivityForResult();
		final PPTCommentActivity write = Robolectric.buildActivity(PPTCommentActivity.class, req.intent).setup().get();
		((EditText) write.findViewById(R.id.et_content)).setText("Which regions first?");
		click(write, R.id.rd_public);
		click(write, R.id.btn_publish);
		waitFor(() -> write.getString(R.string.doc_toast_publish_comment_success).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(write.isFinishing());
		shadowOf(ppt).receiveResult(req.intent, shadowOf(write).getResultCode(), null);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("2", text(ppt.getWindow().getDecorView(), R.id.comments_number_2));
		View mine = comments.getAdapter().getView(1, null, comments);
		assertEquals(ppt.getString(R.string.doc_comment_list_item_name_self) + "(" + ppt.getString(R.string.doc_comment_public) + ")",
				((TextView) mine.findViewById(R.id.comment_list_item_name)).getText().toString());
		mine.findViewById(R.id.comment_list_item_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 1);
		click(ppt, R.id.refresh_btn);
		waitFor(() -> ppt.findViewById(R.id.comment_layout_loading).getVisibility() == View.GONE);
		assertEquals(1, comments.getAdapter().getCount());

		click(ppt, R.id.bt_next);
		waitFor(() -> pages.getSelectedItemPosition() == 1 && ppt.findViewById(R.id.comment_no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals("0", text(ppt.getWindow().getDecorView(), R.id.comments_number_2));
	}

	@Test
	public void aFollowerIsToldWhenThePresenterIsNotShowingTheDocument() {
		grid(LI);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowPPTActivity.class)
				.putExtra("ppt_url", "http://meeting-server.example/api/docpages?docid=7");
		final ShowPPTActivity ppt = Robolectric.buildActivity(ShowPPTActivity.class, i).setup().get();
		waitFor(() -> ((Gallery) ppt.findViewById(R.id.gl_main_show)).getCount() == 3);
		// her private comment counts for her only
		assertEquals("2", text(ppt.getWindow().getDecorView(), R.id.comments_number_1));
		click(ppt, R.id.btn_sync_doc);
		waitFor(() -> ppt.getString(R.string.toast_fail_sync_doc_in_start_as_no_sync).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ppt.getString(R.string.tv_sync_doc), text(ppt.getWindow().getDecorView(), R.id.tv_sync_doc));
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
	public void theGalleryShowsEachPictureAndTurnsPages() {
		String[] urls = { "http://meeting-server.example/files/slide?doc=7&page=1", "http://meeting-server.example/files/slide?doc=7&page=2" };
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class).putExtra("image_urls", urls).putExtra("start_index", 1);
		ImageGalleryActivity g = Robolectric.buildActivity(ImageGalleryActivity.class, i).setup().get();
		final Gallery main = (Gallery) g.findViewById(R.id.gl_main_show);
		assertEquals(1, main.getSelectedItemPosition());
		waitFor(() -> shadowOf(((ImageView) main.getSelectedView()).getDrawable()).getCreatedFromResId() != R.drawable.agenda_ppt_default);
		click(g, R.id.bt_last);
		waitFor(() -> main.getSelectedItemPosition() == 0 && ((Gallery) g.findViewById(R.id.gl_switcher)).getSelectedItemPosition() == 0);
	}
}
