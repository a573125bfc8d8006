/*
 * Checks the service-phone module. A meeting with phones lists them, and a row's button starts a
 * call intent for that number. Meeting 15 has none and shows the no-content error instead.
 */
package universal.meeting.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import universal.meeting.R;
import universal.meeting.ServicesTest;

public class MeetingServiceTest extends ServicesTest {

	@Test
	public void thePhonesOfTheMeetingAreListedAndARowCallsItsNumber() {
		MeetingServiceActivity a = open(ZHANG, "service", MeetingServiceActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.lv_tel);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Service phones", text(a, R.id.tv_title_tag));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hotel reception", text(row, R.id.tv_tel_desc));
		assertEquals("01065550188", text(row, R.id.tv_tel_num));
		row.findViewById(R.id.bt_tel).performClick();
		// The call intent is recorded rather than carried out, so its action and tel: URI can be
		// read back.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01065550188", call.getDataString());
	}

	@Test
	public void aMeetingWithoutServicePhonesShowsNoContent() {
		MeetingServiceActivity a = openModule(grid(ZHANG, "15"), "service", MeetingServiceActivity.class).get();
		View failed = a.findViewById(R.id.include_layout_loading_failed);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.public_str_error_no_content), text(failed, R.id.tv_error_msg));
		// The list stays attached but empty behind the error view.
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_tel)).getAdapter().getCount());
	}
}
