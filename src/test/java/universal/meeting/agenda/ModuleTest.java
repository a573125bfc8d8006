package universal.meeting.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.robolectric.Robolectric;

import universal.meeting.AppTest;
import universal.meeting.R;
import universal.meeting.desktop.MeetingMainActivity;
import universal.meeting.upgrade.ModuleInfo;
import universal.meeting.view.BenchItemView;

/** The agenda's modules of meeting 12, reached by login, the meeting list and the module's tile in the grid. */
public abstract class ModuleTest extends AppTest {

	/** Zhang Wei, the presenter of document 7; Li Na has written the comments and the question of the data file. */
	public static final String ZHANG = "13800000001", LI = "13900000002";

	/** The user's module grid of meeting 12. */
	public MeetingMainActivity grid(String uid) {
		try {
			return enterMeeting(uid, server.user(uid).getString("password"), "12");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the tile of the given name in the user's grid of meeting 12: the module's screen. */
	public <T extends Activity> T open(Class<T> screen, String tile, String uid) {
		final MeetingMainActivity grid = grid(uid);
		return openModule(grid, tile, screen).get();
	}


	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
