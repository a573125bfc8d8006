package universal.meeting.lodgement;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import universal.meeting.R;
import universal.meeting.TileTest;

public class LodgementTest extends TileTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myHotelRoomAndNotesOrTheNoDataView() throws Exception {
		MyLodgementActivity mine = open("13800000001", "My lodging", MyLodgementActivity.class).get();
		waitFor(() -> text(mine.getWindow().getDecorView(), R.id.lodge_tv_hotel_name_content).length() > 0);
		assertEquals("1208", text(mine.getWindow().getDecorView(), R.id.lodge_tv_hotel_room_num_content));
		assertEquals("Breakfast 7:00-9:30 on the 2nd floor; check-out by 12:00",
				text(mine.getWindow().getDecorView(), R.id.lodge_tv_hotel_comment_content));
		assertEquals("My lodging", text(mine.getWindow().getDecorView(), R.id.tv_title_tag));

		newStart();
		MyLodgementActivity none = open("13900000002", "My lodging", MyLodgementActivity.class).get();
		View failed = none.findViewById(R.id.include_layout_loading_failed);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(none.getString(R.string.public_str_error_no_content), text(failed, R.id.tv_error_msg));
		assertEquals("", text(none.getWindow().getDecorView(), R.id.lodge_tv_hotel_name_content));
	}
}
