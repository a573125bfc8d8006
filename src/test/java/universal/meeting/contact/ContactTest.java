/*
 * Tests the guests module: each meeting's guest directory and how its stored version is reused,
 * the organization filter, and search by name, pinyin and keypad digits. It also covers a guest's
 * detail with its call, text, mail and export actions, and the multi-select screens for group
 * texts and export. open logs in once per test, enters a meeting, taps its Guests tile, then waits
 * on the directory view's download and parse tasks and its query cursor. names and highlighted
 * read row texts and the span-marked part of a match, and selectedPanel opens a select screen's
 * panel of chosen guests.
 */
package universal.meeting.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.agenda.SubjectDetailActivity;
import universal.meeting.gesture.view.MeetingListActivity;

/** The guests module: directory, organization filter, search, guest detail, multi-select. */
public class ContactTest extends AppTest {

	/**
	 * Holds the meeting list from the first login in a test, so later opens enter another meeting
	 * without logging in again. JUnit makes a new instance for each test method, so each test logs
	 * in once.
	 */
	private MeetingListActivity mMeetings;

	/** Taps the meeting in the meeting list, then the Guests tile of its grid; waits until the directory is listed. */
	private ContactMainActivity open(String meeting) {
		if (mMeetings == null) {
			mMeetings = login("13800000001", "246810");
		}
		final ContactMainActivity a = openModule(enter(mMeetings, meeting), "Guests", ContactMainActivity.class).get();
		final EnterpriseContainerView v = a.mEnterpriseView;
		// Loading is done when the download task has finished, the parse task either never started
		// or has finished, and the directory has a cursor to list.
		waitFor(() -> ((AsyncTask<?, ?, ?>) v.mDownloadContactsTask).getStatus() == AsyncTask.Status.FINISHED
				&& (v.mContactDataServerParesTask == null || v.mContactDataServerParesTask.getStatus() == AsyncTask.Status.FINISHED)
				&& v.mQueryCursor != null);
		return a;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built anew from the adapter and its name field is read, in adapter
			// order.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	/** Taps the count button of a select screen; the names its panel of selected guests lists. */
	private List<String> selectedPanel(Activity a) {
		click(a, R.id.selected_list_btn);
		return names((ListView) a.findViewById(R.id.selected_list_view));
	}

	private static String highlighted(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		StringBuilder sb = new StringBuilder();
		// Every ForegroundColorSpan counts, joined without a separator in getSpans order.
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
			sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
		}
		return sb.toString();
	}

	@Test
	public void directoryListsEachMeetingsGuestsByWeight() throws Exception {
		ContactMainActivity a = open("12");
		// Meeting 12's four guests, in the order the directory lists them.
		assertEquals("[张伟, 李娜, 王芳, 陈长江]", names((ListView) a.findViewById(R.id.user_list)).toString());
		assertEquals("华信科技", ((TextView) ((ListView) a.findViewById(R.id.user_list)).getAdapter().getView(0, null, null)
				.findViewById(R.id.company)).getText().toString());

		a = open("15");
		assertEquals("[张伟, 刘洋, 赵敏]", names((ListView) a.findViewById(R.id.user_list)).toString());

		// meeting 12's version is stored: nothing is fetched again, and its guests (the one shared with 15 too) are kept
		a = open("12");
		// Reopening meeting 12 after 15 creates no parse task, so its stored data is listed as it
		// was.
		assertNull(a.mEnterpriseView.mContactDataServerParesTask);
		assertEquals("[张伟, 李娜, 王芳, 陈长江]", names((ListView) a.findViewById(R.id.user_list)).toString());

		// a new version whose added guest has no priority yet cannot be read: the stored guests are kept
		JSONObject m12 = server.data.getJSONObject("contact_meetings").getJSONObject("12");
		// Version 4 differs from the one stored. The added guest's null priority makes the new
		// data unreadable, and the directory keeps the stored list.
		m12.put("version", 4).getJSONArray("guests").put(new JSONObject().put("guestid", 1005).put("name", "周强").put("priority", JSONObject.NULL));
		try {
			a = open("12");
			assertEquals("[张伟, 李娜, 王芳, 陈长江]", names((ListView) a.findViewById(R.id.user_list)).toString());
		} finally {
			// Restores version 3 and the four original guests; the guest appended above sits at
			// index 4.
			m12.put("version", 3).getJSONArray("guests").remove(4);
		}
	}

