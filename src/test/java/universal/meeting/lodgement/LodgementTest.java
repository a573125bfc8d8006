/*
 * Checks the lodging screen for two users. A user with a hotel booking sees the hotel, the room
 * number and the notes. After a fresh start, a user without one sees the failure view with the
 * no-content message, and the hotel fields stay empty.
 */
package universal.meeting.lodgement;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import universal.meeting.AppTest;
import universal.meeting.R;

public class LodgementTest extends AppTest {

	@Test
	public void myHotelRoomAndNotesOrTheNoDataView() throws Exception {
		MyLodgementActivity mine = open("13800000001", "My lodging", MyLodgementActivity.class).get();
		waitFor(() -> text(mine, R.id.lodge_tv_hotel_name_content).length() > 0);
		assertEquals("1208", text(mine, R.id.lodge_tv_hotel_room_num_content));
		assertEquals("Breakfast 7:00-9:30 on the 2nd floor; check-out by 12:00",
				text(mine, R.id.lodge_tv_hotel_comment_content));
		assertEquals("My lodging", text(mine, R.id.tv_title_tag));

		newStart();
		MyLodgementActivity none = open("13900000002", "My lodging", MyLodgementActivity.class).get();
		View failed = none.findViewById(R.id.include_layout_loading_failed);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		// The failure view reports that there is no content rather than a load error, and the
		// hotel name is left blank.
		assertEquals(none.getString(R.string.public_str_error_no_content), text(failed, R.id.tv_error_msg));
		assertEquals("", text(none, R.id.lodge_tv_hotel_name_content));
	}
}
