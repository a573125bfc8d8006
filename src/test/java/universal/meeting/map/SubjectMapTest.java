package universal.meeting.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import universal.meeting.AppTest;
import universal.meeting.R;

public class SubjectMapTest extends AppTest {

	/** As the seat-map and bird's-eye buttons of groups and the agenda open it. */
	private static SubjectMapActivity show(String url) {
		return Robolectric.buildActivity(SubjectMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectMapActivity.class)
				.putExtra(SubjectMapActivity.PARA_PIC_URL, url).putExtra("module_title", "Seat map")).setup().get();
	}

	@Test
	public void thePictureIsDownloadedAndShownOrItsFailureToldAndTheViewerClosed() {
		SubjectMapActivity viewer = show("http://meeting-server.example/files/pic/seatmap-12.png");
		ImageView picture = (ImageView) viewer.findViewById(R.id.iv_content);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		// 10 seats of 24 px and a margin
		assertEquals(264, picture.getDrawable().getIntrinsicWidth());

		SubjectMapActivity missing = show("http://meeting-server.example/files/pic/none.png");
		waitFor(missing::isFinishing);
		assertEquals(missing.getString(R.string.pic_down_fail), ShadowToast.getTextOfLatestToast());
	}
}
