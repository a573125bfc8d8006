/*
 * Exercises the wall module by driving its adapters and dialogs directly: each test enters meeting
 * "12", opens the wall, waits on AutoListAdapter counts as pages arrive, and taps rows by building
 * their views with getView. All tests share one server. The second test renames its user LI and
 * restores the name in a finally block, so later tests still see Li Na. The third test hands a
 * picked photo to the app through the Gallery provider below and checks the size the server
 * stored.
 */
package universal.meeting.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.view.AutoListAdapter;
import universal.meeting.view.AutoListView;

public class WeiboTest extends AppTest {

	private static final String WEIBO = "universal.meeting.Show_WeiboActivity";

	/** The wall in pages with thumbnails; a post with its comments; comment, delete it and one's post; my posts and comments. */
	@Test
	public void theWallItsPostsAndComments() {
		WeiboMainActivity wall = openModule(enterMeeting("13800000001", "246810", "12"), WEIBO, WeiboMainActivity.class).get();
		AutoListView list = (AutoListView) wall.findViewById(R.id.weibo_list);
		AutoListAdapter posts = (AutoListAdapter) list.getAdapter();
		// The first page brings ten posts; page 2 is then requested directly through the adapter.
		waitFor(() -> posts.getCount() == 10);
		posts.onLoadRequested(2);
		// Page 2 has arrived once the last row is post 1.
		waitFor(() -> posts.getCount() > 10 && ((WeiboItem) posts.getItem(posts.getCount() - 1)).wid == 1);
		int photo = posts.getCount() - 2;                                   // Zhang Wei's photo of the hall
		// Each poll builds a fresh row view (no convertView), so it sees the thumbnail once its
		// image has loaded.
		waitFor(() -> posts.getView(photo, null, list).findViewById(R.id.iv_picture).getVisibility() == View.VISIBLE);

		posts.getView(photo, null, list).performClick();
		WeiboDetailActivity detail = next(wall, WeiboDetailActivity.class);
		AutoListView commentList = (AutoListView) detail.findViewById(R.id.weibo_comment_list);
		AutoListAdapter comments = (AutoListAdapter) commentList.getAdapter();
		waitFor(() -> comments.getCount() == 3);                            // the post, the count, Li Na's comment
		((EditText) detail.findViewById(R.id.embedded_text_editor)).setText("Taken from the balcony");
		click(detail, R.id.send_button);
		// Rows 0 and 1 are the post and the count, so the new comment lands at position 2 and the
		// count becomes 4.
		waitFor(() -> comments.getCount() == 4 && ((WeiboCommentItem) comments.getItem(2)).content.equals("Taken from the balcony"));
		// Tapping one's own comment offers a delete dialog; bt_ok confirms it and the list drops
		// back to 3.
		comments.getView(2, null, commentList).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> comments.getCount() == 3);
		// Deleting the post is also confirmed in a dialog, after which the detail screen finishes.
		click(detail, R.id.delete_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		waitFor(detail::isFinishing);
		assertEquals(detail.getString(R.string.toast_delete_weibo_success), ShadowToast.getTextOfLatestToast());

		// The title opens the type list; its position 1 leads to the user's own posts.
		click(wall, R.id.title_type_area);
		((ListView) wall.findViewById(R.id.weibo_type_list)).performItemClick(null, 1, 1);
		MyWeiboActivity my = next(wall, MyWeiboActivity.class);
		AutoListAdapter mine = (AutoListAdapter) ((AutoListView) my.findViewById(R.id.my_weibo_list)).getAdapter();
		waitFor(() -> mine.getCount() > 0);
		for (int i = 0; i < mine.getCount(); i++) {
			assertEquals("Zhang Wei", ((WeiboItem) mine.getItem(i)).name);
		}
		click(my, R.id.tv_right);
		AutoListView myComments = (AutoListView) my.findViewById(R.id.my_comment_list);
		waitFor(() -> myComments.getAdapter().getCount() == 2);            // on Li Na's posts 3 and 1
		// Position 1 is the comment on post 3, as the assertion below checks.
		myComments.performItemClick(null, 1, 1);
		// The detail screen starts asynchronously, so the test waits for it before reading the
		// post it was given as the "_wei_k" extra.
		waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
		assertEquals(3, ((WeiboItem) next(my, WeiboDetailActivity.class).getIntent().getParcelableExtra("_wei_k")).wid);
	}

