package universal.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.view.BenchItemView;

/** Tests of modules reached from their tile on the module grid of meeting 12. */
public abstract class TileTest extends AppTest {

	/** Logs the user in, enters meeting 12 and taps the module's tile: the screen its action starts, created and shown. */
	protected <T extends Activity> ActivityController<T> open(String uid, String appname, Class<T> screen) throws Exception {
		MeetingMainActivity grid = enterMeeting(uid, server.user(uid).getString("password"), "12");
		return openModule(grid, appname, screen);
	}

}
