package universal.meeting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.MeetingServer;

/** Base of the app's tests: the meeting server stand-in runs, and helpers drive the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MeetingServer server;

	@Before
	public void startServer() {
		server = MeetingServer.start();
	}

	/** Runs the main looper (and lets the app's background HTTP tasks work) until the condition holds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Activity that the given one started next, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), i);
		if (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName())) {
			fail(from.getClass().getSimpleName() + " started " + i + ", not " + expected.getSimpleName());
		}
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