	/** Li Na, named Zhang Wei too, may delete her own post, not Zhang Wei's post nor his comment on hers. */
	@Test
	public void aNamesakeMayNotDelete() throws Exception {
		// The server keeps this user across tests, so the name is put back in finally even when an
		// assertion fails.
		server.user(LI).put("name", "Zhang Wei");
		try {
			WeiboMainActivity wall = openModule(grid(LI, "12"), WEIBO, WeiboMainActivity.class).get();
			AutoListView list = (AutoListView) wall.findViewById(R.id.weibo_list);
			AutoListAdapter posts = (AutoListAdapter) list.getAdapter();
			waitFor(() -> posts.getCount() >= 10);
			posts.onLoadRequested(2);
			// Both pages are loaded so the search below can find post 3 as well as post 12; its
			// while loop has no bound and relies on both being present.
			waitFor(() -> ((WeiboItem) posts.getItem(posts.getCount() - 1)).wid == 1);
			WeiboDetailActivity detail = null;
			for (int wid : new int[] { 12, 3 }) {                             // his post; hers with his comment
				int row = 0;
				while (((WeiboItem) posts.getItem(row)).wid != wid) {
					row++;
				}
				posts.getView(row, null, list).performClick();
				detail = next(wall, WeiboDetailActivity.class);
				// With the names equal, the delete button shows only on her own post 3, so
				// ownership is not judged by name.
				assertEquals(wid == 3 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.delete_button).getVisibility());
			}
			AutoListView commentList = (AutoListView) detail.findViewById(R.id.weibo_comment_list);
			waitFor(() -> commentList.getAdapter().getCount() == 3);            // her post, the count, his comment
			// The latest dialog is taken before the tap; finding the same one afterwards shows
			// that tapping his comment opened no delete dialog.
			Dialog shown = ShadowDialog.getLatestDialog();
			commentList.getAdapter().getView(2, null, commentList).performClick();
			assertSame(shown, ShadowDialog.getLatestDialog());
		} finally {
			server.user(LI).put("name", "Li Na");
		}
	}

	/** A post needs text (cut at 140 characters) or a picture; a large photo is scaled, sent multipart and shows on the wall. */
	@Test
	public void publishAPostWithAPhoto() throws Exception {
		WeiboMainActivity wall = openModule(enterMeeting("13800000001", "246810", "12"), WEIBO, WeiboMainActivity.class).get();
		click(wall, R.id.publish_btn);
		WeiboPublishActivity publish = next(wall, WeiboPublishActivity.class);
		click(publish, R.id.btn_publish);
		assertEquals(publish.getString(R.string.toast_weibo_can_not_empty), ShadowToast.getTextOfLatestToast());
		EditText text = (EditText) publish.findViewById(R.id.et_weibo_content);
		// new char[150] holds 150 '\0' characters, turned into 150 'x' to check the cut at 140.
		text.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, text.length());
		text.setText("The stage from row ten");

		Gallery.photo = new File(publish.getCacheDir(), "stage.jpg");
		// A blank 2048 × 1536 JPEG, large enough that the app must scale it.
		ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.photo);
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(publish, R.id.btn_select_pic);
		// Answers the picker the app started with the URI of row 7, the one row Gallery holds.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFor(() -> publish.findViewById(R.id.iv_weibo_picture).getVisibility() == View.VISIBLE);
		click(publish, R.id.btn_publish);
		waitFor(() -> publish.getString(R.string.toast_publish_weibo_success).equals(ShadowToast.getTextOfLatestToast()));
		// Runs a second of main-looper work, after which the publish screen must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(publish.isFinishing());

		// Returning RESULT_OK to the wall must bring the new post to the top of the list.
		shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AutoListAdapter posts = (AutoListAdapter) ((AutoListView) wall.findViewById(R.id.weibo_list)).getAdapter();
		waitFor(() -> posts.getCount() > 0 && ((WeiboItem) posts.getItem(0)).content.equals("The stage from row ten"));
		BufferedImage sent = ImageIO.read(new URL(((WeiboItem) posts.getItem(0)).picUrl));
		// 2048 × 1536 arrives as 1024 × 768: both sides are halved, keeping the 4:3 shape.
		assertEquals(1024, sent.getWidth());
		assertEquals(768, sent.getHeight());
	}

	/** The phone's media store, holding the one photo the user picks. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets the file here
		 * before the picker is answered.
		 */
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI, projection and selection are ignored: every query gets the same single row
			// with id 7, the photo's path and orientation 0.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "orientation" });
			c.addRow(new Object[] { 7, photo.getAbsolutePath(), 0 });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update change nothing and report nothing changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