	@Test
	public void organizationFilterNarrowsTheList() {
		ContactMainActivity a = open("12");
		click(a, R.id.title_action_btn);
		// The organization list is started for a result, so it is built from that request's intent
		// and its result can be routed back.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		EnterpriseChildOrganListActivity organs = Robolectric.buildActivity(EnterpriseChildOrganListActivity.class, req.intent).setup().get();
		ListView list = (ListView) organs.findViewById(R.id.organ_list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 of the three organizations is picked, and picking finishes the list screen.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertTrue(organs.isFinishing());
		// The result is delivered by hand, with the original request intent so that it matches the
		// pending request.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(organs).getResultIntent());
		final ListView users = (ListView) a.findViewById(R.id.user_list);
		// Filtering reloads asynchronously. One guest belongs to the chosen organization, whose
		// name becomes the title.
		waitFor(() -> users.getAdapter().getCount() == 1);
		assertEquals("[李娜]", names(users).toString());
		assertEquals("东方银行", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void searchByNamePinyinAndKeypadDigits() {
		ContactMainActivity a = open("12");
		click(a, R.id.search_bar_touch_view);
		EnterpriseSearchListActivity search = next(a, EnterpriseSearchListActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.user_list);
		// Each case holds the query, the single expected match, and the highlighted part. Pinyin
		// initials or full pinyin highlight the whole name, while a single character highlights
		// only that character.
		String[][] cases = { { "zw", "张伟", "张伟" }, { "lina", "李娜", "李娜" }, { "ccj", "陈长江", "陈长江" }, { "王", "王芳", "王" } };
		for (final String[] c : cases) {
			((EditText) search.findViewById(R.id.keypad_key_txt)).setText(c[0]);
			// Advancing the looper by 100 ms of simulated time lets delayed work posted by the
			// text change run before the wait.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1
					&& names(list).get(0).equals(c[1]));
			// The query doubles as the assertion's failure message.
			assertEquals(c[0], c[2], highlighted((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)));
		}

		click(a, R.id.edit_action_btn);
		ContactSelectActionActivity select = next(a, ContactSelectActionActivity.class);
		click(select, R.id.search_bar_touch_view);
		EnterpriseSelectActionSearchActivity picker = next(select, EnterpriseSelectActionSearchActivity.class);
		View keypad = picker.findViewById(R.id.touch_keypad);
		final ListView found = (ListView) picker.findViewById(R.id.user_list);
		// On a phone keypad 5, 4 and 6 carry l, i and n, so these keys spell the start of one
		// guest's pinyin. That guest's whole name is highlighted.
		for (char d : "546".toCharArray()) {
			keypad.findViewWithTag(String.valueOf(d)).performClick();
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
		assertEquals("[李娜]", names(found).toString());
		assertEquals("李娜", highlighted((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.name)));
		// After a long press on the # key, the digits 0004 find one guest whose number ends in
		// them, and that part of the number is highlighted.
		keypad.findViewWithTag("#").performLongClick();
		for (char d : "0004".toCharArray()) {
			keypad.findViewWithTag(String.valueOf(d)).performClick();
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1 && names(found).get(0).equals("陈长江"));
		assertEquals("0004", highlighted((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.number)));
	}

	@Test
	public void guestDetailCallsTextsMailsAndExports() {
		ContactMainActivity a = open("12");
		ListView list = (ListView) a.findViewById(R.id.user_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_left_area).performClick();
		final EnterpriseContactDetailActivity d = next(a, EnterpriseContactDetailActivity.class);
		// The detail fills its fields after loading, and a non-empty name means it is done.
		waitFor(() -> ((TextView) d.findViewById(R.id.detail_name)).getText().length() > 0);
		assertEquals("总经理", ((TextView) d.findViewById(R.id.detail_position)).getText().toString());
		assertEquals("Mobile: 13811110001", ((TextView) d.findViewById(R.id.mobile_num_text)).getText().toString());
		assertEquals("男,汉族\n主持华信科技的云服务业务。", ((TextView) d.findViewById(R.id.desc_tv)).getText().toString());
		assertEquals("北京", ((TextView) d.findViewById(R.id.lodgement_tv)).getText().toString());

		click(d, R.id.btn_call);
		// Call, text and mail each start an intent whose data is a tel:, smsto: or mailto: URI
		// built from the guest's number or address.
		assertEquals("tel:13811110001", shadowOf(d).getNextStartedActivity().getDataString());
		click(d, R.id.btn_send_sms);
		assertEquals("smsto:13811110001", shadowOf(d).getNextStartedActivity().getDataString());
		click(d, R.id.btn_send_email);
		assertEquals("mailto:zhangwei@huaxin.example", shadowOf(d).getNextStartedActivity().getDataString());
		click(d, R.id.btn_export);
		// Export is checked through the content provider operations queued for the contacts
		// authority: five for this guest.
		assertEquals(5, shadowOf(d.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
		assertEquals(d.getString(R.string.contact_msg_insert_succeed), ShadowToast.getTextOfLatestToast());

		View topic = ((android.view.ViewGroup) d.findViewById(R.id.topics_list)).getChildAt(0);
		assertEquals("云计算的下一个十年", ((TextView) topic.findViewById(R.id.topic_name)).getText().toString());
		// Tapping a topic opens its subject detail with the topic id as a string extra.
		topic.findViewById(R.id.topic_item).performClick();
		Intent subject = shadowOf(d).getNextStartedActivity();
		assertEquals(SubjectDetailActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals("501", subject.getStringExtra("topic_info"));
	}

	@Test
	public void guestWithoutTopicsShowsTheDetail() {
		ContactMainActivity a = open("12");
		ListView list = (ListView) a.findViewById(R.id.user_list);
		// Row 2 is a guest without topics. The detail still loads without the failure layout, and
		// it hides the mail row.
		list.getAdapter().getView(2, null, list).findViewById(R.id.list_item_left_area).performClick();
		final EnterpriseContactDetailActivity d = next(a, EnterpriseContactDetailActivity.class);
		waitFor(() -> ((TextView) d.findViewById(R.id.detail_name)).getText().length() > 0);
		assertEquals("王芳", ((TextView) d.findViewById(R.id.detail_name)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.include_layout_loading_failed).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.email_layout).getVisibility());
	}

	@Test
	public void selectAllThenGroupSmsOrExportOneGuest() {
		// Meeting 15 is opened first, so both meetings' guests, one of them shared, are stored
		// before selecting in meeting 12.
		open("15");
		ContactMainActivity a = open("12");
		click(a, R.id.edit_action_btn);
		ContactSelectActionActivity select = next(a, ContactSelectActionActivity.class);
		// The select tab selects every guest of the meeting.
		click(select, R.id.select_tab_btn);
		// each panel of selected guests lists 张伟, a guest of meetings 12 and 15 too, once
		String selected = "[张伟, 李娜, 王芳, 陈长江]";
		assertEquals(selected, "" + selectedPanel(select));
		click(select, R.id.search_bar_touch_view);
		assertEquals(selected, "" + selectedPanel(next(select, EnterpriseSelectActionSearchActivity.class)));
		click(select, R.id.sms_tab_btn);
		ContactSMSInputActivity sms = next(select, ContactSMSInputActivity.class);
		// The text screen lists the selected guests separated by commas, four of them.
		assertEquals(4, ((TextView) sms.findViewById(R.id.selected_text)).getText().toString().split(",").length);
		click(sms, R.id.add_btn);
		assertEquals(selected, "" + selectedPanel(next(sms, ContactSelectTotalActivity.class)));
		click(sms, R.id.selected_btn);
		assertEquals(4, ((ListView) next(sms, ContactSelectedListActivity.class).findViewById(R.id.select_list)).getAdapter().getCount());
		((EditText) sms.findViewById(R.id.et_sms)).setText("请到三号厅");
		click(sms, R.id.btn_publish);
		// Publishing hands the message to an ACTION_SENDTO intent carrying the numbers and the
		// body.
		Intent composer = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		List<String> numbers = java.util.Arrays.asList(composer.getData().getSchemeSpecificPart().split(","));
		// Recipient order is not fixed, so the numbers are sorted before comparison.
		java.util.Collections.sort(numbers);
		assertEquals("[13811110001, 13811110002, 13811110003, 13811110004]", numbers.toString());
		assertEquals("请到三号厅", composer.getStringExtra("sms_body"));

		click(a, R.id.edit_action_btn);
		select = next(a, ContactSelectActionActivity.class);
		ListView list = (ListView) select.findViewById(R.id.select_list);
		// 张伟, a guest of meetings 12 and 15 too, is exported once
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getAdapter().getItemId(3));
		click(select, R.id.export_tab_btn);
		// Export runs asynchronously, and the toast formatted with a count of 1 confirms that a
		// single contact was exported.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(a.getString(R.string.contact_export_success, 1)));
		assertFalse(shadowOf(select.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
	}
}
