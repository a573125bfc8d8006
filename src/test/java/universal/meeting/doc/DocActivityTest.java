/*
 * Enters a meeting, binds the download service by hand and opens the documents module, then drives
 * its online and local lists through their rows and title menu. The tests download single
 * documents, cancel one and resume a partial file, download all of them, open downloaded and
 * online files, and delete some and then all downloads through the delete screen. They also check
 * that documents land in a per-meeting folder. Byte content is compared against the stub server's
 * files, and a row counts as downloaded when its action button is INVISIBLE.
 */
package universal.meeting.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.download.DLCenterImp;
import universal.meeting.download.DLLocalCenter;
import universal.meeting.download.DLService;
import universal.meeting.gesture.view.MeetingListActivity;

/** The documents of a meeting: list and download, open, delete. */
public class DocActivityTest extends AppTest {

	private static final String ME = "13800000001";

	/**
	 * Holds the intent that started the delete screen; deleteScreen sets it and back returns the
	 * result against it, so back must follow a deleteScreen call.
	 */
	private Intent mDeleteRequest;

	@Before
	public void noEarlierFiles() {
		// Runs before every test, so no test sees files or records left in the default target
		// folder by another.
		DLLocalCenter.DocDatabaseHelper.delete(new File(DLLocalCenter.DEFAULT_TARGET_DIR));
	}

	@Test
	public void listsDownloadsCancelsResumesAndDownloadsAll() throws Exception {
		DocActivity docs = openDocs("12");
		// the download service outlives the screen: started, not only bound (Robolectric lists a bind among the starts too)
		assertEquals(2, shadowOf(docs).getAllStartedServices().stream().filter(i -> new ComponentName(docs, DLService.class).equals(i.getComponent())).count());
		// Meeting 12 lists five documents, and of the two checked here only the contract draft
		// shows a lock.
		assertEquals(5, list(docs).getCount());
		assertEquals(View.VISIBLE, row(docs, "contract-draft.doc").findViewById(R.id.tv_lock).getVisibility());
		assertEquals(View.GONE, row(docs, "agenda.pdf").findViewById(R.id.tv_lock).getVisibility());

		// one document: progress while it comes, then downloaded, with the server's bytes, and in the local list
		action(docs, "agenda.pdf");
		// The progress bar shows as soon as the download is requested, before any byte arrives.
		assertEquals(View.VISIBLE, row(docs, "agenda.pdf").findViewById(R.id.progress_bar).getVisibility());
		waitFor(() -> stored(docs, "agenda.pdf"));
		// The stored bytes must equal the bytes fetched directly from the stub server for the same
		// id.
		assertArrayEquals(serverFile("d1"), Files.readAllBytes(local("12", "agenda.pdf").toPath()));
		assertEquals("agenda.pdf", ((TextView) localRow(docs, 0).findViewById(R.id.local_tv_name)).getText().toString());

		// cancelled while it asks for the size: it ends without a byte and is not stored
		action(docs, "keynote.ppt");
		// The empty file exists once the download has started and is still asking for the size, so
		// the second tap cancels at that point.
		waitFor(() -> local("12", "keynote.ppt").exists());
		action(docs, "keynote.ppt");
		assertEquals(View.GONE, row(docs, "keynote.ppt").findViewById(R.id.progress_bar).getVisibility());
		DLCenterImp center = DLCenterImp.getInstance(docs);
		// Waits until the download centre no longer holds an item for this document's address,
		// that is, until the cancelled task has ended.
		waitFor(() -> center.getDlItemInfo("http://meeting-server.example/files/doc?id=d2") == null);
		assertFalse(stored(docs, "keynote.ppt"));
		assertEquals(0, local("12", "keynote.ppt").length());
		// a part left from an earlier try is continued from its size
		byte[] part = "part of an earlier try".getBytes("UTF-8");
		// Leaves a 22-byte partial file in place, so the next download should request only the
		// remaining bytes.
		Files.write(local("12", "keynote.ppt").toPath(), part);
		action(docs, "keynote.ppt");
		waitFor(() -> stored(docs, "keynote.ppt"));
		byte[] whole = serverFile("d2");
		byte[] got = Files.readAllBytes(local("12", "keynote.ppt").toPath());
		// For a whole file of N bytes, bytes 0 to 21 must stay the partial file and bytes 22 to
		// N-1 must equal the server's bytes from offset 22, with total length N.
		assertEquals(whole.length, got.length);
		assertArrayEquals(part, Arrays.copyOf(got, part.length));
		assertArrayEquals(Arrays.copyOfRange(whole, part.length, whole.length), Arrays.copyOfRange(got, part.length, got.length));

		// all the others; the empty one fails its size check and is not recorded as downloaded
		menu(docs, 0);
		waitFor(() -> stored(docs, "venue.pdf") && stored(docs, "contract-draft.doc")
				&& row(docs, "minutes.doc").findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
		assertFalse(stored(docs, "minutes.doc"));
		// Four files are stored locally (agenda, keynote, venue and the contract draft); the empty
		// minutes file is not.
		assertEquals(4, local(docs).getCount());
	}

	@Test
	public void opensADownloadedDocumentAndAnOnlineOne() throws Exception {
		DocActivity docs = openDocs("12");
		action(docs, "venue.pdf");
		waitFor(() -> stored(docs, "venue.pdf"));

		// Opening a document that is stored locally from the online list starts ACTION_VIEW on the
		// local file path.
		Intent file = open(docs, list(docs), "venue.pdf");
		assertEquals(Intent.ACTION_VIEW, file.getAction());
		assertEquals(local("12", "venue.pdf").getAbsolutePath(), file.getData().getPath());
		// A document not yet downloaded opens its online viewer address instead.
		Intent online = open(docs, list(docs), "agenda.pdf");
		assertEquals(Intent.ACTION_VIEW, online.getAction());
		assertEquals("http://meeting-server.example/files/docview?id=d1", online.getDataString());
		// The local list opens the same file URI as the online list.
		assertEquals(file.getData(), open(docs, local(docs), "venue.pdf").getData());

		// a record whose file went away is told, not opened
		assertTrue(local("12", "venue.pdf").delete());
		// The record is still listed after its file has been deleted, so this exercises the
		// missing-file branch that shows a toast.
		open(docs, local(docs), "venue.pdf");
		assertEquals(docs.getString(R.string.local_file_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesSomeThenAllDownloadedDocuments() throws Exception {
		DocActivity docs = openDocs("12");
		// Downloads everything first; the wait also needs the failed minutes row, so the downloads
		// have settled before the delete screen opens.
		menu(docs, 0);
		waitFor(() -> local(docs).getCount() == 4 && list(docs).getCount() == 5
				&& row(docs, "minutes.doc").findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);

		DocDeleteActivity del = deleteScreen(docs);
		ListView rows = (ListView) del.findViewById(R.id.lv_list);
		assertEquals(4, rows.getAdapter().getCount());
		String first = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString();
		// Clicking the first row of the delete list selects it before delete is pressed.
		rows.getAdapter().getView(0, null, rows).performClick();
		click(del, R.id.bt_del);
		assertEquals(3, rows.getAdapter().getCount());
		// Deleting removes the file from disk as well as the row.
		assertFalse(local("12", first).exists());
		back(docs, del);
		assertEquals(3, local(docs).getCount());
		// Once its file is gone, the document's row offers the download button again.
		assertEquals(View.VISIBLE, row(docs, first).findViewById(R.id.iv_right_act).getVisibility());

		del = deleteScreen(docs);
		// Select-all followed by delete clears every remaining download.
		click(del, R.id.bt_sel);
		click(del, R.id.bt_del);
		back(docs, del);
		assertEquals(0, local(docs).getCount());
		assertFalse(stored(docs, "venue.pdf"));
	}

	@Test
	public void theNextMeetingsDocumentsAreStoredForThatMeeting() throws Exception {
		// Both meetings are entered from the same meeting list after one login, so only the
		// meeting id changes between the two module screens.
		MeetingListActivity meetings = login(ME, "246810");
		DocActivity first = openDocs(enter(meetings, "12"));
		action(first, "venue.pdf");
		waitFor(() -> stored(first, "venue.pdf"));
		first.finish();
		DocActivity next = openDocs(enter(meetings, "15"));
		// Meeting 15 lists a single document of its own, not meeting 12's.
		assertEquals(1, list(next).getCount());
		action(next, "launch-plan.pdf");
		waitFor(() -> stored(next, "launch-plan.pdf"));
		// The file is stored under meeting 15's folder.
		assertTrue(local("15", "launch-plan.pdf").exists());
	}

	private static DocActivity openDocs(String meeting) {
		return openDocs(enterMeeting(ME, "246810", meeting));
	}

	/** The documents tile of a meeting's module grid, with DLService bound as the device binds it. */
	private static DocActivity openDocs(MeetingMainActivity grid) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		DLService service = Robolectric.setupService(DLService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DLService.class), service.mBinder);
		DocActivity docs = openModule(grid, "universal.meeting.SHOW_DocActivity", DocActivity.class).get();
		// Returns only after the online list has rows, so callers can look up documents by name at
		// once.
		waitFor(() -> list(docs).getCount() > 0);
		return docs;
	}

	private static ListView list(Activity docs) {
		return (ListView) docs.findViewById(R.id.lv_list);
	}

	private static ListView local(Activity docs) {
		return (ListView) docs.findViewById(R.id.local_list);
	}

	/**
	 * Reads the name from a DocItem in the online list or a DocLocalRecordItem in the local list,
	 * and fails with an AssertionError when no row matches.
	 */
	private static int position(Adapter a, String name) {
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			String n = item instanceof DocItem ? ((DocItem) item).mName : ((DocLocalRecordItem) item).mLocalName;
			if (n.equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no document " + name);
	}

	/** The row of a document as the list shows it now. */
	private static View row(Activity docs, String name) {
		ListView lv = list(docs);
		// A null convertView makes the adapter inflate a fresh row from its current data, so
		// repeated calls see state changes.
		return lv.getAdapter().getView(position(lv.getAdapter(), name), null, lv);
	}

	private static View localRow(Activity docs, int position) {
		return local(docs).getAdapter().getView(position, null, local(docs));
	}

	/** Taps the row's download / cancel button. */
	private static void action(Activity docs, String name) {
		row(docs, name).findViewById(R.id.iv_right_act).performClick();
	}

	/** Downloaded: the row offers no download any more. */
	private static boolean stored(Activity docs, String name) {
		// Only INVISIBLE counts as stored; GONE or VISIBLE both mean not stored.
		return row(docs, name).findViewById(R.id.iv_right_act).getVisibility() == View.INVISIBLE;
	}

	private static void menu(Activity docs, int item) {
		click(docs, R.id.tv_title_tag);
		ListView menu = (ListView) docs.findViewById(R.id.lv_title_dropdown);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Opens the title dropdown, requires it to be visible, then clicks the item with a null
		// view and the position used as the id.
		menu.performItemClick(null, item, item);
	}

	private static Intent open(Activity docs, ListView lv, String name) {
		int pos = position(lv.getAdapter(), name);
		// Returns the next started activity, which is null when the click started nothing, as in
		// the missing-file case.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(docs).getNextStartedActivity();
	}

	private DocDeleteActivity deleteScreen(Activity docs) {
		menu(docs, 1);
		ShadowActivity.IntentForResult i = shadowOf(docs).getNextStartedActivityForResult();
		assertEquals(DocDeleteActivity.class.getName(), i.intent.getComponent().getClassName());
		mDeleteRequest = i.intent;
		// Robolectric only records the request, so the delete screen is built by hand from the
		// same intent.
		return Robolectric.buildActivity(DocDeleteActivity.class, i.intent).setup().get();
	}

	/** Back from the delete screen to the list, which hears the result. */
	private void back(Activity docs, DocDeleteActivity del) {
		click(del, R.id.nav_back_btn);
		assertTrue(del.isFinishing());
		// Delivers RESULT_CANCELED with no data, so the list must refresh whatever the result code
		// is.
		shadowOf(docs).receiveResult(mDeleteRequest, Activity.RESULT_CANCELED, null);
	}

	private static File local(String meeting, String name) {
		// The path is the default target folder, the user's phone number, a separator and the
		// meeting id; no separator is added after the folder, so the folder string must already
		// end with one, for example folder + phone + "/12/agenda.pdf".
		return new File(DLLocalCenter.DEFAULT_TARGET_DIR + ME + File.separator + meeting, name);
	}

	private static byte[] serverFile(String id) throws Exception {
		// Reads the stub server's bytes for the id over a plain URL connection; try-with-resources
		// closes the stream.
		try (InputStream in = new URL("http://meeting-server.example/files/doc?id=" + id).openStream()) {
			return stubserver.MeetingServer.readAll(in);
		}
	}
}
